/*
 * Declares paired realmGet$ and realmSet$ accessors for a scan's id, barcode value, creation time,
 * thumbnail bytes and image link.
 */
package io.realm;

public interface BarcodeScanRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$barcodeValue();
    public void realmSet$barcodeValue(String value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public byte[] realmGet$thumbnail();
    public void realmSet$thumbnail(byte[] value);
    public String realmGet$imageLink();
    public void realmSet$imageLink(String value);
}
