/*
 * Tests WeChat sign-in end to end against SiteServer. The page's JS bridge sends a SendAuth
 * request, and answer() delivers WeChat's response to WXEntryActivity. The background requests
 * then either sign a known user in (preferences, login state, center page, badge count) or open a
 * sign-up page for an unknown one. setUp opens the center tab first so FirstFragment has a WebView
 * for the sign-in to reload. Other tests cover failing site pages, cancel and deny codes, the
 * sign-up page's callback and a message forwarded from WeChat.
 */
package com.example.pyfc;

import static com.example.pyfc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.pyfc.wxapi.ShowFromWXActivity;
import com.example.pyfc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    SiteServer server;
    Main main;

    @Before
    public void setUp() {
        server = server();
        main = startMain();
        main.go_center_ico.performClick();
        idle();
    }

    /** Plays WeChat: its answer to the sign-in request, delivered to the callback screen. */
    static WXEntryActivity answer(int errCode, String code) {
        // setup() takes the screen through create, start and resume; onResp is then called
        // directly with the response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void pageStartsWeChatSignInAndAKnownUserIsSignedIn() throws Exception {
        // sent collects the requests handed to WeChat, so after callOnJs_wx_login its first entry
        // is the SendAuth.Req, whose scope is checked.
        List<BaseReq> sent = MainShowTest.weChat(main);
        MainShowTest.js().callOnJs_wx_login();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // This seeds the site cookie before the answer arrives; the last assert checks that the
        // same cookie is still returned for the users pages after the whole flow.
        CookieManager.getInstance().setCookie("http://app.housing.example", "userinfo=loginID=1001");
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "code_zs");
        // These results come from different steps, so all three are awaited together. The code
        // code_zs reaches the site as unionid_zs, as the login_wx URL asserted next shows.
        waitFor(() -> "1001".equals(prefs().getString("user_id", null)) && FirstFragment.mWebView != null
                && "http://app.portal.example/users/index.asp".equals(shadowOf(FirstFragment.mWebView).getLastLoadedUrl()));
        assertEquals("http://app.housing.example/users/login_wx.asp?action=login_wx&unionid=unionid_zs", shadowOf(Main.mWebView).getLastLoadedUrl());
        assertEquals("zhangsan", prefs().getString("user_name", null));
        assertEquals("123456", prefs().getString("user_pass", null));
        assertEquals(1, pyfc_Config.login_zhuangtai);
        // Once the user is signed in, the callback screen closes itself.
        assertTrue(entry.isFinishing());
        // The badge count arrives later than the sign-in results, so it gets its own wait; 3 is
        // what SiteServer reports for this user.
        waitFor(() -> "3".equals(Main.xiaoxi.getText().toString()));
        // Gives remaining background work time to run before the cookie is read back.
        Thread.sleep(300);
        assertEquals("userinfo=loginID=1001", CookieManager.getInstance().getCookie("http://app.housing.example/users/index.asp"));
    }

    @Test
    public void anUnknownUserGetsTheSignUpPage() throws Exception {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "code_new");
        // For an unknown user the sign-up page opens in WXEntryActivity's own WebView. Its URL
        // carries the unionid and the URL-encoded nickname and avatar URL from the user-info
        // answer.
        waitFor(() -> shadowOf(WXEntryActivity.mWebView).getLastLoadedUrl() != null);
        assertEquals("http://app.housing.example/users/reg.asp?unionid=unionid_new&nickname=%E6%96%B0%E7%94%A8%E6%88%B7"
                + "&headimgurl=http%3A%2F%2Fapp.housing.example%2Ftx%2Fnew.jpg", shadowOf(WXEntryActivity.mWebView).getLastLoadedUrl());
        // Nothing is stored until the sign-up page reports back.
        assertFalse(prefs().contains("user_name"));

        WebViewClient client = shadowOf(WXEntryActivity.mWebView).getWebViewClient();
        // The client returns false for the site's own pages so they load in place. It returns true
        // for other hosts, which are handed to another activity with that URL as the Intent data.
        assertFalse(client.shouldOverrideUrlLoading(WXEntryActivity.mWebView, "http://app.housing.example/users/reg_ok.asp"));
        assertTrue(client.shouldOverrideUrlLoading(WXEntryActivity.mWebView, "http://ads.other.example/win.html"));
        assertEquals("http://ads.other.example/win.html", shadowOf(entry).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedSiteAnswerOrNoCookieYetEndsTheSignInWithoutACrash() throws Exception {
        // Each pass breaks one of the two site pages the sign-in calls, with a 500. waitForLog on
        // callOnJs_data_res passes once the flow logs its end, and fails if any thread crashed.
        for (String broken : new String[]{"/wx_login_yz.asp", "/users/login_wx.asp"}) {
            // Cleared first so that only one path fails in each pass.
            server.failing.clear();
            server.failing.put(broken, 500);
            // Clearing the log makes the wait see only this pass's entry, not the previous one.
            ShadowLog.clear();
            answer(BaseResp.ErrCode.ERR_OK, "code_zs");
            waitForLog("callOnJs_data_res");
        }
        assertFalse(prefs().contains("user_name"));

        // With the server working again, the same code signs the user in, so the failed passes
        // left nothing that blocks a later sign-in.
        server.failing.clear();
        answer(BaseResp.ErrCode.ERR_OK, "code_zs");
        waitForLog("Main_cookie");
        assertEquals("1001", prefs().getString("user_id", null));
    }

    @Test
    public void cancelledOrDeniedAnswersMapToTheirStringsAndStoreNothing() {
        ShadowLog.clear();
        // Both non-OK codes end the flow at once, without background work, so no waiting is needed
        // before reading the log.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("send_result");
        // The expected text is the full-width colon joined with the int resource id, so what is
        // logged is the id number, not the resolved string.
        assertEquals("：" + R.string.errcode_cancel, results.get(0).msg);
        assertEquals("：" + R.string.errcode_deny, results.get(1).msg);
        assertFalse(prefs().contains("user_name"));
        // login_zhuangtai stays at the 0 that server() set.
        assertEquals(0, pyfc_Config.login_zhuangtai);
    }

    @Test
    public void signUpPageSignsTheNewUserIn() throws Exception {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "code_new");
        // Fetches the object the sign-up page's script reaches as wxlogin_jstojava and calls it
        // directly, as that script does after a successful sign-up.
        WXEntryActivity.JsObject signUp = (WXEntryActivity.JsObject) shadowOf(WXEntryActivity.mWebView).getJavascriptInterface("wxlogin_jstojava");
        signUp.callOnJs_wxlogin("wangwu", "pw3", "1003");
        idle();
        assertTrue(entry.isFinishing());
        // The center page is reloaded right away on the main thread, so one idle() is enough
        // before checking it.
        assertEquals("http://app.portal.example/users/index.asp", shadowOf(FirstFragment.mWebView).getLastLoadedUrl());
        // The stored user is checked only after the Main_cookie log, which the other tests also
        // treat as the end of a sign-in.
        waitForLog("Main_cookie");
        assertEquals("1003", prefs().getString("user_id", null));
        assertEquals("wangwu", prefs().getString("user_name", null));
        assertEquals(1, pyfc_Config.login_zhuangtai);
    }

    @Test
    public void aMessageFromWeChatIsShownOnItsScreen() {
        // A ShowMessageFromWX request makes WXEntryActivity finish and start ShowFromWXActivity.
        // The test builds that screen from the captured Intent to check that the title,
        // description and extInfo reached it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = "house=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(app);
        req.message.title = "花园小区";
        req.message.description = "三室两厅";
        entry.onReq(req);
        assertTrue(entry.isFinishing());
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(ShowFromWXActivity.class.getName(), intent.getComponent().getClassName());
        ShowFromWXActivity screen = Robolectric.buildActivity(ShowFromWXActivity.class, intent).setup().get();
        assertEquals("花园小区", ((TextView) screen.findViewById(R.id.showmsg_title)).getText().toString());
        String text = ((TextView) screen.findViewById(R.id.showmsg_message)).getText().toString();
        assertTrue(text, text.contains("description: 三室两厅\nextInfo: house=7"));
    }
}
