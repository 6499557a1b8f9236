/*
 * Converts full bitmaps into the small compressed thumbnails kept as byte arrays and decodes
 * stored bytes back; the two methods only meet through those bytes.
 */
package com.dornedor.barcode.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * Helper static class that turns images into the thumbnail bytes stored with a scan and back.
 */

public class BitmapUtils {

    // side of the square thumbnail in pixels
    private static final int THUMBNAIL_SIZE = 128;

    // quality of the compressed thumbnail
    private static final int THUMBNAIL_QUALITY = 90;

    /**
     * Crops the bitmap to a centred square thumbnail and compresses it.
     *
     * @param bitmap full image
     * @return compressed thumbnail bytes
     */

    public static byte[] createByteArrayThumbnail(Bitmap bitmap) {
        // Scales and crops from the centre to 128 by 128, so a wide photo loses its left and right
        // edges rather than being squashed.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG keeps no transparency, and quality 90 gives up a little detail to save size.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes stored thumbnail bytes.
     *
     * @param bytes compressed image bytes
     * @return decoded bitmap
     */

    public static Bitmap createBitmapFromByteArray(byte[] bytes) {
        // Null bytes throw here on the length read; bytes that are not an image give null from the
        // decoder.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
