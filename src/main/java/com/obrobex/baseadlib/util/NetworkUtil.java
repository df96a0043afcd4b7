/*
 * Reports whether the device has at least one connected network. It asks ConnectivityManager for
 * every network it knows and checks the connection state of each one.
 */
package com.obrobex.baseadlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        try {
            // A missing service, or any exception along the way, makes the method return false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netWorkInfo;
                // getAllNetworks exists only from API 21, so older releases enumerate NetworkInfo
                // objects directly. Both branches return true at the first connected entry.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo[] networkArray = cm.getAllNetworkInfo();
                    if (networkArray != null) {
                        for (int i = 0; i < networkArray.length; i++) {
                            netWorkInfo = networkArray[i];
                            if (netWorkInfo != null && netWorkInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                } else {
                    Network[] networkAll = cm.getAllNetworks();
                    if (networkAll != null) {
                        for (Network network1 : networkAll) {
                            // Null entries are skipped rather than counted as connected.
                            netWorkInfo = cm.getNetworkInfo(network1);
                            if (netWorkInfo != null && netWorkInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
