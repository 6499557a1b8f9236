/*
 * Part of the camera scanner stand-in (see CodeScanner.java).
 */
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

public interface ErrorCallback {
    void onError(@NonNull Exception error);
}
