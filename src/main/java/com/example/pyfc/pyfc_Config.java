/*
 * Process-wide static configuration and session state shared by all screens: user credentials and
 * ids, page URLs, counters and flags, the fragment currently shown and a registry of open pages.
 * It also has helpers that read this package's version code and version name.
 */
package com.example.pyfc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 全局配置与状态
 */
public class pyfc_Config {
    public static String user_name, user_pass, user_id, user_cookie, user_temp_id, user_token, xiaomi_regid;
    public static String web_url_center, WebUrl, isFirstEnterApp, pic_lujing, UPDATE_APKNAME, caidan;
    public static int login_zhuangtai, weiliao_num, welcome_click = 0, main_open, openactivity;
    /**
     * Starts at 8 and is lowered by one for each photo uploaded.
     */
    public static int pic_up_num = 8;//剩余可上传图片数
    public static double jingdu_x;
    //当前显示的Fragment，showFragment先隐藏它，所以不能为空
    public static Fragment currentFragment = new Fragment();
    //打开的页面堆栈
    public static ActivityControl activity_control = new ActivityControl();

    public static class ActivityControl {
        /**
         * A LinkedHashMap keeps pages in the order they were added, each mapped to its URL. Adding
         * the same activity again replaces its URL without changing its position.
         */
        private final LinkedHashMap<Activity, String> pages = new LinkedHashMap<>();

        public void add(Activity activity, String url) {
            pages.put(activity, url);
        }

        //关闭顶级页面
        public void close(Activity activity) {
            pages.remove(activity);
            activity.finish();
        }

        //关闭除主页面外的所有页面
        public void closeAll() {
            // Loops over a copy of the keys because close removes entries from the map, which
            // would otherwise throw ConcurrentModificationException mid-iteration.
            for (Activity activity : new ArrayList<>(pages.keySet())) {
                if (!(activity instanceof Main)) {
                    close(activity);
                }
            }
        }
    }

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 signals that the version could not be read.
            return -1;
        }
    }

    public static String getVerhao(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string signals that the version name could not be read.
            return "";
        }
    }
}
