/*
 * Tests the scan database under Robolectric: ids given to new records, keeping an update, and
 * looking up an id that doesn't exist. Records are created through the database's callback, which
 * fills in the new model.
 */
package com.dornedor.barcode.model.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDatabaseTest {

    private static BarcodeScan create(final String value) {
        return BarcodeDatabase.createNewScan(new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setBarcodeValue(value);
            }
        });
    }

    @Test
    public void idsStartAtOneAndFollowTheHighest() {
        // The first record gets id 1 and the next one gets id 2.
        assertEquals(1, create("A").getId());
        assertEquals(2, create("B").getId());
    }

    @Test
    public void updateIsKeptAndUnknownIdGivesNull() {
        BarcodeScan scan = create("A");
        // The change made inside the callback must be saved, and the other fields must stay as
        // they were.
        BarcodeDatabase.updateRecord(scan, new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setImageLink("http://img/a.png");
            }
        });

        BarcodeScan stored = BarcodeDatabase.getScanById(scan.getId());
        assertEquals("A", stored.getBarcodeValue());
        assertEquals("http://img/a.png", stored.getImageLink());
        assertNull(BarcodeDatabase.getScanById(99));
    }
}
