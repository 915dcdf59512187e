/*
 * Base activity that, each time it resumes, checks every permission in needPermissions (location,
 * storage and microphone) and requests only the ones not yet granted, in one batch. Subclasses can
 * replace the protected array to change that set.
 */
package com.example.pyfc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 回到前台时申请尚未授予的权限
 */
public class CheckPermissionsActivity extends Activity {
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, a permission the user denied is asked for again whenever
        // the screen comes back to the foreground. When every permission is granted the list stays
        // empty and no request is made.
        List<String> needRequest = new ArrayList<>();
        for (String permission : needPermissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        if (!needRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }
}
