/*
 * Robolectric tests that drive MainShow and Main through their WebView clients, the login_jstojava
 * bridge and their views. They cover link routing, search, back handling, sharing, refresh,
 * sign-in, photo and voice uploads, location reports, updates, payment signing and the image
 * viewer. setUp takes a SiteServer from the support helpers, and its uploads and positions maps
 * show what the app sent. The helpers below read the static MainShow.mWebView, so they act on the
 * WebView of the page set up most recently.
 */
package com.example.pyfc;

import static com.example.pyfc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainShowTest {
    /**
     * List page opened by most tests. Its target_id of blank_list is the same marker that, in the
     * link test, makes a link open a new page.
     */
    static final String LIST = "http://app.portal.example/fzlist.asp?act=1&target_id=blank_list";
    SiteServer server;

    @Before
    public void setUp() {
        server = server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts a MainShow on the given URL through the shared start helper. Its WebView then becomes
     * the one the helpers below read.
     */
    static MainShow page(String url) {
        return start(MainShow.class, url);
    }

    /**
     * The bridge object the page registered as login_jstojava, taken from the shadow WebView;
     * tests call its methods directly, as page scripts would.
     */
    static MainShow.JsObject js() {
        return (MainShow.JsObject) shadowOf(MainShow.mWebView).getJavascriptInterface("login_jstojava");
    }

    static WebViewClient client() {
        return shadowOf(MainShow.mWebView).getWebViewClient();
    }

    /**
     * URL most recently passed to loadUrl on the current WebView, including the javascript: calls
     * the app makes into the page.
     */
    static String lastUrl() {
        return shadowOf(MainShow.mWebView).getLastLoadedUrl();
    }

    static void touch(View view, int action) {
        // Sends one touch event with the given action at the view's origin. Back and share buttons
        // are driven with ACTION_UP, and the search button with ACTION_DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Calls the page bridge as the WebView does: on a thread of its own, not the UI thread. */
    static void onBridge(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        // join waits for the bridge call itself; idle then runs anything it posted to the main
        // looper, such as dialogs or view changes.
        idle();
    }

    /** Plays WeChat's app: the requests the page screen hands to the WeChat SDK. */
    static List<BaseReq> weChat(Activity screen) {
        // Requests are kept in the order sent, so index 0 is the first share.
        List<BaseReq> sent = new ArrayList<>();
        // A dynamic proxy takes the place of the screen's wxApi: sendReq stores its request and
        // answers true, while other calls store nothing.
        ReflectionHelpers.setField(screen, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0])));
        return sent;
    }

    @Test
    public void pageTopBarTitleAndLoadingPercent() {
        MainShow page = page("http://app.portal.example/show.asp?id=7&target_id=blank_show");
        // A show page puts the share icon on the menu button and makes the share and back buttons
        // visible.
        assertEquals(R.mipmap.fenxiang, iconOf(page.findViewById(R.id.meau)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fenxiang).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fanhui).getVisibility());
        WebChromeClient chrome = shadowOf(MainShow.mWebView).getWebChromeClient();
        // The received title is split at underscores: the first part goes to the top bar text, the
        // second to webTitle and the third to webAbout.
        chrome.onReceivedTitle(MainShow.mWebView, "花园小区_三室两厅_南北通透");
        assertEquals("花园小区", MainShow.title_n.getText().toString());
        assertEquals("三室两厅", page.webTitle);
        assertEquals("南北通透", page.webAbout);

        // The page start brings up the loading dialog, and progress 45 is written into it as 45%.
        client().onPageStarted(MainShow.mWebView, "http://app.portal.example/show.asp?id=7", null);
        chrome.onProgressChanged(MainShow.mWebView, 45);
        assertEquals("45%", ((TextView) page.loading.findViewById(R.id.loading_dushu)).getText().toString());
        // The dialog is held here so the final check is made on this same dialog, which progress
        // 100 and the page finish must hide.
        Loading_view loading = page.loading;
        chrome.onProgressChanged(MainShow.mWebView, 100);
        client().onPageFinished(MainShow.mWebView, "http://app.portal.example/show.asp?id=7");
        assertFalse(loading.isShowing());
    }

    @Test
    public void linksGoToTheSystemANewPageOrTheChatTab() {
        Main main = startMain();
        MainShow page = page(LIST);
        // A tel: link is taken over (true) and handed to the system as a VIEW intent with the same
        // data.
        assertTrue(client().shouldOverrideUrlLoading(MainShow.mWebView, "tel:057188886666"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:057188886666", dial.getDataString());
        String foreign = "http://ads.other.example/win.html";
        // A link to a host outside BaseWebViewClient's list is also handed to the system instead
        // of loading in the app.
        assertTrue(client().shouldOverrideUrlLoading(MainShow.mWebView, foreign));
        assertEquals(foreign, shadowOf(page).getNextStartedActivity().getDataString());

        // A link marked target_id=blank_list opens another MainShow, passing the URL as the url
        // entry of the bundle extra.
        String list = "http://app.portal.example/xinfang/index.asp?target_id=blank_list";
        assertTrue(client().shouldOverrideUrlLoading(MainShow.mWebView, list));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainShow.class.getName(), next.getComponent().getClassName());
        assertEquals(list, next.getBundleExtra("bundle").getString("url"));

        // A chat-list link marked target_id=weiliao finishes this page. Once the main looper runs,
        // Main shows its chat fragment with the chat icon selected.
        assertTrue(client().shouldOverrideUrlLoading(MainShow.mWebView, "http://app.portal.example/users/ChatList.asp?target_id=weiliao"));
        idle();
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
        assertTrue(main.fm_second.isVisible());
        assertEquals(R.drawable.weiliao_down, iconOf(main.go_weiliao_ico));

        String show = "http://app.portal.example/show.asp?id=8";
        // An ordinary link on the app's own host returns false and loads in the same WebView.
        assertFalse(client().shouldOverrideUrlLoading(MainShow.mWebView, show));
        assertEquals(show, lastUrl());
    }

    @Test
    public void searchScreenPostsTheWordByEnterAndByTheButton() {
        MainShow list = page(LIST);
        // The list page's search call starts a new screen; building it from the recorded intent
        // gives the search page with its word box shown.
        js().fzlist_onclick_GONE("fzlist1");
        Intent intent = shadowOf(list).getNextStartedActivity();
        MainShow search = Robolectric.buildActivity(MainShow.class, intent).setup().get();
        EditText word = search.findViewById(R.id.dosearch);
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals("请输入小区或街道", word.getHint().toString());

        List<String> posted = new ArrayList<>();
        // The WebView is replaced by one that records postUrl, so submitted URLs can be compared
        // without loading anything.
        MainShow.mWebView = new Html5WebView(search) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posted.add(url);
            }
        };
        word.setText("花园 小区");
        // Enter in the word box and a touch-down on the submit button each post once, which gives
        // two equal entries.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        touch(search.findViewById(R.id.dosubmit), MotionEvent.ACTION_DOWN);
        // The word is form-encoded as UTF-8, with the space becoming +, and placed after
        // lailu=android on the list address.
        String expected = "http://app.portal.example/fzlist.asp?act=1&lailu=android&word=%E8%8A%B1%E5%9B%AD+%E5%B0%8F%E5%8C%BA";
        assertEquals(Arrays.asList(expected, expected), posted);
    }

    @Test
    public void backGoesBackInThePageAndAsksToExitOnTheMainScreen() {
        // Clears the tab WebViews that earlier Main screens leave in static fields, so back on the
        // first page is decided by that page alone.
        mainFragment.mWebView = FirstFragment.mWebView = SecondFragment.mWebView = null;
        MainShow terms = page("http://app.housing.example/About/PrivacyStatement.asp");
        // The back button and then the back key act on a page with at most one history entry.
        // After 100 ms of main-looper time, the page is finishing.
        touch(terms.findViewById(R.id.fanhui), MotionEvent.ACTION_UP);
        shadowOf(MainShow.mWebView).pushEntryToHistory("http://app.housing.example/About/PrivacyStatement.asp");
        terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(terms.isFinishing());

        Main main = startMain();
        // On Main, back with no history opens no exit dialog.
        touch(main.findViewById(R.id.fanhui), MotionEvent.ACTION_UP);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(MainShow.mWebView).pushEntryToHistory("http://app.housing.example/index.asp");
        // A home link with md=2 is taken over by the app (true); after it, back on Main asks to
        // exit with a confirmation dialog.
        assertTrue(client().shouldOverrideUrlLoading(MainShow.mWebView, "http://app.portal.example/index.asp?md=2"));
        touch(main.findViewById(R.id.fanhui), MotionEvent.ACTION_UP);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出吗？", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());

        // The search screen opened from Main has two history entries, so back goes back once in
        // its WebView.
        js().fzlist_onclick_GONE("fzlist1");
        MainShow search = Robolectric.buildActivity(MainShow.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(MainShow.mWebView).pushEntryToHistory("http://app.portal.example/fzlist_search.asp?act=1&target_id=blank_list&lailu=android");
        shadowOf(MainShow.mWebView).pushEntryToHistory("http://app.portal.example/fzlist.asp?act=1&lailu=android&word=x");
        touch(search.findViewById(R.id.fanhui), MotionEvent.ACTION_UP);
        assertEquals(1, shadowOf(MainShow.mWebView).getGoBackInvocations());

        MainShow page = page(LIST);
        // Not being the task root, the page first goes back in its WebView history and stays open.
        // Once canGoBack is false, the back key finishes it.
        shadowOf(page).setIsTaskRoot(false);
        shadowOf(MainShow.mWebView).pushEntryToHistory(LIST);
        assertFalse(client().shouldOverrideUrlLoading(MainShow.mWebView, "http://app.portal.example/show.asp?id=9"));
        shadowOf(MainShow.mWebView).pushEntryToHistory("http://app.portal.example/show.asp?id=9");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(MainShow.mWebView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(MainShow.mWebView).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // a list opens another page, which closes again: back acts on the list that comes back
        ActivityController<MainShow> first = Robolectric.buildActivity(MainShow.class, pageIntent(LIST)).setup();
        // Kept because the second page replaces the static MainShow.mWebView, and the goBack count
        // is read on this one.
        Html5WebView firstView = MainShow.mWebView;
        shadowOf(firstView).pushEntryToHistory(LIST);
        shadowOf(firstView).pushEntryToHistory("http://app.portal.example/fzlist.asp?act=1&page=2");
        first.pause().stop();
        Robolectric.buildActivity(MainShow.class, pageIntent(LIST)).setup().pause().stop().destroy();
        // After the second page is destroyed and the first resumes, back must act on the first
        // page's own WebView.
        first.restart().resume();
        touch(first.get().findViewById(R.id.fanhui), MotionEvent.ACTION_UP);
        assertEquals(1, shadowOf(firstView).getGoBackInvocations());
    }

    @Test
    public void shareSheetSendsTheWebpageToWeChatAndQQNeedsQQ() {
        MainShow page = page("http://app.portal.example/show.asp?id=7");
        List<BaseReq> sent = weChat(page);
        shadowOf(MainShow.mWebView).getWebChromeClient().onReceivedTitle(MainShow.mWebView, "花园小区_三室两厅_南北通透");
        // Touch-up on the share button opens the sheet; choosing WeChat closes it and sends one
        // request.
        touch(page.findViewById(R.id.fenxiang), MotionEvent.ACTION_UP);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wechat).performClick();
        assertFalse(sheet.isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The request targets a chat session and carries the page URL and the second part of the
        // page title as its title.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://app.portal.example/show.asp?id=7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("三室两厅", req.message.title);

        touch(page.findViewById(R.id.fenxiang), MotionEvent.ACTION_UP);
        // Choosing QQ with no QQ client installed only shows a toast asking to install it.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        assertEquals("您还没有安装QQ，请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsAndASlowPageOffersAReload() {
        MainShow page = page(LIST);
        // The WebView is moved off the list and the loading dialog removed, so the reload and the
        // new dialog checked below can only come from the refresh.
        MainShow.mWebView.loadUrl("about:blank");
        page.loading.dismiss();
        page.loading = null;
        // the pull released past the trigger: SmartRefreshLayout calls the listener the page registered
        ((OnRefreshListener) ReflectionHelpers.getField(page.refreshLayout, "mRefreshListener")).onRefresh(page.refreshLayout);
        // A refresh shows a new loading dialog and loads the page's own URL again.
        assertTrue(page.loading.isShowing());
        assertEquals(LIST, lastUrl());

        // A page start with no finish, followed by 10 seconds of main-looper time, brings up the
        // timeout dialog; its positive button reloads the list URL.
        client().onPageStarted(MainShow.mWebView, LIST, null);
        MainShow.mWebView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("超时请点击刷新！", ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LIST, lastUrl());
    }

    @Test
    public void signInFromThePageStoresTheCredentialsAndKeepsTheSiteCookies() throws Exception {
        page(LIST);
        js().callOnJs_login("zhangsan", "123456", "1001");
        // The login call works off the main thread. Waiting for the stored id, then pausing
        // briefly, lets it end before crashes is checked to be empty.
        waitFor(() -> "1001".equals(prefs().getString("user_id", null)));
        Thread.sleep(300);
        assertEquals("[]", crashes.toString());
        assertEquals("zhangsan", prefs().getString("user_name", null));
        // Login also sets the signed-in flag and points the member-center URL at the user index
        // page.
        assertEquals(1, pyfc_Config.login_zhuangtai);
        assertTrue(pyfc_Config.web_url_center.contains("/users/index.asp"));

        // With two site cookies already set, a second login stores a userinfo cookie string built
        // from the new id, login type, password and name. The site's existing cookies stay in
        // place.
        CookieManager.getInstance().setCookie("http://app.portal.example", "ASPSESSIONID=s1");
        CookieManager.getInstance().setCookie("http://app.portal.example", "userinfo=loginID=1001");
        js().callOnJs_login("lisi", "abc123", "1002");
        waitFor(() -> prefs().contains("user_cookie"));
        assertEquals("userinfo=loginID=1002&loginType=1&loginpass=abc123&loginname=lisi", prefs().getString("user_cookie", null));
        Thread.sleep(300);
        String cookies = CookieManager.getInstance().getCookie("http://app.portal.example/users/index.asp");
        assertTrue(cookies, cookies.contains("ASPSESSIONID=s1") && cookies.contains("userinfo=loginID=1001"));
    }

    @Test
    public void pickedPhotosAreUploadedAndHandedToThePage() throws Exception {
        MainShow page = page(LIST);
        js().callOnJs2();
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picker is asked for at most pic_up_num photos, 8 at the start.
        assertEquals(8, picker.getIntExtra("limit", 0));
        ArrayList<String> photos = new ArrayList<>();
        // Two small files are written as the picked photos, each holding its own name so its
        // upload can be recognised on the server.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(photo.toPath(), ("photo " + name).getBytes());
            photos.add(photo.getPath());
        }
        int before = server.uploads.size();
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        // Each upload lowers pic_up_num by one, so 8 minus two photos gives 6, and the server
        // holds two more uploads.
        waitFor(() -> pyfc_Config.pic_up_num == 6);
        assertEquals(before + 2, server.uploads.size());
        assertTrue(server.uploads.values().stream().anyMatch(b -> new String(b).equals("photo b.jpg")));
        LocalDate today = LocalDate.now();
        // The page then gets the server path through a javascript: imgload call. The path is
        // year-month, then day, then digits ending in A.jpg.
        assertTrue(lastUrl(), lastUrl().matches("javascript: imgload \\('/" + today.getYear() + "-" + today.getMonthValue()
                + "/" + today.getDayOfMonth() + "/\\d+A\\.jpg'\\)"));
    }

    @Test
    public void voiceMessageIsRecordedUploadedAndHandedToThePage() throws Exception {
        MainShow page = page(LIST);
        js().callOnJs_luyin_quanxian();
        // Asking for recording permission requests RECORD_AUDIO among the permissions.
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // Press and release arrive through onBridge, off the UI thread, as they would from a real
        // page.
        onBridge(() -> js().callOnJs_luyin_down());
        String recording = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mAudioRecoderUtils"), "filePath");
        // Known bytes are written into the recorder's output file so the uploaded content can be
        // checked.
        Files.write(new File(recording).toPath(), "voice".getBytes());
        // Sleeping just over a second makes the duration at least 00:01; idling 200 ms lets the
        // 100 ms level polling run.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        onBridge(() -> js().callOnJs_luyin_up());
        // Release uploads the file and calls soundload with an mp3 path and the mm:ss duration.
        // The file name is taken from that path and used as the key into server.uploads.
        waitFor(() -> lastUrl().startsWith("javascript: soundload"));
        LocalDate today = LocalDate.now();
        String name = lastUrl().replaceAll(".*/(\\w+)\\.mp3.*", "$1");
        assertTrue(lastUrl(), lastUrl().matches("javascript: soundload \\('/" + today.getYear() + "-" + today.getMonthValue() + "/" + name + "\\.mp3','00:0[1-9]'\\)"));
        assertEquals("voice", new String(server.uploads.get(name)));
    }

    @Test
    public void locationFixesAreReportedForTheUserOrTheTemporaryId() throws Exception {
        ActivityController<MainShow> page = Robolectric.buildActivity(MainShow.class, pageIntent(LIST)).setup();
        pyfc_Config.login_zhuangtai = 1;
        pyfc_Config.user_name = "zhangsan";
        pyfc_Config.user_pass = "123456";
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(120.16);
        fix.setLatitude(30.27);
        // A location update while signed in is reported under the user name as longitude,latitude,
        // and the longitude is kept in jingdu_x.
        MainShow.instance.locationListener.onLocationChanged(fix);
        waitFor(() -> "120.16,30.27".equals(server.positions.get("zhangsan")));
        assertEquals(120.16, pyfc_Config.jingdu_x, 0);

        // When signed out, the same report goes under user_temp_id instead.
        pyfc_Config.login_zhuangtai = 0;
        pyfc_Config.user_temp_id = "Userid_42";
        fix.setLongitude(121.47);
        MainShow.instance.locationListener.onLocationChanged(fix);
        waitFor(() -> "121.47,30.27".equals(server.positions.get("Userid_42")));

        // The page starts its location client during setup and stops it once destroyed.
        AMapLocationClient client = ReflectionHelpers.getField(page.get(), "locationClient");
        assertTrue(client.isStarted());
        page.pause().stop().destroy();
        waitFor(() -> !client.isStarted());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        page(LIST);
        Intent[] update = new Intent[1];
        // Started services are drained on each poll until one of them is UpdataService, which
        // opening the page leads to.
        waitFor(() -> {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(UpdataService.class.getName())) {
                    update[0] = started;
                }
            }
            return update[0] != null;
        });
        assertEquals("pyfc_2.apk", pyfc_Config.UPDATE_APKNAME);

        // Running the service with that intent downloads the APK, makes the service stop itself
        // and starts the installer intent.
        UpdataService service = Robolectric.buildService(UpdataService.class, update[0]).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // An APK is a ZIP archive, so a real download begins with the PK signature.
        assertEquals("PK", new String(apk, 0, 2));
    }

    @Test
    public void weChatPayParametersAreSignedAndParsedBack() throws Exception {
        // The generated request XML is parsed back to check its sign. The other fields, sorted by
        // key and joined as key=value&, plus the key suffix, are MD5-hashed and written as 32
        // uppercase hex digits.
        String xml = MainShow.WXParamGenerate("房租 一月", "NO20261215", "100", null, MainShow.NonceStr(), "127.0.0.1");
        java.util.Map<String, String> params = MainShow.doXMLParse(xml);
        String sign = params.remove("sign");
        StringBuilder plain = new StringBuilder();
        new java.util.TreeMap<>(params).forEach((key, value) -> plain.append(key).append('=').append(value).append('&'));
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((plain + "key=YOUR_API_KEY").getBytes("UTF-8"));
        assertEquals(String.format("%032X", new java.math.BigInteger(1, md5)), sign);
        // The nonce is 32 characters, and the body text comes back unchanged, with its space and
        // non-ASCII characters intact.
        assertEquals(32, params.get("nonce_str").length());
        assertEquals("房租 一月", params.get("body"));

        // doXMLParse maps each child of the root to its text and keeps a nested element's inner
        // XML as a string.
        assertEquals("<c>2</c>", MainShow.doXMLParse("<?xml version=\"1.0\" encoding=\"GBK\"?><xml><a>1</a><b><c>2</c></b></xml>").get("b"));
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("Body", "a b");
        map.put("appid", "x");
        // With both flags set, formatUrlMap lowercases keys and form-encodes values, so "a b"
        // becomes a+b.
        assertEquals("body=a+b&appid=x", MainShow.formatUrlMap(map, true, true));
        // httpsRequest does a GET and returns the response body as a string.
        assertTrue(MainShow.httpsRequest("https://api.weixin.qq.com/sns/oauth2/access_token?code=code_zs", "GET", null).contains("unionid_zs"));
    }

    @Test
    public void menuVersionImageViewerAndOtherPageCalls() throws Exception {
        // The member-center tab is opened first so that FirstFragment.mWebView exists for the
        // avatar call below.
        startMain().go_center_ico.performClick();
        idle();
        MainShow page = page(LIST);
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals("版本：1.0  家园在线版权所有", menu.getItem(0).getTitle().toString());

        ((MJavascriptInterface) shadowOf(MainShow.mWebView).getJavascriptInterface("imagelistener")).openImage("http://app.portal.example/pic/1.jpg");
        // openImage posts its dialog to the main looper, so idle must run before the full-screen
        // ImageView dialog can be found.
        idle();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertTrue(((android.view.ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);

        // callOnJs3 passes the avatar path to the member-center page through tx_imgload and closes
        // the current page.
        js().callOnJs3("/tx/1001.jpg");
        idle();
        assertTrue(page.isFinishing());
        assertEquals("javascript: tx_imgload ('/tx/1001.jpg')", shadowOf(FirstFragment.mWebView).getLastLoadedUrl());

        MainShow other = page(LIST);
        // callOnJs_adr reloads the page once and finishes it, while callOnJs_close only finishes
        // the page.
        js().callOnJs_adr();
        waitFor(() -> shadowOf(MainShow.mWebView).getReloadInvocations() == 1);
        assertTrue(other.isFinishing());
        MainShow third = page(LIST);
        js().callOnJs_close();
        waitFor(third::isFinishing);
    }
}
