/*
 * Part of the camera scanner stand-in (see CodeScanner.java).
 */
package com.budiyev.android.codescanner;

/**
 * SAFE focuses once every interval; CONTINUOUS lets the camera focus by itself.
 */
public enum AutoFocusMode {
    SAFE,
    CONTINUOUS
}
