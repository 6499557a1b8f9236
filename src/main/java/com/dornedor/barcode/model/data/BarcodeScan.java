package com.dornedor.barcode.model.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Object class that represent barcode record that has been scanned
 * previously by user. This model is stored with Realm.
 *
 */

public class BarcodeScan extends RealmObject {

    /**
     * Assigned by BarcodeDatabase.getNextId() at creation. copyToRealmOrUpdate matches existing
     * rows by this id.
     */
    @PrimaryKey
    private int id;

    // thumbnail image bytes
    private byte[] thumbnail;

    // scanned barcode value
    private String barcodeValue;

    // time in milliseconds when scan has been created
    private long createTime;

    // link of the image found for the barcode
    private String imageLink;

    /**
     * Realm requires a public no-argument constructor on model classes.
     */
    public BarcodeScan() {
    }

    // Getters and setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getThumbnail() {
        // Never returns null. A missing thumbnail comes back as an empty array, so callers can
        // check its length instead.
        return null == thumbnail ? new byte[0] : thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBarcodeValue() {
        return barcodeValue;
    }

    public void setBarcodeValue(String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
