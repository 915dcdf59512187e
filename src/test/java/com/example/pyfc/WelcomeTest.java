package com.example.pyfc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    static SiteServer server;

    @BeforeClass
    public static void startServer() {
        server = SiteServer.start();
    }

    @Before
    public void reset() {
        pyfc_Config.welcome_click = 0;
        pyfc_Config.login_zhuangtai = 0;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginSharedPreferences", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds (background threads do real I/O meanwhile). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void firstStartAgreeRunsTheSplashAndTheLogoTapOpensMain() throws Exception {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        terms.getWindow().findViewById(R.id.tv_agree).performClick();
        assertEquals("true", prefs().getString("isFirstEnterApp", null));
        assertFalse(terms.isShowing());

        TextView countdown = welcome.findViewById(R.id.home_text);
        waitFor(() -> countdown.getVisibility() == View.VISIBLE);
        assertTrue(countdown.getText().toString().startsWith("跳过："));
        welcome.findViewById(R.id.home_logo).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.housing.example/index.asp", next.getBundleExtra("bundle").getString("url"));
        assertTrue(welcome.isFinishing());
    }
}
