package com.dornedor.barcode.model.data;

import com.dornedor.barcode.BarcodeScannerApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Database class that works with Realm class and works with all transactions, insertions, updates and any
 * other database operations.
 */

public class BarcodeDatabase {

    /**
     * Interface represents Action by syntax with main simple {@code call} method
     * inside, that do concrete transaction or other operation.
     */

    public interface TransactionAction {

        /**
         * Do some operation with received barcode item. E.g. set date field to object.
         * @param barcodeScan item to be proceed
         */

        void call(BarcodeScan barcodeScan);
    }

    // here get realm instance.

    private static Realm getRealmInstance() {
        // Realm is initialised before every instance is opened, so callers need no separate setup
        // step.
        Realm.init(BarcodeScannerApplication.getContext());
        // When the schema changes, the database file is deleted instead of migrated, and every
        // stored scan is lost.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(realmConfig);
    }

    /**
     * Create new realm object and insert it to database with {@code transactionAction}
     * run inside transaction.
     *
     * @param transactionAction some action that should be executed inside transaction
     * @return created object
     */

    public static BarcodeScan createNewScan(TransactionAction transactionAction) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        // The primary key has to be given at creation. getNextId() runs while this write
        // transaction is open.
        BarcodeScan barcodeScan = realm.createObject(BarcodeScan.class, getNextId());
        // Set before the caller's action, so the action can still overwrite createTime.
        barcodeScan.setCreateTime(System.currentTimeMillis());
        transactionAction.call(barcodeScan);
        realm.commitTransaction();
        realm.close();
        return barcodeScan;
    }

    /**
     * Update one barcode scan object and set new fields. Update will commit
     * inside transaction and after that the realm instance is closed.
     *
     * @param barcodeScan object to update
     * @param transactionAction action to process in object
     */

    public static void updateRecord(BarcodeScan barcodeScan, TransactionAction transactionAction) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        transactionAction.call(barcodeScan);
        // The row is matched by primary key, so an existing id is overwritten and a new id is
        // inserted. The action runs first, so its changes are written as well.
        realm.copyToRealmOrUpdate(barcodeScan);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Retrieves all records from database.
     *
     * @return list of captured history card items
     */

    public static List<BarcodeScan> getAllBarcodeScans() {
        RealmResults<BarcodeScan> results = getRealmInstance().where(BarcodeScan.class).findAll();
        // Newest scans come first.
        RealmResults<BarcodeScan> sortedResults = results.sort("createTime", Sort.DESCENDING);
        return toList(sortedResults);
    }

    /**
     * Creates copy of data and returns it.
     *
     * @param id concrete BarcodeScan id
     * @return detached from realm barcode scan instance
     */

    public static BarcodeScan getScanById(int id) {
        final Realm realm = getRealmInstance();
        // findFirst() gives null when no scan has this id.
        BarcodeScan scan = realm.where(BarcodeScan.class)
                .equalTo("id", id)
                .findFirst();
        // copyFromRealm() detaches objects from realm instance, so it can be closed
        BarcodeScan copy = scan == null ? null : realm.copyFromRealm(scan);
        realm.close();
        return copy;
    }

    // Returns next id due to find max from previously scanned records. If there isn't
    // any, ids simply starts again from first one.

    private static int getNextId() {
        // max() is null on an empty table, so ids start at 1. Otherwise the result is max + 1, for
        // example 7 gives 8. If the highest-id scan is removed, its id is handed out again.
        Realm realm = getRealmInstance();
        Number maxId = realm.where(BarcodeScan.class).max("id");
        realm.close();
        if (maxId == null) {
            return 1;
        } else {
            return maxId.intValue() + 1;
        }
    }

    /**
     * Only the container is copied. The elements are still the Realm objects from the query.
     */
    private static <T extends RealmObject> List<T> toList(final RealmResults<T> results) {
        final List<T> list = new ArrayList<>(results.size());
        for (final T rs : results) {
            list.add(rs);
        }
        return list;
    }
}
