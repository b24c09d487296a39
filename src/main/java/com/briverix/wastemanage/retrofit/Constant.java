/*
 * Offers static helpers: a connectivity check over the active network and a one-button alert.
 */
package com.briverix.wastemanage.retrofit;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constant {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; OfflineTest forces this case with
        // setActiveNetworkInfo(null).
        return info != null && info.isConnected();
    }

    public static boolean isInternetAvailable(Context context) {
        return isConnectingToInternet(context);
    }

    public static void alertDialog(Context context, String message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
