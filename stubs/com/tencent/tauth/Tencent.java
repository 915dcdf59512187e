/*
 * Stand-in for the QQ share SDK (com.tencent.tauth.Tencent), which no package registry serves:
 * it hands the share Bundle to the installed QQ app by Intent and reports the outcome to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.qqlite"};
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        PackageManager packageManager = context.getPackageManager();
        for (String qq : QQ_PACKAGES) {
            Intent intent = packageManager.getLaunchIntentForPackage(qq);
            if (intent != null) {
                intent.setAction(Intent.ACTION_SEND).putExtras(params).putExtra("appid", appId);
                try {
                    activity.startActivity(intent);
                    // onComplete fires as soon as QQ is launched, with the share Bundle as its
                    // response, and onCancel is never called; the QQ SDK reports the outcome only
                    // after QQ hands control back to the app.
                    listener.onComplete(params);
                } catch (ActivityNotFoundException e) {
                    listener.onError(new UiError(-1, e.getMessage(), qq));
                }
                return;
            }
        }
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }
}
