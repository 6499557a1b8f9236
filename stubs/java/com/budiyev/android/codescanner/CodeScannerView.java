/*
 * Part of the camera scanner stand-in (see CodeScanner.java): the view that shows the camera preview.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CodeScannerView extends SurfaceView {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
