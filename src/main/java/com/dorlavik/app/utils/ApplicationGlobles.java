/*
 * Static helpers for a permission check over any number of permissions and a connectivity check on
 * the active network.
 */
package com.dorlavik.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

public class ApplicationGlobles {

    /**
     * True when every one of the given permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns at the first permission not granted; an empty list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // isConnected reports that a network link is up; it does not test whether internet hosts
        // can be reached.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
