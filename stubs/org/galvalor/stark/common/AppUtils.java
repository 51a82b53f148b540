/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the app's manifest meta-data. A missing package or meta-data block throws. */
public final class AppUtils {
    private AppUtils() {
    }

    public static int getMetaDataInt(Context context, String key) throws PackageManager.NameNotFoundException {
        return metaData(context).getInt(key);
    }

    public static String getMetaDataString(Context context, String key) throws PackageManager.NameNotFoundException {
        return metaData(context).getString(key);
    }

    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }
}
