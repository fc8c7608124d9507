package com.quadarix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class Connectivity {

    private Connectivity() {
    }

    /**
     * Whether the device has a connected network. With a null context the SDK's context is asked;
     * with none at all the device counts as connected, so the request itself decides.
     */
    @SuppressWarnings("deprecation")
    static boolean isConnected(Context context) {
        if (context == null) context = QuadaRix.getContext();
        if (context == null) return true;
        // A missing manager or no active network counts as offline, unlike a missing context.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
