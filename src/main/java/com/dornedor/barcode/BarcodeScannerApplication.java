/*
 * Keeps the application instance in a static field so code without a Context can get one;
 * getContext returns null until onCreate runs.
 */
package com.dornedor.barcode;

import android.app.Application;
import android.content.Context;

public class BarcodeScannerApplication extends Application {

    private static BarcodeScannerApplication m_instance;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }

    public static Context getContext() {
        return m_instance;
    }

}
