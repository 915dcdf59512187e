/*
 * Tests Welcome against SiteServer, with every permission the app asks for granted in setUp. On a
 * first start it shows a terms dialog; its agree, cancel and links are checked, then the countdown
 * and the logo tap that opens Main. Later tests seed isFirstEnterApp to skip the dialog, then
 * cover no network, saved credentials signing in, crash logs deleted or uploaded, and
 * notifications turned off.
 */
package com.example.pyfc;

import static com.example.pyfc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    SiteServer server;

    @Before
    public void setUp() {
        server = server();
        // The permission list is read from a CheckPermissionsActivity instance, so the grant
        // matches exactly what the app requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new CheckPermissionsActivity().needPermissions);
    }

    static Welcome start() {
        // Each call builds a new Welcome through create, start and resume, so calling it again
        // reruns all the start-up work.
        return Robolectric.buildActivity(Welcome.class).setup().get();
    }

    @Test
    public void firstStartAgreeRunsTheSplashAndTheLogoTapOpensMain() throws Exception {
        Welcome welcome = start();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        // The dialog uses a custom layout, so agree is clicked through the dialog window's
        // tv_agree view.
        terms.getWindow().findViewById(R.id.tv_agree).performClick();
        // Agreeing stores "true", creates a temporary id with the Userid_ prefix and points
        // web_url_center at the login page.
        assertEquals("true", prefs().getString("isFirstEnterApp", null));
        assertFalse(terms.isShowing());
        assertTrue(prefs().getString("user_temp_id", "").startsWith("Userid_"));
        assertTrue(pyfc_Config.web_url_center.contains("/users/login.asp"));

        TextView countdown = welcome.findViewById(R.id.home_text);
        // The countdown appears only after start-up work finishes in the background, so it is
        // polled for.
        waitFor(() -> countdown.getVisibility() == View.VISIBLE);
        assertTrue(countdown.getText().toString().startsWith("跳过："));
        welcome.findViewById(R.id.home_logo).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Main receives the home page URL in the same "bundle" extra that pageIntent builds.
        assertEquals("http://app.housing.example/index.asp", next.getBundleExtra("bundle").getString("url"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void termsLinksOpenTheirPagesAndCancelCloses() {
        Welcome welcome = start();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        Spanned text = (Spanned) ((TextView) terms.getWindow().findViewById(R.id.tv_content)).getText();
        // The spans come back in text order: the first opens the privacy statement and the second
        // opens the agreement, each as a page screen with its URL.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(null);
        assertEquals("http://app.housing.example/About/PrivacyStatement.asp",
                shadowOf(welcome).getNextStartedActivity().getBundleExtra("bundle").getString("url"));
        links[1].onClick(null);
        assertEquals("http://app.housing.example/About/Agreement.asp",
                shadowOf(welcome).getNextStartedActivity().getBundleExtra("bundle").getString("url"));

        terms.getWindow().findViewById(R.id.tv_cancel).performClick();
        assertTrue(welcome.isFinishing());
        // Cancel closes Welcome without storing the agreement, so the next start shows the terms
        // again.
        assertNull(prefs().getString("isFirstEnterApp", null));
    }

    @Test
    public void noNetworkAsksForTheSettings() {
        // Seeding the value agreeing would write skips the terms dialog.
        prefs().edit().putString("isFirstEnterApp", "true").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Welcome shows a platform AlertDialog, and its positive
        // button opens the wireless settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        Welcome welcome = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void savedCredentialsSignInAndFetchTheUnreadCount() throws Exception {
        prefs().edit().putString("isFirstEnterApp", "true").putString("user_name", "zhangsan")
                .putString("user_pass", "123456").putString("user_id", "1001").commit();
        start();
        // A successful sign-in shows as the mipush alias built from the user name and as
        // weiliao_num 3 from SiteServer. After it, login_zhuangtai is 1 and user_temp_id is empty.
        waitFor(() -> "user_zhangsan".equals(RuntimeEnvironment.getApplication().getSharedPreferences("mipush", 0).getString("alias", null))
                && pyfc_Config.weiliao_num == 3);
        assertEquals(1, pyfc_Config.login_zhuangtai);
        assertEquals("", pyfc_Config.user_temp_id);

        ShadowLog.clear();
        prefs().edit().putString("user_pass", "wrong").commit();
        // Reset so the next check means something: the previous start left it at 1.
        pyfc_Config.login_zhuangtai = 0;
        start();
        // A wrong password is refused by the site; the log tag marks that the check has ended, and
        // the state stays 0.
        waitFor(() -> ShadowLog.getLogsForTag("denglu_login_zhuangtai").size() > 0);
        assertEquals(0, pyfc_Config.login_zhuangtai);

        // both pages break: an empty answer, no cookie; the app goes on signed out
        ShadowLog.clear();
        server.failing.put("/users/inc/login_u.asp", 200);
        server.failing.put("/inc/weiliao_num_ajax.asp", 200);
        start();
        waitForLog("denglu_login_zhuangtai");
        // The sleep lets work that goes on after the log finish, so a late crash still fails the
        // test.
        Thread.sleep(300);
        assertEquals("[]", crashes.toString());
        assertEquals(0, pyfc_Config.login_zhuangtai);
    }

    @Test
    public void crashLogsAlreadyOnTheServerAreDeletedNewOnesUploaded() throws Exception {
        prefs().edit().putString("isFirstEnterApp", "true").commit();
        // Welcome.FOLODER is where crash logs wait. sent1 is already on the server with the same
        // bytes, so its local copy is deleted. new1 is uploaded and kept, and pic_lujing ends up
        // holding its upload path.
        File folder = new File(Welcome.FOLODER);
        folder.mkdirs();
        File sent = new File(folder, "sent1.txt"), unsent = new File(folder, "new1.txt");
        Files.write(sent.toPath(), "old crash".getBytes());
        Files.write(unsent.toPath(), "new crash".getBytes());
        server.logs.put("sent1", "old crash".getBytes());
        start();
        waitFor(() -> !sent.exists() && server.logs.containsKey("new1"));
        assertEquals("new crash", new String(server.logs.get("new1")));
        assertTrue(unsent.exists());
        assertEquals("/buglog/new1.txt", pyfc_Config.pic_lujing);
    }

    @Test
    public void notificationsOffLeadsToTheirSettings() {
        prefs().edit().putString("isFirstEnterApp", "true").commit();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off the prompt is an appcompat dialog, not a platform AlertDialog, so
        // it is fetched with ShadowDialog.getLatestDialog and cast. Its positive button opens this
        // package's notification settings.
        shadowOf(nm).setNotificationsEnabled(false);
        Welcome welcome = start();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(welcome.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
