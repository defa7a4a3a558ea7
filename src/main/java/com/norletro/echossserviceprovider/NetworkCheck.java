/*
 * Reports whether a Wi-Fi or mobile network is currently available and connected, as checked by
 * NetworkManager before it starts a request.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 네트워크 연결상태를 확인하는 클래스
 */
public class NetworkCheck {

    /**
     * 네트워크 접속 여부 판별
     */
    public static boolean isAvailable(Context context) {
        // Short-circuits, so the mobile network is queried only when Wi-Fi is not connected.
        return isWifiConnected(context) || isMobileConnected(context);
    }

    /**
     * Wi-Fi 접속상태
     */
    private static boolean isWifiConnected(Context context) {
        boolean ret = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // getNetworkInfo returns null on a device without this network type. The resulting
                // NullPointerException is swallowed, leaving ret false.
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (ni.isAvailable() && ni.isConnected()) {
                    ret = true;
                }
            } catch (Exception e) {}
        }

        return ret;
    }

    /**
     * 모바일 네트워크 접속 상태
     */
    private static boolean isMobileConnected(Context context) {
        boolean ret = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // Same pattern as the Wi-Fi check: any exception, including a null NetworkInfo,
                // leaves the result false.
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni.isAvailable() && ni.isConnected()) {
                    ret = true;
                }
            } catch (Exception e) {}
        }

        return ret;
    }
}
