/*
 * Helpers shared by the core: scope list formatting, JSON writes that swallow errors, and checks
 * for an installed companion app and for network availability.
 */
package net.telrotia.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import net.telrotia.sdk.R;
import net.telrotia.sdk.Scope;

import org.json.JSONObject;

public final class SdkUtils {

    /**
     * Returns the names of scopes with distinct ids, comma separated, in first-seen order; null or
     * an empty array gives an empty string. Example: ids 1, 2, 1 named a, b, a give "a,b".
     */
    public static String scopesToString(Scope[] scopes) {
        if (scopes == null) {
            return "";
        } else {
            List<Scope> distinctScopes = new ArrayList<>();
            for (Scope scope : scopes) {
                boolean isNew = true;
                for (Scope added : distinctScopes) {
                    // Only ids are compared, so of two scopes sharing an id the first one's name
                    // is kept.
                    if (added.getId() == scope.getId()) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) distinctScopes.add(scope);
            }

            StringBuilder scopeSb = new StringBuilder();
            int size = distinctScopes.size();
            int i = 0;
            for (Scope scope : distinctScopes) {
                scopeSb.append(scope.getName());
                // The comma follows every name but the last, so there is no trailing separator.
                if (++i < size) {
                    scopeSb.append(',');
                }
            }
            return scopeSb.toString();
        }
    }

    /**
     * Prints and ignores any exception, so callers need no try block.
     */
    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putValue(JSONObject json, String key, Object value) {
        // Null values are skipped, so the key is absent rather than present with null.
        if (value == null) return;
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any installed package name matches, ignoring case, a name in the app
     * string array resource; otherwise false.
     */
    public static boolean hasAppInstalled(Context context) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (String anApp : context.getResources().getStringArray(R.array.app)) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (anApp.equalsIgnoreCase(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself available; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isAvailable();
        } else {
            return false;
        }
    }
}
