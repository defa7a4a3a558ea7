/*
 * Holds a Context so callers can ask whether a network is available; NetworkCheck.isAvailable
 * gives the answer.
 */
package com.quarafen.psmeet2017.CommonUse.Utils;

import android.content.Context;

import com.norletro.echossserviceprovider.NetworkCheck;

public class InternetConnectionDetector {

    private final Context context;

    public InternetConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return NetworkCheck.isAvailable(context);
    }
}
