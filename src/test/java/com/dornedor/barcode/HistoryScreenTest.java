/*
 * Checks the history screen against records written straight into the database before it opens. It
 * covers the title and missing back arrow, the empty view when there are no scans, row order, text
 * and thumbnails, and the floating button starting the scanner. Each test opens the screen through
 * resume, so rows are already laid out when they are read.
 */
package com.dornedor.barcode;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedor.barcode.model.data.BarcodeDatabase;
import com.dornedor.barcode.model.data.BarcodeScan;
import com.dornedor.barcode.utils.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * Creates a record through the database's callback, which fills in the new model's fields.
     */
    private static BarcodeScan saveScan(final String value, final long createTime, final byte[] thumbnail) {
        return BarcodeDatabase.createNewScan(new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setBarcodeValue(value);
                model.setCreateTime(createTime);
                model.setThumbnail(thumbnail);
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTitleWithoutBackArrowAndTheEmptyView() {
        BarcodeScannerHistoryActivity activity = Robolectric.setupActivity(BarcodeScannerHistoryActivity.class);

        assertEquals(activity.getString(R.string.scanner_history_title), activity.getSupportActionBar().getTitle());
        // The history screen turns off the up arrow, so the home-as-up bit of the display options
        // is zero.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void savedScansShowNewestFirstWithDateAndThumbnail() throws Exception {
        // Any real image file serves as thumbnail bytes, and the path is relative to the working
        // directory.
        byte[] thumbnail = java.nio.file.Files.readAllBytes(new java.io.File("stubs/imagesearch/images/hello.png").toPath());
        // The embedded newline is dropped from the row's title, which reads OLDERVALUE below.
        saveScan("OLDER\nVALUE", 1000L, thumbnail);
        // Built in the default time zone, so the expected subtitle below reads back the same local
        // fields whatever zone runs the test.
        long afternoon = new java.util.GregorianCalendar(2026, java.util.Calendar.DECEMBER, 16, 14, 5, 0).getTimeInMillis();
        // With no thumbnail, the row should fall back to the ic_nothing drawable.
        saveScan("NEWER", afternoon, null);
        BarcodeScannerHistoryActivity activity = Robolectric.setupActivity(BarcodeScannerHistoryActivity.class);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows run newest first: the afternoon time is far above 1000 ms, so NEWER is the first
        // child.
        assertEquals(2, list.getChildCount());
        View newer = list.getChildAt(0);
        View older = list.getChildAt(1);
        assertEquals("NEWER", text(newer, R.id.title));
        assertEquals("16/12/2026 14:05:00", text(newer, R.id.subtitle));
        assertEquals("OLDERVALUE", text(older, R.id.title));
        // 1000 ms after the epoch formats differently in each time zone, so the expected text
        // comes from the same formatter.
        assertEquals(DateFormatter.formatMillisecondsTime(1000L), text(older, R.id.subtitle));
        assertEquals(R.drawable.ic_nothing,
                shadowOf(((ImageView) newer.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        // Stored thumbnail bytes are decoded into a bitmap drawable for the row.
        assertTrue(((ImageView) older.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void fabOpensTheScanner() {
        BarcodeScannerHistoryActivity activity = Robolectric.setupActivity(BarcodeScannerHistoryActivity.class);
        activity.findViewById(R.id.fab).performClick();

        assertEquals(BarcodeScannerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
