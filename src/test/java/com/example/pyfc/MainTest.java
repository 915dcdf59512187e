/*
 * Drives Main through its three tab buttons and checks that each click shows its fragment and
 * loads that fragment's WebView with its page. It also checks that the icons swap so only the
 * chosen tab shows its pressed drawable. Last, it sets the badge count from a background thread
 * and checks that the main looper delivers it as visible text.
 */
package com.example.pyfc;

import static com.example.pyfc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void tabsShowTheirFragmentsAndTheBadgeShowsTheCount() throws Exception {
        Main main = startMain();
        // performClick only queues the fragment change, and idle() runs the main looper so the
        // change is applied before isVisible is checked.
        main.go_weiliao_ico.performClick();
        idle();
        assertTrue(main.fm_second.isVisible());
        assertEquals(MainShow.web_url_weiliao, shadowOf(SecondFragment.mWebView).getLastLoadedUrl());
        assertEquals(R.drawable.weiliao_down, iconOf(main.go_weiliao_ico));
        assertEquals(R.drawable.home, iconOf(main.home_but));

        main.go_center_ico.performClick();
        idle();
        assertTrue(main.fm_first.isVisible());
        assertFalse(main.fm_second.isVisible());
        assertEquals(pyfc_Config.web_url_center, shadowOf(FirstFragment.mWebView).getLastLoadedUrl());
        assertEquals(R.drawable.center_down, iconOf(main.go_center_ico));

        // Returning to home also puts the center tab back to its plain icon, so leaving a tab
        // resets its drawable.
        main.home_but.performClick();
        idle();
        assertTrue(main.fm_main.isVisible());
        assertEquals(MainShow.web_url, shadowOf(mainFragment.mWebView).getLastLoadedUrl());
        assertEquals(R.drawable.home_down, iconOf(main.home_but));
        assertEquals(R.drawable.center, iconOf(main.go_center_ico));

        // The count is set off the main thread. Joining before idle() means anything that call
        // posted to the main looper is already queued, so the single idle() applies it before the
        // asserts.
        Thread thread = new Thread(() -> Main.xiaoxi.setMessageNum(5));
        thread.start();
        thread.join();
        idle();
        assertEquals(View.VISIBLE, Main.xiaoxi.getVisibility());
        assertEquals("5", Main.xiaoxi.getText().toString());
    }
}
