package com.dornedor.barcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornedor.barcode.BarcodeScannerApplication;

/**
 * Simple helper class that ties with network connectivity.
 */

public class NetworkUtils {

    public NetworkUtils() {

    }

    /**
     * Checks desired network connection status.
     *
     * @return availability network status
     */

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                BarcodeScannerApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when this is null, and that counts as unavailable. A network
        // that is still connecting also counts as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return null != networkInfo && networkInfo.isConnected();
    }
}
