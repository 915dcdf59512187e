/*
 * Started service that, on each start command, downloads the APK named by
 * pyfc_Config.UPDATE_APKNAME on a new thread into the app's external files folder. It then opens
 * the system installer view for that file and stops itself. It cannot be bound (onBind returns
 * null), and START_NOT_STICKY means the system does not restart it if it is killed.
 */
package com.example.pyfc;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本APK并打开安装
 */
public class UpdataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            public void run() {
                // The target file is written over on every run, so a download starts from an empty
                // file.
                File apk = new File(getExternalFilesDir(null), pyfc_Config.UPDATE_APKNAME);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://m.portal.example/app/" + pyfc_Config.UPDATE_APKNAME).openConnection();
                    conn.setConnectTimeout(6000);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[4096];
                    int length;
                    // Copies the response in 4 KB chunks, and the file is closed before the
                    // installer is given its Uri.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // A service has no activity task of its own, so starting the installer
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after a successful install launch and after an IOException alike, so the
                // service stops once its attempt is over.
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
