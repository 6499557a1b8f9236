/*
 * Part of the camera scanner stand-in (see CodeScanner.java).
 */
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
