/*
 * Package-manager helpers that check whether an app is installed and launch it.
 */
package com.zalmelio.market.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Tools {

    /**
     * An installed package resolves; only NameNotFoundException means absent, and any other
     * exception propagates.
     */
    public static boolean ISInstall(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra package details; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** starts the package's launch activity, if it has one */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
