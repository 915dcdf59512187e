/*
 * Gives every test the same starting point and the same ways to wait. server() resets the
 * pyfc_Config statics and the crash list, then starts SiteServer with no failing paths. start and
 * startMain build a screen through its full lifecycle with the Intent the app uses for pages.
 * idle, waitFor and waitForLog poll the main looper while worker threads do real network I/O, and
 * they fail if any thread recorded an uncaught throwable.
 */
package com.example.pyfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Shared by the tests: the server stand-in, the app's preferences, waiting on background threads. */
class TestSupport {
    /** What the app's threads threw and nothing caught: on a device, each one a crash. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    static SiteServer server() {
        pyfc_Config.welcome_click = 0;
        pyfc_Config.login_zhuangtai = 0;
        pyfc_Config.main_open = 0;
        pyfc_Config.pic_up_num = 8;
        crashes.clear();
        // Every uncaught throwable on any thread lands in crashes rather than only ending that
        // thread, so waitForLog can fail the test with it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        SiteServer server = SiteServer.start();
        // failing maps a path to the status the server answers it with; clearing it means each
        // test starts with no broken paths.
        server.failing.clear();
        return server;
    }

    /** The Intent the app starts a page screen with: its "bundle" extra holds the url. */
    static Intent pageIntent(String url) {
        Intent intent = new Intent().putExtra("bundle", new Bundle());
        intent.getBundleExtra("bundle").putString("url", url);
        return intent;
    }

    static <T extends MainShow> T start(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, pageIntent(url)).setup().get();
    }

    static Main startMain() {
        // MainTest checks that the center tab loads exactly this value, so it is fixed before Main
        // starts.
        pyfc_Config.web_url_center = "http://app.housing.example/users/index.asp?md=1";
        return start(Main.class, "http://app.housing.example/index.asp");
    }

    static int iconOf(ImageView view) {
        // The resource id a drawable was created from tells which icon is shown, so tests compare
        // ids such as R.drawable.home_down instead of Drawable objects.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static SharedPreferences prefs() {
        // This is the preferences file the sign-in results are checked in, so tests can seed or
        // read user_name, user_pass and user_id directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginSharedPreferences", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Robolectric's main looper runs posted work only when idled; this runs everything that is
        // due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background threads do their real I/O. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // It polls up to 150 times with a 100 ms sleep, so a condition gets about 15 seconds. Each
        // round idles so that callbacks posted by worker threads run, and the final assertTrue
        // fails the test if the condition never held.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the app logs under this tag, and checks that none of its threads crashed before that. */
    static void waitForLog(String tag) throws InterruptedException {
        // A crash also ends the wait, so a dead thread fails at once with its throwable in the
        // message instead of timing out; "[]" is how an empty list prints.
        waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty() || !crashes.isEmpty());
        assertEquals("[]", crashes.toString());
    }
}
