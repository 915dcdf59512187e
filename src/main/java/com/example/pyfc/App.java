/*
 * Keeps a static, process-wide list of activities registered through addActivity; clearActivity
 * finishes each one and then empties the list, so a later call starts from an empty list.
 */
package com.example.pyfc;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    //第一个之后打开的页面
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    //关闭所有存入的页面
    public static void clearActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
