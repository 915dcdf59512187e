/*
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no package registry serves:
 * it keeps the alias in the app's preferences, where the push service would register it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
        // Only stores the alias locally and ignores category, where the Xiaomi SDK registers the
        // alias with its push service.
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
    }
}
