package com.dornedor.barcode.model;

/**
 * Very simple exception that is thrown when we can't find image using google API call.
 */

public class ImageNotFoundException extends RuntimeException {

    /**
     * Unchecked, so getFirstImageUrl can throw it without declaring it, and it still reaches
     * onErrorDuringAction.
     */
    public ImageNotFoundException(String message) {
        super(message);
    }
}
