/*
 * A WebView screen for the portal site that turns page links and JavaScript calls into native
 * actions. onCreate reads the launch bundle through getParameter, builds the WebView and the top
 * bar, starts location updates and a version check, then hands the start URL to weblink.
 * Html5WebViewClient routes each link by its target_id query value: it opens a new MainShow,
 * switches the fragments of Main, or loads the link in place. Html5WebChromeClient writes the load
 * progress into pagejiazai, which the load timeout and onStart read. Static fields such as
 * mWebView, title_n and the coordinates are shared by every open instance, so the most recently
 * resumed page owns them. The static helpers at the end build and parse signed XML for WeChat
 * payment.
 */
package com.example.pyfc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import pub.devrel.easypermissions.EasyPermissions;

import util.MD5Util;
import util.StringUtils;

/**
 * One instance is created for each opened page; the bundle extra decides whether it acts as a
 * top-level page or as a pushed sub page.
 */
public class MainShow extends Activity{
	/**
	 * Set by locationListener on each successful fix and read by loginByGet and Getdingwei when
	 * they build their report URLs; being static, the last fix from any instance wins.
	 */
	public static double jingdu;//经度
    public static double weidu;//纬度
    public static String user_temp_id;//临时USERID
    public Loading_view loading;//加载
    public ImageView home_but;
    public ResolveInfo homeInfo;
    private String url;
    public Bundle webViewState; 	//保存浏览器状态
    private AlertDialog.Builder xxbuilder;//弹窗消息
    private EditText dosearch_text;
    public int webpage;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;//权限组件
    private static String[] PERMISSIONS_STORAGE = {
    	Manifest.permission.ACCESS_FINE_LOCATION,
    	Manifest.permission.ACCESS_COARSE_LOCATION,
    	Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    	Manifest.permission.READ_EXTERNAL_STORAGE,
    	Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();
    public static TextView loadtitle,title_n;
    public static EditText title_edit;
    private RelativeLayout RelrlStatus;
    public static ImageView loaddown,loadup;
    public static LinearLayout loading_list_d;
    /**
     * Static so JavaScript bridges, static helpers and other classes can reach the current page;
     * onResume points it back at this instance's own view, which pageWebView keeps.
     */
    public static Html5WebView mWebView;
    private Html5WebView pageWebView;//本页的WebView
    public static int pagenum=2;//列表当前页数
    public static int pagenum_start=0;//是否要加载核验
    public static String Shuaxin_page;//刷新地址
    private RelativeLayout topbarBase;
    public ImageView go_center_ico,go_weiliao_ico,go_zufang_ico,go_ershoufang_ico;
    public float loadheight;
    public static Long xttime;
    public IWXAPI mWxApi;
    public ShareDiaog shareDiaog;
    public CookieManager cookieManager;
    private IWXAPI wxApi;
    public static String yd_url;//推出定向
    public static String xiaoxi_url;//消息推送
    public static MainShow instance = null;
    private ProgressBar progressBar; 
    public static String web_url,web_url_home,web_url_weiliao,web_url_zufang,web_url_ershoufang,web_name; 
    public static int webpage_stop=1;//悬停
    private int deltaY;
    private String historylist;
    private InputMethodManager keymanager;//系统键盘服务
    private ImageView meau_ico,fenxiang_but,logo_top,fanhui_but;
    private TextView recordingTime;
    private ImageView micImage;
    public int new_Progress;
    public FragmentManager manager;
    public mainFragment fm_main = null;
    public FirstFragment fm_first = null;
    public SecondFragment fm_second = null;
    public FragmentManager fm = null;//管理器
    public FragmentTransaction transaction = null;//事务
    private ImageView dosubmit_but;
    public String target_type,webAbout,webTitle;
    public  String[] webTitle_arry;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    public int xiaohui =1;//激活
    private String[] imageUrls;
    public Handler UIhandler = null;
    public float MOVE_SPEED = 8;
    public int upon=0;
    public float getoldy=0,getnewy=0,pullDownY = 0, shuaxin_start=0;
    public int fenpage=1;//分页
    public android.app.AlertDialog zjbuilder=null;//弹窗消息
    public Timer timer=null;
    /**
     * Last progress value reported by Html5WebChromeClient, from 0 to 100; 100 means the page
     * finished, which suppresses the loading dialog in onStart and the timeout alert.
     */
    public int pagejiazai=0;//分页等待列表
    /**
     * root_id 0 marks a pushed sub page whose back action may close the activity, and 1 marks a
     * top-level page whose back action may ask to exit; back handling sets it to 1 again when this
     * activity is the task root.
     */
    private int alert_zt=0,fanhui_zt=0,Main_show_btn=1,root_id=1;
    /**
     * mUrl is the URL the activity was opened with and stays fixed; refresh, the timeout reload
     * and the timeout skip rule all use it rather than the page currently shown.
     */
    private String chuan = "",mUrl;
    public ProgressDialog progressDialog;
    /**
     * Duration of the current recording, updated by the recorder callback and formatted into the
     * soundload call once the upload finishes.
     */
    private static long ltime;
    /**
     * These defaults hold only when no bundle arrives; a bundle without the keys leaves them null,
     * which chooses the sub-page top bar in onCreate.
     */
    private String topbuju="0",topbuju_leibie="";
    private Intent intent;
    public static int ccnum=1;
    private  FrameLayout mLayout;
	private WebBackForwardList webviewHistory;
	public RefreshLayout refreshLayout;
    private View view;
    public static DataBaseOpenHelper dbHelper;
    private  PopupWindow mPop;
    private AudioRecoderUtils mAudioRecoderUtils;
    /** 录音权限请求码 */
    private static final int RC_RECORD_AUDIO = 3;
	private Tencent mTencent;
	protected Context tscontext;
	/**
	 * Read once when the activity is built, so the year, month and day folders in upload paths
	 * come from the activity's creation time, not from the upload time.
	 */
	Calendar datetime = Calendar.getInstance();
	/**
	 * Both are replaced on every page start, so a check posted earlier cannot be removed later; it
	 * still runs but does nothing once progress has reached 100.
	 */
	private Handler handler_cs;//超时检测
	private Runnable runnable_cs;

    @Override    
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        instance = this;
        // Only on API 26, and only when the theme is translucent or floating, the requested
        // orientation is cleared through reflection; either reflective step returns false on
        // failure, so the activity then keeps its declared orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//android O版本拍照权限不能设为竖屏
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
		// The popup view is inflated before setContentView because initVedio later finds the
		// recording icon and the time text inside it.
		view = View.inflate(this, R.layout.popup_window, null);
		mPop = new PopupWindow(view);
        keymanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//获取软键盘服务
        intent = getIntent();
    	url = intent.getStringExtra("url");
    	// Registers this instance with its start URL, so the close calls in the back handlers can
    	// find it later.
    	pyfc_Config.activity_control.add(this, url);
    	Log.i("activity_control","------------MainShow.pyfc_Config.activity_control.add"+url);//历史堆栈路径添加
        // Counts every MainShow created; the first instance is not added to App's list, only the
        // later ones.
        pyfc_Config.openactivity=pyfc_Config.openactivity+1;
        if (pyfc_Config.openactivity>1) {
			App.addActivity(this);//存储MainShow并存入退出集合
		}
        // From Android N on, an empty VM policy drops the default check that throws when a file
        // URI is passed in an intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	    }
        // Must come before setContentView, which is called further down, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        dbHelper = new DataBaseOpenHelper(this, "pyfc", 2);//数据库
        // Fills mUrl, topbuju and topbuju_leibie; the refresh rule, the top bar and weblink below
        // all read them, so this call must stay ahead of them.
        getParameter();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");//注册appid
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        setContentView(R.layout.activity_web);//加载布局文件
        mLayout = (FrameLayout) findViewById(R.id.web_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The static and the instance field point to the same view; onResume copies the instance
        // one back into the static one.
        mWebView = pageWebView = new Html5WebView(this); //初始化WEBVIEW
        mWebView.setLayoutParams(params);
        mLayout.addView(mWebView);
        // 支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 不显示缩放工具
        mWebView.getSettings().setBuiltInZoomControls(false);
        //设置WebViewClient
        mWebView.addJavascriptInterface(new JsObject(), "login_jstojava");
        mWebView.addJavascriptInterface(new MJavascriptInterface(this), "imagelistener");
        mWebView.setWebChromeClient (new Html5WebChromeClient()); 
        mWebView.setWebViewClient(new Html5WebViewClient());
        fanhui_but=(ImageView)findViewById(R.id.fanhui);
        title_n=(TextView)findViewById(R.id.title);
        logo_top=(ImageView)findViewById(R.id.logo_top);
        meau_ico=(ImageView)findViewById(R.id.meau);
        title_edit=(EditText)findViewById(R.id.edit_text);
        loading_list_d =(LinearLayout)findViewById(R.id.loading_list);
        loadup =(ImageView)findViewById(R.id.loadup_ico);
        loaddown =(ImageView)findViewById(R.id.loaddown_ico);
        loadtitle =(TextView)findViewById(R.id.load_title);
        go_center_ico=(ImageView)findViewById(R.id.go_center);
        go_weiliao_ico=(ImageView)findViewById(R.id.go_weiliao);
        home_but=(ImageView)findViewById(R.id.ic_home);
        fanhui_but=(ImageView)findViewById(R.id.fanhui);
        topbarBase =(RelativeLayout)findViewById(R.id.topbarBase);
        RelrlStatus = (RelativeLayout) findViewById(R.id.rlStatus);
        xttime=System.currentTimeMillis();
        fenxiang_but=(ImageView)findViewById(R.id.fenxiang);
        dosearch_text=(EditText)findViewById(R.id.dosearch);
        dosubmit_but=(ImageView)findViewById(R.id.dosubmit);
        // Each tab URL carries the timestamp of this activity's creation in md, so the value stays
        // the same for the whole life of the activity.
        web_url_home="http://app.portal.example/index.asp?md="+xttime+"&uid="+pyfc_Config.user_temp_id;
        web_url_weiliao="http://app.portal.example/users/ChatList.asp?md="+xttime;
        web_url_zufang="http://app.portal.example/fzlist.asp?act=3&md="+xttime;
        web_url_ershoufang="http://app.portal.example/fzlist.asp?act=1&md="+xttime;
        web_name="家园在线";
    	manager = MainShow.this.getFragmentManager();
    	refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
    	// These three pages load with pull-to-refresh turned off.
    	if (mUrl.contains("jianli_edit_yixiang.asp") || 
    			mUrl.contains("jianli_edit_userinfo.asp") || 
    			mUrl.contains("microHire/index.asp")) {
    		refreshLayout.setEnableRefresh(false);//关闭下拉刷新
		}
    	// A pull reloads mUrl, the start URL, even after the user has moved to another page in
    	// this WebView; the loading dialog is shown only when none is already showing.
    	refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				if (loading==null) {
			        Log.i("Loading_view", "-------mainshow--refreshLayout----onPageStarted");
					loading=new Loading_view(MainShow.this,R.style.CustomDialog);
					loading.show();
				}
				mWebView.loadUrl(mUrl);
			}
		});
    	// Converts 40 dp to pixels; at density 3 that is 40 × 3 + 0.5 = 120.5, truncated to 120.
    	loadheight=dip2px(this,40);//计算控制文字区域高度是40的位移距离
		// Sets the global image loader to cache in memory and on disk by default; this runs again
		// in each new instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
			.defaultDisplayImageOptions(
				new DisplayImageOptions.Builder().cacheInMemory(true)
		   	     .cacheOnDisc(true).build())
		    .build();
		ImageLoader.getInstance().init(config);
		RelrlStatus.setVisibility(View.GONE);//关闭状态栏
		// topbuju "1" comes from fzlist_onclick_GONE and turns the bar into a search bar whose
		// hint follows topbuju_leibie; topbuju "0" (no bundle) leaves the bar as laid out, and
		// null (bundle without the key) chooses the title bar.
		if (topbuju!=null) {
			if (topbuju.equals("1")) {
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_n.setVisibility(View.GONE);
				meau_ico.setVisibility(View.GONE);
				dosearch_text.setVisibility(View.VISIBLE);
				dosubmit_but.setVisibility(View.VISIBLE);
				if (topbuju_leibie.equals("ershoufang")) {
					dosearch_text.setHint("请输入小区或街道");
				}
				if (topbuju_leibie.equals("chuzu")) {
					dosearch_text.setHint("请输入小区或街道");
				}
				if (topbuju_leibie.equals("xinfang")) {
					dosearch_text.setHint("请输入楼盘名称");
				}
				if (topbuju_leibie.equals("xiaoqu")) {
					dosearch_text.setHint("请输入小区或街道");
				}
				// A search page counts as a sub page, so the back button may close it.
				root_id=0;
				Main_show_btn=1;
			}
		}else {
			Log.i("buju_mUrl", "--------1------"+topbuju);
			logo_top.setVisibility(View.GONE);
			fanhui_but.setVisibility(View.VISIBLE);
			title_n.setVisibility(View.VISIBLE);
			dosearch_text.setVisibility(View.GONE);
			dosubmit_but.setVisibility(View.GONE);
			// Detail pages whose URL contains show.asp get the share button; all others get the
			// menu button.
			if (mUrl.contains("show.asp")) {
				Log.i("buju_mUrl", "--------2------"+topbuju);
				fenxiang_but.setVisibility(View.VISIBLE);
				meau_ico.setVisibility(View.GONE);
			}else {
				Log.i("buju_mUrl", "--------3------"+topbuju);
				fenxiang_but.setVisibility(View.GONE);
				meau_ico.setVisibility(View.VISIBLE);
			}
			// getValueByName returns an empty string when target_id is absent, and then none of
			// the branches below match.
			target_type=getValueByName(mUrl, "target_id");
			// blank_list and blank_show are matched with contains, so values that only include
			// them count too; the other three must match exactly.
			if(target_type.contains("blank_list")){
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_n.setVisibility(View.VISIBLE);
				meau_ico.setImageDrawable(getResources().getDrawable(R.mipmap.meau));
				root_id=0;
				Main_show_btn=1;
			}else if(target_type.contains("blank_show")){
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_n.setVisibility(View.VISIBLE);
				meau_ico.setImageDrawable(getResources().getDrawable(R.mipmap.fenxiang));
				root_id=0;
				Main_show_btn=2;
			}else if(target_type.equals("blank_wu")){
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_n.setVisibility(View.VISIBLE);
				meau_ico.setImageDrawable(getResources().getDrawable(R.mipmap.kong));
				root_id=0;
				Main_show_btn=3;
			}else if(target_type.equals("blank_souso")){
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_edit.setVisibility(View.VISIBLE);
				meau_ico.setImageDrawable(getResources().getDrawable(R.mipmap.sousuo));
				root_id=0;
				Main_show_btn=4;
			}else if(target_type.equals("blank_fenxiang")){
				logo_top.setVisibility(View.GONE);
				fanhui_but.setVisibility(View.VISIBLE);
				title_n.setVisibility(View.VISIBLE);
				meau_ico.setImageDrawable(getResources().getDrawable(R.mipmap.fenxiang));
				root_id=0;
				Main_show_btn=2;
			}
			// main_open 0 hides the menu button whatever the target_id chose.
			if (pyfc_Config.main_open==0) {
				meau_ico.setVisibility(View.GONE);
			}
		}
        // Resolves the launcher activity that answers the home intent.
        homeInfo = getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        web_url="http://app.portal.example/index.asp?md="+xttime+"&uid="+pyfc_Config.user_temp_id;
        Intent intent = getIntent();
        yd_url=intent.getStringExtra("yd_url");
        xiaoxi_url=intent.getStringExtra("xiaoxi_url");
        // yd_url takes priority over xiaoxi_url; when neither extra is present, web_url keeps the
        // home URL built just above.
        if (yd_url!=null) {
        	web_url=yd_url;
		}else {
	        if (xiaoxi_url!=null) {
	        	web_url=xiaoxi_url;
			}
		}
        // Calls the page's slideDown function; webviewHistory is filled at the end of onCreate and
        // refreshed on every intercepted link, so it is set before a click can arrive.
        meau_ico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chuan="";
				if (webviewHistory.getSize() ==0 ) {
					Log.i("menu:", chuan+"|"+pyfc_Config.caidan);
					mWebView.loadUrl("javascript:slideDown()");
				}else{
					 mWebView.loadUrl("javascript:slideDown()");//调用js方法slideDown()
				}	
			}
		});
        
        // Acts on ACTION_DOWN and returns false so the touch still reaches the view. The search
        // URL depends on topbuju_leibie, with the input UTF-8 encoded; an unmatched category posts
        // an empty URL, and the body is always empty.
        dosubmit_but.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					//关闭键盘
					boolean isOpen=keymanager.isActive();
					if(isOpen==true){
						keymanager .hideSoftInputFromWindow(dosearch_text.getApplicationWindowToken(), 0);//强制隐藏键盘
					}
					String Postdata="";
					String Searchurl="";
			    	if (topbuju_leibie.equals("ershoufang")) {
			    		Searchurl="http://app.portal.example/fzlist.asp?act=1&lailu=android&word="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
			    	if (topbuju_leibie.equals("chuzu")) {
			    		Searchurl="http://app.portal.example/fzlist.asp?act=3&lailu=android&word="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					if (topbuju_leibie.equals("xinfang")) {
						Searchurl="http://app.portal.example/xinfang/index.asp?lailu=android&searchword="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					if (topbuju_leibie.equals("xiaoqu")) {
						Searchurl="http://app.portal.example/xiaoqu/index.asp?lailu=android&searchword="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					mWebView.postUrl(Searchurl, Postdata.getBytes());
				}
				return false;
			}
		});
        
        // Enter in the search box runs the same search as the submit button; returning false lets
        // the key event continue.
        dosearch_text.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { // pressing Enter
					boolean isOpen=keymanager.isActive();
					if(isOpen==true){
						keymanager .hideSoftInputFromWindow(dosearch_text.getApplicationWindowToken(), 0);//强制隐藏键盘
					}
					String Postdata="";
					String Searchurl="";
			    	if (topbuju_leibie.equals("ershoufang")) {
			    		Searchurl="http://app.portal.example/fzlist.asp?act=1&lailu=android&word="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
			    	if (topbuju_leibie.equals("chuzu")) {
			    		Searchurl="http://app.portal.example/fzlist.asp?act=3&lailu=android&word="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					if (topbuju_leibie.equals("xinfang")) {
						Searchurl="http://app.portal.example/xinfang/index.asp?lailu=android&searchword="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					if (topbuju_leibie.equals("xiaoqu")) {
						Searchurl="http://app.portal.example/xiaoqu/index.asp?lailu=android&searchword="+StringUtils.utf8Encode(dosearch_text.getText().toString());
					}
					mWebView.postUrl(Searchurl, Postdata.getBytes());
				}
				return false;
			}
		});
        
        // Opens the share sheet when the finger lifts; the listener below reads webTitle, webAbout
        // and pyfc_Config.WebUrl, which the page title and the last intercepted link set.
        fenxiang_but.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
			    	//分享
					shareDiaog = new ShareDiaog(MainShow.this);
			        shareDiaog.builder().show();
			        shareDiaog.setShareClickListener(shareClickListener);
				}
				return false;
			}
		});
        
		// The back button first refreshes the unread message count in the background, then chooses
		// between going back in a WebView, closing this activity and asking to exit.
		fanhui_but.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					int curSize=webviewHistory.getSize();
					Log.i("webviewHistorylist", "-------fanhui_but------"+curSize);
					for (int i = 0; i < curSize; i++) {  
						 Log.i("webviewHistorylist", "------fanhui_but-------"+webviewHistory.getItemAtIndex(i).getUrl()); 
					} 
					// The response body must be a bare integer; other text raises
					// NumberFormatException, which is caught, and the badge keeps its old value.
					// This copy updates Main's badge only when the count is above 0.
					new Thread(new Runnable() { 
	        			public void run() {
	        				try {
	    			            URL url = new URL("http://app.portal.example/inc/weiliao_num_ajax.asp?loginType=1&loginname="+ pyfc_Config.user_name +"&loginpass="+pyfc_Config.user_pass+"&loginID="+pyfc_Config.user_id+"&DateTime="+xttime);
	    			            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
	    			            conn.setDoOutput(true);  
	    			            conn.connect();
	    			            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
	    			                //逐行读取响应内容
	    			                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
	    			                StringBuffer response = new StringBuffer();
	    			                String temp;
	    			                while ((temp = reader.readLine()) != null) {
	    			                	response.append(temp);
	    			                }
	    			                reader.close();
	    			                //将StringBuffer转化成String并且赋值给全局变量
	    			                pyfc_Config.weiliao_num=Integer.parseInt(response.toString());
	    			                if (pyfc_Config.weiliao_num>0) {
		    			                Main.xiaoxi.setMessageNum(pyfc_Config.weiliao_num);
									}
	    			            }
	    			            conn.disconnect();
	        				} catch (MalformedURLException e) {
	    			            e.printStackTrace();
	        				} catch (ProtocolException e) {
	    			            e.printStackTrace();
	    			        } catch (IOException | NumberFormatException e) {
	    			            e.printStackTrace();
	    			        }
	        			}
	    			}).start();
					// In a sub page, going back in the WebView is skipped when the last entry of
					// the saved history is a management, company, login or estate index page. With
					// no back entry, the activity closes itself, and with an empty saved history
					// the page menu is also hidden.
					if (root_id==0) {
						if (mWebView.canGoBack()) {
							historylist =webviewHistory.getSize() >0 ? webviewHistory.getItemAtIndex(webviewHistory.getSize() -1).getUrl() : "";
							if (historylist.contains("manage/index.asp")||
									historylist.contains("company/index.asp")||
									historylist.contains("http://app.portal.example/users/login.asp")||
									historylist.contains("http://app.portal.example/xiaoqu/index.asp")) {
								Log.i("canGoBack_url", "----no------");
							}else{
								Log.i("canGoBack_url", "----yes------");
								mWebView.goBack();
							}
						}else{
							//顶级页面_URL
							pyfc_Config.activity_control.close(MainShow.this);
							if (webviewHistory.getSize() ==0 ) {
								mWebView.loadUrl("javascript:slideYincang()");
							}
						}
					}else if (webviewHistory.getSize() >0) {
						historylist =webviewHistory.getItemAtIndex(webviewHistory.getSize() -1).getUrl();
						if (historylist.contains("manage/index.asp")||
								historylist.contains("company/index.asp")||
								historylist.contains("http://app.portal.example/users/login.asp")||
								historylist.contains("http://app.portal.example/xiaoqu/index.asp")) {
							mWebView.postDelayed(new Runnable(){
							    public void run() {
							    	mWebView.clearHistory();
							    }
							}, 1000);
							dialog();
				        }else{
				        	if(mainFragment.mWebView.canGoBack()) {
								mainFragment.mWebView.goBack();
							}else if(FirstFragment.mWebView.canGoBack()) {
								FirstFragment.mWebView.goBack();
							}else if(SecondFragment.mWebView.canGoBack()) {
								SecondFragment.mWebView.goBack();
							}else if(mWebView.canGoBack()){
								mWebView.goBack();
							}else {
								dialog();
							}
				        }
					}
			        // Once this activity is the root of its task, later back presses use the
			        // top-level rules.
			        if (isTaskRoot()) {
			        	root_id=1;
					}
				}
				return false;
			}
		});
		// The version check starts only when storage write permission is already granted; when it
		// is not, this branch only asks for the whole PERMISSIONS_STORAGE group and does not start
		// the check.
		try {
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			    // We don't have permission so prompt the user
			    ActivityCompat.requestPermissions(MainShow.this,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
			}else {
				new Thread(runnable).start();//检测版本
			}
		} catch (Exception e) {
    		e.printStackTrace();
    	}
		//----------------------定位代码start----------------------------------
		locationClient=new AMapLocationClient(getApplicationContext());
		locationOption = getDefaultOption();
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();//开始定位
		//----------------------定位代码end------------------------------------
		UIhandler = new Handler();
		Log.i("mUrl------------", mUrl + "");
		// weblink either shows the home fragment or loads, or restores, mUrl in this activity's
		// WebView.
		weblink(savedInstanceState,mUrl);
        pyfc_Config.WebUrl=mUrl;
    	//----------------------语音----start----------------------------------
    	initVedio();
    	//----------------------语音----end-----------------
    	webviewHistory =mWebView.copyBackForwardList();
    }
    
    //录音：弹窗显示音量和时长，停止后上传录音文件
    private void initVedio() {
    	// Both views live in the recording popup, so they stay off screen until
    	// callOnJs_luyin_down shows it.
    	micImage = (ImageView) view.findViewById(R.id.iv_recording_icon);
    	recordingTime = (TextView) view.findViewById(R.id.tv_recording_time);
    	mAudioRecoderUtils = new AudioRecoderUtils(this);
    	mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
    		@Override
    		public void onUpdate(double db, long time) {
    			// Maps a 0–100 dB reading onto drawable levels 3000 to 9000; 50 dB gives 3000 +
    			// 6000 × 50 / 100 = 6000.
    			micImage.setImageLevel((int) (3000 + 6000 * db / 100));
    			recordingTime.setText(TimeUtils.getDateCoverString(time));
    			ltime = time;
    		}
    		
    		@Override
    		public void onStop(String filePath) {
    			// The file path travels to lyrunnable as the thread name, which it reads back to
    			// find the file to upload.
    			Thread thread = new Thread(lyrunnable);
    			thread.setName(filePath);//录音文件路径
    			thread.start();
    		}
    	});
    }
    
    /**
     * Builds the options for continuous high-accuracy updates every 60 seconds, with addresses,
     * Wi-Fi scanning and cached fixes, and network requests that time out after 30 seconds.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(60000);//定位间隔60秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // setLocationProtocol is static, so the HTTP choice applies to every location client in
        // the process, not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求使用HTTP协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }
    
    /**
     * Only a fix with error code 0 is used. After a 5 second wait the coordinates are sent to the
     * server only when the longitude differs from the last sent pyfc_Config.jingdu_x, so a change
     * in latitude alone sends nothing.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                	jingdu=location.getLongitude();//经度
                	weidu=location.getLatitude();//纬度
                	// A logged-in user reports through loginByGet with the stored credentials;
                	// otherwise Getdingwei reports against the temporary user id.
                	if (pyfc_Config.login_zhuangtai==1) {
                		new Thread(new Runnable() {
                    		public void run() {
                    			try {
	                          		Thread.sleep(5000);
	                            } catch (InterruptedException e) {
	                            	e.printStackTrace();
	                            }
	                            if (jingdu!=pyfc_Config.jingdu_x) {
	                            	pyfc_Config.jingdu_x=jingdu;
	                            	loginByGet();
								}
                    		}
                    	}).start();	
					}else {
						new Thread(new Runnable() {
                    		public void run() {
                    			try {
	                          		Thread.sleep(5000);
	                            } catch (InterruptedException e) {
	                            	e.printStackTrace();
	                            }
	                            if (jingdu!=pyfc_Config.jingdu_x) {
	                            	pyfc_Config.jingdu_x=jingdu;
	                            	Getdingwei();
								}
                    		}
                    	}).start();	
					}
                }
            }
        }
    };
    
    /**
     * Sends the stored user name, password, activity timestamp and current coordinates as GET
     * parameters. The response body is never read, and the method returns "true" whatever
     * happened, after printing any exception.
     */
    public static String loginByGet() {
        HttpURLConnection conn;
        String spec="http://app.portal.example/dingwei.asp?user_name="+pyfc_Config.user_name+"&user_pass="+pyfc_Config.user_pass+"&DateTime="+xttime+"&map_x="+jingdu+"&map_y="+weidu;
        try {
            URL url = new URL(spec);
			conn = (HttpURLConnection) url.openConnection();   
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
			    conn.getInputStream();
			 } 
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "true";
    }
    
    /**
     * Same report for a visitor, keyed by pyfc_Config.user_temp_id and stamped with the current
     * time in milliseconds; it also returns "true" in every case.
     */
    public static String Getdingwei() {
        HttpURLConnection conn;
        String spec="http://app.portal.example/dingwei_session.asp?DateTime="+System.currentTimeMillis()+"&user_temp_id="+pyfc_Config.user_temp_id+"&map_x="+jingdu+"&map_y="+weidu;
        try {
            URL url = new URL(spec);
			conn = (HttpURLConnection) url.openConnection();   
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
			    conn.getInputStream();
			 } 
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "true";
    }

    @Override 
    protected void onSaveInstanceState(Bundle outState) {//保存
    	super.onSaveInstanceState(outState);
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {//重载
 	    super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// Only updates the static redirect URLs; the intent is not stored with setIntent and the
    	// page is not reloaded here, so getIntent still returns the launch intent.
    	yd_url=intent.getStringExtra("yd_url");
        xiaoxi_url=intent.getStringExtra("xiaoxi_url");
        if (yd_url!=null) {
        	web_url=yd_url;
		}else {
	        if (xiaoxi_url!=null) {
	        	web_url=xiaoxi_url;
			}
		}
        super.onNewIntent(intent);
    }
 
    @Override
    public void onResume() {//活动回到前台时执行
		super.onResume();
		// title_n is static as well, so another instance may have pointed it at its own view; both
		// are taken back for this page.
		mWebView = pageWebView;//别的页面打开过，静态控件要指回本页
		title_n = (TextView) findViewById(R.id.title);
    }
    
    @Override
    protected void onStart() {//该方法在活动由不可见变为可见时调用。
     	super.onStart();
     	// Shows the loading dialog unless the page already reached 100%; onPageFinished nulls
     	// loading, so a finished page comes back to the foreground without the dialog.
     	if (loading==null && pagejiazai!=100) {
     		Log.i("Loading_view", "-------mainshow-------onStart");
			loading=new Loading_view(this,R.style.CustomDialog);
			loading.show();
		}
     	Log.i("onStart", "----------onStart------------");
    }

    @Override
    public void onPause() {//活动失去焦点时执行
     	super.onPause();
    }

    @Override
    protected void onRestart() {//该方法在活动由停止状态重新启动时调用。
     	super.onRestart();
    }
     
    @Override
    protected void onStop() {//该方法在活动完全不见时执行。
     	super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     	if (keyCode == KeyEvent.KEYCODE_BACK) {
     		// With main_open 1, the hardware back key follows the back button's rules, except that
     		// a top-level page never shows the exit dialog here: for a guarded page it only clears
     		// history, otherwise it goes back when it can.
     		if (pyfc_Config.main_open==1) {
     			Log.i("onKeyDown", "-----------------1----------");
     			new Thread(new Runnable() { 
	        			public void run() {
	        				try {
	    			            URL url = new URL("http://app.portal.example/inc/weiliao_num_ajax.asp?loginType=1&loginname="+ pyfc_Config.user_name +"&loginpass="+pyfc_Config.user_pass+"&loginID="+pyfc_Config.user_id+"&DateTime="+xttime);
	    			            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
	    			            conn.setDoOutput(true);  
	    			            conn.connect();
	    			            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
	    			                //逐行读取响应内容
	    			                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
	    			                StringBuffer response = new StringBuffer();
	    			                String temp;
	    			                while ((temp = reader.readLine()) != null) {
	    			                	response.append(temp);
	    			                }
	    			                reader.close();
	    			                //将StringBuffer转化成String并且赋值给全局变量
	    			                pyfc_Config.weiliao_num=Integer.parseInt(response.toString());
	    			                Main.xiaoxi.setMessageNum(pyfc_Config.weiliao_num);
	    			            }
	    			            conn.disconnect();
	        				} catch (MalformedURLException e) {
	    			            e.printStackTrace();
	        				} catch (ProtocolException e) {
	    			            e.printStackTrace();
	    			        } catch (IOException | NumberFormatException e) {
	    			            e.printStackTrace();
	    			        }
	        			}
	    			}).start();
     			if (root_id==0) {
     				Log.i("onKeyDown", "-----------------2----------");
					if (mWebView.canGoBack()) {
						historylist =webviewHistory.getSize() >0 ? webviewHistory.getItemAtIndex(webviewHistory.getSize() -1).getUrl() : "";
						if (historylist.contains("manage/index.asp")||
								historylist.contains("company/index.asp")||
								historylist.contains("http://app.portal.example/users/login.asp")||
								historylist.contains("http://app.portal.example/xiaoqu/index.asp")) {
							Log.i("canGoBack", "----1-----");
						}else {
							Log.i("canGoBack", "----2-----");
							mWebView.goBack();
						}
					}else{
						//顶级页面_URL
						Log.i("onKeyDown", "-----------------3----------");
						pyfc_Config.activity_control.close(MainShow.this);
						if (webviewHistory.getSize() ==0 ) {
							mWebView.loadUrl("javascript:slideYincang()");
						}
					}
				}else{
					if (webviewHistory.getSize() >0) {
						historylist =webviewHistory.getItemAtIndex(webviewHistory.getSize() -1).getUrl();
						if (historylist.contains("manage/index.asp")||
								historylist.contains("company/index.asp")||
								historylist.contains("http://app.portal.example/users/login.asp")||
								historylist.contains("http://app.portal.example/xiaoqu/index.asp")) {
							mWebView.postDelayed(new Runnable(){
							    public void run() {
							    	mWebView.clearHistory();
							    }
							}, 1000);
			        	}else {
							if (mWebView.canGoBack()) {
								mWebView.goBack();
							}
						}
					}
				}
		        if (isTaskRoot()) {
		        	root_id=1;
				}
     		}else {
     			Log.i("onKeyDown", "-----------------2----------");
     			// With main_open not 1, the history snapshot is taken again after 100 ms and the
     			// activity closes only when that history is not empty.
     			new Handler().postDelayed(new Runnable(){
         		    @Override
         		    public void run() {
         		    	webviewHistory =mWebView.copyBackForwardList();
         		    	if (webviewHistory.getSize() >0) {
         		    		pyfc_Config.activity_control.close(MainShow.this);
						}
         		    }
         		 }, 100);
			}
            // Back is always consumed here, so the default finish of the activity never runs
            // through super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     	// Adds one menu item showing the installed version number.
     	menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "版本："+pyfc_Config.getVerhao(this)+"  家园在线版权所有");//设置版本号
     	return super.onCreateOptionsMenu(menu);
    }
    
    //跳转地址
    public void tiaozhuan_url(String tiaozhuan_url){
     	// Loads into the static mWebView, which is whichever MainShow page resumed last.
     	mWebView.loadUrl(tiaozhuan_url);
    }
    
    //显示照片上传
    public static void Zhaopian_url(String path){
     	// The path is placed inside a single-quoted string argument of the page's imgload
     	// function.
     	mWebView.loadUrl("javascript: imgload ('"+path+"')");//照片上传地址
    }

    //语音路径
    public static void sound_url(String path){
    }

    /**
     * Confirming ends the whole process through killProcess, not only this activity; cancel only
     * closes the dialog.
     */
    protected void dialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
	    builder.setTitle("提示");
	    builder.setMessage("确定要退出吗？");
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	     	@Override
	        public void onClick(DialogInterface dialog, int which) {
	     		dialog.dismiss();
	     		android.os.Process.killProcess(android.os.Process.myPid());
	        }
	    });
	    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	         	dialog.dismiss();
	        }
	    });
	    builder.show();
    }
    
    /**
     * Looks at the text after the first "?" (the whole URL if there is none), splits it on "&" and
     * returns the first part that contains name, with "name=" removed. For
     * "list.asp?x=1&target_id=blank_list" and "target_id" the result is "blank_list"; a key or
     * value that merely contains name also matches, and no match gives "".
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }
    
    /**
     * The pattern allows zero digits, so "" counts as numeric, "123" is true and "12a" is false.
     */
    public boolean isNumeric(String str){
    	Pattern pattern = Pattern.compile("[0-9]*"); 
    	Matcher isNum = pattern.matcher(str);
    	if( !isNum.matches() ){
    		return false; 
    	} 
    	return true; 
    }
    
    /**
     * The home URL shows mainFragment inside this activity and lights the home icon; target_id
     * mipush1 or mipush2 then opens a new MainShow on the subscription list or the chat list. Any
     * other URL is restored from webViewState or the saved bundle when either exists, and is
     * loaded fresh otherwise.
     */
    public void weblink(Bundle savedInstanceState,String urlstr) {
        if (urlstr.contains("http://app.portal.example/index.asp")) {
			if (fm_main == null) {
				fm_main = new mainFragment();
			}
			showFragment(fm_main,null);
			home_but.setImageDrawable(getResources().getDrawable(R.drawable.home_down));
			target_type = getValueByName(urlstr,"target_id");//跳转页面原生语法识别
	        if(target_type.contains("mipush1")){
	        	intent=new Intent(MainShow.this,MainShow.class);
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://app.portal.example/users/dingyue/list.asp?target_id=blank_list");
				intent.putExtra("bundle", bundle);
				startActivity(intent);
	        }
	        if(target_type.contains("mipush2")){
	        	intent=new Intent(MainShow.this,MainShow.class);
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://app.portal.example/users/ChatList.asp?target_id=blank_list");
				intent.putExtra("bundle", bundle);
				startActivity(intent);
	        }
		}else {
			if(webViewState!=null){
				Log.i("mWebView.loadUrl", "webViewState!= null");
				mWebView.restoreState(webViewState);
			}else{
		       if (savedInstanceState!= null){
					Log.i("mWebView.loadUrl", "savedInstanceState!= null");
		    	    mWebView.restoreState(savedInstanceState);
		       }else{
					Log.i("mWebView.loadUrl", "webViewState!= null  && savedInstanceState!= null");
					mWebView.loadUrl(urlstr);
		       }
			}
		}
    }
    
    public String fuc_chijianchuo(){
		// Whole seconds since the epoch; 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis()/1000);
    }
    
	class Html5WebViewClient extends Html5WebView.BaseWebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// A certificate error cancels the load, so the page stays blank instead of continuing.
			handler.cancel();    //证书错误时取消加载
		}
		
		@Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
       		// Any reported load error stops the load and shows the bundled 404 page from the
       		// assets.
       		view.stopLoading();
       		view.loadUrl("file:///android_asset/404.html");
        }  
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start resets the allowed photo count to 8; FTPhandler lowers it by one for
			// each finished upload.
			target_type=getValueByName(url, "target_id");//跳转页面原生语法识别
        	pyfc_Config.pic_up_num=8;
        	//----------------------超时功能------------start---------------------------------------
        	handler_cs = new Handler();
        	runnable_cs = new Runnable() {
	            public void run() {
	            	Log.d("Timeoutpagejiazai", ".....runnable_cs......"+pagejiazai);
	                // Ten seconds after a page starts, a load not yet at 100% ends the refresh
	                // animation and offers a dialog that reloads mUrl.
	                if (pagejiazai!=100) {
	                	Log.d("Timeoutpagejiazai", "..........."+pagejiazai);
	                	if (refreshLayout!=null) {
	                		refreshLayout.finishRefresh();
						}
	                	try {
			        		xxbuilder = new AlertDialog.Builder(MainShow.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
			        		xxbuilder.setTitle("提示");
			        		xxbuilder.setMessage("超时请点击刷新！");
			        		xxbuilder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
		                			dialog.dismiss();//关闭PW
		                			refreshLayout.finishRefresh();
		                			mWebView.loadUrl(mUrl);
		                		}
				            });
			        		xxbuilder.show();
	           		 	} catch (Throwable e) {
	           			e.printStackTrace();
		           	 	}
	                }
	            }
	        };
			// The check depends on the start URL, so no page of an instance opened on an iurl.asp
			// address is ever timed out.
			if (!mUrl.contains("iurl.asp")) {
				handler_cs.postDelayed(runnable_cs, 10000);
			}
			//----------------------超时功能------------end---------------------------------------
	        super.onPageStarted(view, url, favicon);
	    }
		
		@Override
     	public void onPageFinished(WebView view, String url) {
	        // Image loading is switched on again when the page finishes.
	        view.getSettings().setBlockNetworkImage(false);
	        Log.i("loading", "--------------onPageFinished-------------------");
	        if (loading!=null) {
		        Log.i("loading", "--------------onPageFinished-------------------");
	        	loading.dismiss();
		        // loading must be nulled after dismiss: the refresh listener, onStart and link
		        // loading create a new dialog only when it is null.
		        loading=null;//设置为null,如果不为null,else页面进入时，不会显示读条
	        }
        	super.onPageFinished(view, url);
     	}
     
	 	@SuppressLint("JavascriptInterface")
		@Override
     	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every intercepted link becomes pyfc_Config.WebUrl, the address the share actions
        	// send, and refreshes the history snapshot read by the back handlers.
        	fanhui_zt=1;
        	pyfc_Config.WebUrl=url;
    	   	Log.i("Config","MainShow_loadUrl:"+url);
        	webviewHistory =mWebView.copyBackForwardList();
        	int curSize=webviewHistory.getSize();
        	Log.i("webviewHistorylist", "-------------"+curSize);
        	for (int i = 0; i < curSize; i++) {  
        		 Log.i("webviewHistorylist", "-------------"+webviewHistory.getItemAtIndex(i).getUrl());
        	}
			 // Mail, map, phone, payment and messaging schemes, .apk links and links that
			 // isOtherSite accepts go to an external app in a new task, and the WebView does not
			 // load them.
			 if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel:") || url.endsWith(".apk") || isOtherSite(url)) {
		         Uri uri = Uri.parse(url);
		         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         startActivity(intent);
		         return true;
     		}else {
				target_type=getValueByName(url, "target_id");
				// close_main clears App's activity list and opens a new MainShow on the purchase
				// list page.
				if (target_type.contains("close_main")) {
					App.clearActivity();//关闭主页面
		         	intent=new Intent(MainShow.this,MainShow.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", "http://app.portal.example/personal/rengoulist.asp?target_id=blank_show");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					return true;
				}else if(target_type.contains("blank_list")){
		         	intent=new Intent(MainShow.this,MainShow.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					return true;
				}else if(target_type.contains("weiliao")){
					pyfc_Config.activity_control.closeAll();
					if (Main.instance.fm_second == null) {
						Main.instance.fm_second = new SecondFragment(web_url_weiliao);
					}
		     		Main.instance.showFragment(Main.instance.fm_second, Main.instance.fm_second);//第一次打开SecondFragment
		     		Main.instance.go_center_ico.setImageDrawable(getResources().getDrawable(R.drawable.center));
		     		Main.instance.go_weiliao_ico.setImageDrawable(getResources().getDrawable(R.drawable.weiliao_down));
		     		Main.instance.home_but.setImageDrawable(getResources().getDrawable(R.drawable.home));
		     		mWebView.loadUrl("javascript:slideYincang()");//调用js方法
					return true;
				}else if(target_type.contains("huiyuan")){
					pyfc_Config.activity_control.closeAll();
					if (Main.instance.fm_first == null) {
		     			Main.instance.fm_first = new FirstFragment();
					}
					Main.instance.showFragment(Main.instance.fm_first,Main.instance.fm_first);
					Main.instance.go_center_ico.setImageDrawable(getResources().getDrawable(R.drawable.center_down));
					Main.instance.go_weiliao_ico.setImageDrawable(getResources().getDrawable(R.drawable.weiliao));
					Main.instance.home_but.setImageDrawable(getResources().getDrawable(R.drawable.home));
					mWebView.loadUrl("javascript:slideYincang()");//调用js方法
					return true;
				}else{
					// Home links close all MainShow pages and return to Main's home fragment
					// instead of loading the page here.
					if (url.contains("http://app.portal.example/index.asp")) {
						pyfc_Config.activity_control.closeAll();
						if (Main.instance.fm_main == null) {
			     			Main.instance.fm_main = new mainFragment();
						}
						Main.instance.showFragment(Main.instance.fm_main,Main.instance.fm_main);
						mWebView.loadUrl("javascript:slideYincang()");//调用js方法
						Main.instance.go_center_ico.setImageDrawable(getResources().getDrawable(R.drawable.center));
						Main.instance.go_weiliao_ico.setImageDrawable(getResources().getDrawable(R.drawable.weiliao));
						Main.instance.home_but.setImageDrawable(getResources().getDrawable(R.drawable.home_down));
						return true;
					}else if(url.contains("http://app.portal.example/chat/?nameid=")){
						 Runnable ByGetrunnable= new Runnable() {
						     public void run() {
				                 try {
			                         URL url = new URL("http://app.portal.example/inc/weiliao_num_ajax.asp?loginType=1&loginname="+ pyfc_Config.user_name +"&loginpass="+pyfc_Config.user_pass+"&loginID="+pyfc_Config.user_id+"&DateTime="+xttime);
			        			 		  	HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			        			 		  	conn.setDoOutput(true);  
			        			 		  	conn.connect();
			   				            	if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
			   				            		//逐行读取响应内容
							                	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
							                	StringBuffer response = new StringBuffer();
							                	String temp;
							                	while ((temp = reader.readLine()) != null) {
							                		response.append(temp);
							                	}
							                	reader.close();
							                	//将StringBuffer转化成String并且赋值给全局变量
							                	pyfc_Config.weiliao_num=Integer.parseInt(response.toString());
							                	Main.xiaoxi.setMessageNum(pyfc_Config.weiliao_num);
			    			            }
			   				            conn.disconnect();
				                } catch (MalformedURLException e) {
					            	e.printStackTrace();
					            } catch (ProtocolException e) {
					            	e.printStackTrace();
					            } catch (IOException | NumberFormatException e) {
					            	e.printStackTrace();
					            }
				             }
			         	};
			         	new Thread(ByGetrunnable).start();
			         	return true;
					}else{
						// Ordinary links show the loading dialog when none is up and are loaded in
						// this view.
						if (loading==null) {
		         			Log.i("Loading_view", "-------Main-------shouldOverrideUrlLoading");
		         			loading=new Loading_view(MainShow.this,R.style.CustomDialog);
		         			loading.show();
						}
						view.loadUrl(url);
		         		return false;
					}
				}
		    }
        }
	}
	
	class Html5WebChromeClient extends Html5WebView.BaseWebChromeClient {
	 	@Override
	 	public void onReceivedTitle(WebView view, String title) {
	    	super.onReceivedTitle(view, title);
	    	// Titles containing "/" are ignored. With underscores, "A_B_C" shows A and sets
	    	// webTitle B and webAbout C, while "A_B" sets webTitle B and keeps the previous
	    	// webAbout; a title without underscores fills all three.
	    	if (!title.contains("/")) {
	    		if (title.contains("_")) {
	    			webTitle_arry=title.split("_");
		    		title_n.setText(webTitle_arry[0]);
		    		if (webTitle_arry.length>2) {
		    			webTitle=webTitle_arry[1];
		    			webAbout=webTitle_arry[2];
					}
		    		if (webTitle_arry.length>1) {
		    			webTitle=webTitle_arry[1];
					}
	    		}else {
	    			title_n.setText(title);
	    			webTitle=title;
	    			webAbout=title;
	    		}
			}
	 	}
	 	
	 	@Override
	    public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
	        // Every origin that asks is granted geolocation, and the grant is not remembered, so
	        // the prompt comes back on the next request.
	        callback.invoke(origin, true, false);
	        super.onGeolocationPermissionsShowPrompt(origin, callback);
	    }
	 	
		@Override
		public void onProgressChanged(WebView view, int newProgress) {//拦截进度
	  		super.onProgressChanged(view, newProgress);
	  		// Progress also becomes the loading dialog's text; at 100 the refresh ends and the
	  		// timeout posted by the latest page start is removed.
	  		pagejiazai=newProgress;
	  		if (loading!=null) {
		  		loading.dushu(newProgress+"");
	  		}
    		Log.i("newProgress", "-------"+newProgress+"----------"+view.getUrl());  
	  		if (newProgress==100) {
	  			refreshLayout.finishRefresh();
	  			handler_cs.removeCallbacks(runnable_cs);
			}
		}
		
		@Override  
		public void onCloseWindow(WebView window) {  
			super.onCloseWindow(window);
		} 
		
		@Override  
		public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {  
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	    }
		
	} 
   
	/**
	 * Methods called by page scripts through the login_jstojava name; they run on a WebView
	 * background thread, so UI work is posted to the main thread or done in finish.
	 */
	class JsObject{
		/**
		 * Marks the user as logged in, then after 100 ms reads the saved credentials. With none
		 * saved, the new values are stored and copied into pyfc_Config; otherwise the new values
		 * and a cookie string are stored, while pyfc_Config keeps the values just read. Finally
		 * every cookie of the login URL is cleared and set again on the portal host.
		 */
		@JavascriptInterface
		public void callOnJs_login(String source,String pwdEncoding,String id) {
        	pyfc_Config.login_zhuangtai=1;
        	pyfc_Config.web_url_center="http://app.portal.example/users/index.asp?md="+xttime;
			Thread thread = new Thread(){
		    public void run() {
		           try {
		                Thread.sleep(100);
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		          	//------------取值存储-----------开始------------------
					SharedPreferences settings = getSharedPreferences("loginSharedPreferences", Context.MODE_PRIVATE);
					pyfc_Config.user_name=settings.getString("user_name", "没有保存数据").toString();
					pyfc_Config.user_pass=settings.getString("user_pass","没有保存数据").toString();
					pyfc_Config.user_id=settings.getString("user_id","没有保存数据").toString();
		            pyfc_Config.user_cookie=settings.getString("user_cookie", "没有保存数据").toString();
		            if (pyfc_Config.user_name.equals("没有保存数据")) {
		              	SharedPreferences.Editor editor = getSharedPreferences("loginSharedPreferences", Context.MODE_PRIVATE).edit();
		               	editor.putString("user_name", source);
		               	editor.putString("user_pass", pwdEncoding);
		               	editor.putString("user_id", id);
		               	pyfc_Config.user_name=source;
		               	pyfc_Config.user_pass=pwdEncoding;
		               	pyfc_Config.user_id=id;
		            	editor.commit();
		        	}else {
		               	SharedPreferences.Editor editor = getSharedPreferences("loginSharedPreferences", Context.MODE_PRIVATE).edit();
		               	if (pyfc_Config.user_name==source) {
		               	 	editor.putString("user_name",pyfc_Config.user_name);
		               	}else{
		               	 	editor.putString("user_name",source);
		               	}
		               	if (pyfc_Config.user_pass==pwdEncoding) {
		                 	editor.putString("user_pass",pyfc_Config.user_pass);
		               	}else{
		                 	editor.putString("user_pass",pwdEncoding);
		               	}
		               	if (pyfc_Config.user_id==id) {
		                 	editor.putString("user_id",pyfc_Config.user_id);
		               	}else{
		                 	editor.putString("user_id",id);
		              	}
		              	editor.putString("user_cookie", "userinfo=loginID="+id+"&loginType=1&loginpass="+pwdEncoding+"&loginname="+source);
		              	editor.commit();
		        	}
					//------------取值存储-----------end-----------------
		            //----------------------同步配置-----------start-----------------------
			    	String url="http://app.portal.example/users/inc/login_u.asp?user_name="+ pyfc_Config.user_name +"&user_pass="+pyfc_Config.user_pass+"&mipushregid="+pyfc_Config.xiaomi_regid+"&DateTime="+xttime;
		       		cookieManager = CookieManager.getInstance();//访问CookieManager
		       		String CookieStr = cookieManager.getCookie(url);//获取该网址的Cookie字符串
		       		// A first login has no cookie yet, so null becomes an empty string before
		       		// splitting; spaces are removed so each part can be set on its own.
		       		CookieStr = CookieStr == null ? "" : CookieStr.replaceAll(" ","");//第一次登录还没有Cookie
		       		cookieManager.setAcceptCookie(true);//设置WebView是否支持保存Cookie
		       		cookieManager.removeAllCookie();//移除COOKIE
		       		cookieManager.removeSessionCookie();//移除SESSION中保存的COOKIE
		            String[] cookieParts = CookieStr.split(";");//将CookieStr以";"为分隔符拆分
		            for (String NewCookieStr : cookieParts) {//拆分成多个部分
		                cookieManager.setCookie("http://app.portal.example", NewCookieStr.trim());
		            }
		            // Below Lollipop cookies are written out through CookieSyncManager, and from
		            // Lollipop on through flush.
		            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		            	CookieSyncManager.getInstance().sync(); //设置COOKIE的同步
		            }else {
		            	CookieManager.getInstance().flush();//设置COOKIE的同步
		            }
		            //----------------------同步配置-----------end-----------------------
		        }
			};
        	thread.start();
		}
		
		@JavascriptInterface
		public void fzlist_onclick_GONE(String topbuju) {
			String topbuju_url="";
			String leibie="";
			if (topbuju.equals("fzlist1")) {
				topbuju_url="http://app.portal.example/fzlist_search.asp?act=1&target_id=blank_list&lailu=android";
				leibie="ershoufang";
			}
			if (topbuju.equals("fzlist3")) {
				topbuju_url="http://app.portal.example/fzlist_search.asp?act=3&target_id=blank_list&lailu=android";
				leibie="chuzu";
			}
			if (topbuju.equals("xflist")) {
				topbuju_url="http://app.portal.example/xinfang/index_search.asp?target_id=blank_list&lailu=android";
				leibie="xinfang";
			}
			if (topbuju.equals("xiaoqu")) {
				topbuju_url="http://app.portal.example/xiaoqu/index_search.asp?target_id=blank_list&lailu=android";
				leibie="xiaoqu";
			}
			intent=new Intent(MainShow.this,MainShow.class);
			Bundle bundle=new Bundle();
			bundle.putString("url", topbuju_url);
			bundle.putString("topbuju", "1");
			bundle.putString("topbuju_leibie", leibie);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
		
		//js调用
		@JavascriptInterface
		public void callOnJs_adr() {
			// After 100 ms, finish and a reload of the static mWebView are posted to its UI
			// thread; by then the static view may point at another page.
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {
					    Thread.sleep(100);
					} catch (InterruptedException e) {
					    e.printStackTrace();
					}
					mWebView.post(new Runnable(){
					    @Override
					    public void run() {
					    	finish();
						    mWebView.reload();//重新加载
					    }
					});
			    }
			};
			thread.start();
		}
				
		//js调用图片上传
		@JavascriptInterface
		public void callOnJs2() {
			// Opens the photo picker limited to the remaining upload count; its result returns to
			// onActivityResult with request code 0.
			Thread thread = new Thread(){
		        @Override
		        public void run() {
		            try {
		            	Thread.sleep(100);
		            } catch (InterruptedException e) {
		            	e.printStackTrace();
		            }
		            Intent intent = new Intent(MainShow.this, PhotoSelectorActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//不显示切换动画
		            intent.putExtra("limit", pyfc_Config.pic_up_num);
		            startActivityForResult(intent, 0);
		       }
		   };
		   thread.start();
	   }

		//语音权限判断
		@JavascriptInterface
		public void callOnJs_luyin_quanxian() {
			// Asks for microphone and storage access through EasyPermissions under request code 3
			// when any one of them is missing.
			String[] permissions=new String[]{
		        Manifest.permission.RECORD_AUDIO,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE,
		        Manifest.permission.READ_EXTERNAL_STORAGE};
		    if (!EasyPermissions.hasPermissions(MainShow.this,permissions)) {
		        //没有权限，申请权限。
		        EasyPermissions.requestPermissions(MainShow.this,
		        "申请摄麦克风", RC_RECORD_AUDIO,
		            permissions);
		    }
		}
		
	    //语音触控
	    @JavascriptInterface
	    public void callOnJs_luyin_down() {//lv
	    	// The popup takes half the screen in each direction, 540 × 960 on a 1080 × 1920
	    	// display; ltime is reset so a failed start does not show an old duration.
	    	runOnUiThread(new Runnable() {//JS接口在后台线程调用，弹窗和录音要在UI线程
	    		public void run() {
			    	ltime=0;
			    	try {
			    	 	Display display = getWindowManager().getDefaultDisplay();  
				        Point size = new Point();  
				        display.getSize(size);  
				        int width = size.x;  
				        int height = size.y;  
				        mPop.setWidth(width/2);
				        mPop.setHeight(height/2);
				        //在view窗口中垂直居中显示
				        mPop.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
						mAudioRecoderUtils.startRecord();
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
	    		}
	    	});
	    }
	    
	    //语音触控
	    @JavascriptInterface
	    public void callOnJs_luyin_up() {//lv
	    	// Stopping the recorder fires onStop with the file path, which starts the upload
	    	// thread.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
			    	try {
			    	    mPop.dismiss();
						mAudioRecoderUtils.stopRecord();
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
	    		}
	    	});
	    }
	    
		//js调用
		@JavascriptInterface
		public void callOnJs3(String imgurl) {
			// Finishes this page and passes the image URL to the first fragment's tx_imgload
			// through a post on the static WebView.
			finish();
			mWebView.post(new Runnable(){
			    @Override
			    public void run() {
			    	FirstFragment.mWebView.loadUrl("javascript: tx_imgload ('"+imgurl+"')");
			    }
			});
	    }
		
		//js调用微信登录
		@JavascriptInterface
		public void callOnJs_wx_login() {
			// Sends an authorization request with user-info scope to the WeChat SDK; the state
			// value comes back with the response.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "pyfc_wx_login";
			wxApi.sendReq(req);
		}
		
		//js调用
		@JavascriptInterface
		public void callOnJs_close() {
		    // Finishes the activity two seconds later on the timer's own thread, then cancels the
		    // timer so its thread ends.
		    final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					finish();
					timer.cancel();
				}
			};
			timer.schedule(task, 2000);
	    }
	}
	
	//显示隐藏等控制
	public void showFragment(Fragment current, Fragment hideFragment) {
		// Does nothing when current is already shown. Otherwise the shown fragment is hidden, and
		// then either current is shown or, when hideFragment is given, hideFragment is shown and
		// the top bar switches to the logo; in that case current serves only for the comparison.
		// Fragments are added to web_layout on first use, and commitAllowingStateLoss lets this
		// run even after the state was saved.
		if (pyfc_Config.currentFragment != current) {
			FragmentTransaction transaction = manager.beginTransaction();
	    	transaction.hide(pyfc_Config.currentFragment);
            if (hideFragment == null) {
            	pyfc_Config.currentFragment = current;
                if (!current.isAdded()) {
                    transaction.add(R.id.web_layout, current).show(current).commitAllowingStateLoss();
                } else {
                    transaction.show(current).commitAllowingStateLoss();
                }
             }else {
             	logo_top.setVisibility(View.VISIBLE);
             	fanhui_but.setVisibility(View.GONE);
             	title_n.setVisibility(View.GONE);
             	pyfc_Config.currentFragment = hideFragment;
             	if (!hideFragment.isAdded()) {
                    transaction.add(R.id.web_layout, hideFragment).show(hideFragment).commitAllowingStateLoss();
                 } else {
                    transaction.show(hideFragment).commitAllowingStateLoss();
                 }
             }
         }
	}
	
	/**
	 * 获取URL
	 */
	public void getParameter() {
		// With a bundle the URL and top-bar mode come from it; without one the home index with the
		// temporary user id is used. A missing or empty url also falls back to the bare home
		// index.
		Intent intent = getIntent();
		Bundle bundle=intent.getBundleExtra("bundle");//获取传递信息	
		if(bundle!= null){
			topbuju=bundle.getString("topbuju");
			mUrl=bundle.getString("url");
			topbuju_leibie=bundle.getString("topbuju_leibie");
		}else{
			mUrl = "http://app.portal.example/index.asp?uid=" + pyfc_Config.user_temp_id;
		}

		if (TextUtils.isEmpty(mUrl)) {
			mUrl = "http://app.portal.example/index.asp" ;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xiaohui=0;
		System.out.println("MAIN_2149_界面被销毁了");
		// The location client must be stopped and destroyed here, since updates were never stopped
		// anywhere else.
		locationClient.stopLocation();//停止定位
		locationClient.onDestroy();
		if (loading!=null) {
        	loading.dismiss();
	        loading=null;
		}
		// No timeout was posted for iurl.asp start pages; the catch also covers handler_cs still
		// being null when no page ever started.
		try {
			if (!mUrl.contains("iurl.asp")) {
				handler_cs.removeCallbacks(runnable_cs);
			}
		} catch (Exception e) {
			System.out.println("Error :" + e.getMessage());
		}
	}
	
	//拼接请求头
	private String getReqeustHeader(HttpURLConnection conn) {
		// Builds one "key:value" line per request property, in the order the connection returns
		// them.
		Iterator<String> keys = conn.getRequestProperties().keySet().iterator();
		StringBuilder header = new StringBuilder();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = conn.getRequestProperty(key);
			header.append(key);
			header.append(":");
			header.append(value);
			header.append("\n");
		}
		return header.toString();
	}
	
	/**
	 * Share actions read the last intercepted URL and the parts of the page title that
	 * Html5WebChromeClient stored.
	 */
	private ShareDiaog.ShareClickListener shareClickListener = new ShareDiaog.ShareClickListener() {
		@Override
		public void shareWechat() {
			// Sends a web page card to a WeChat chat with webTitle as title and webAbout as
			// description; the current time is the transaction id.
			Log.d("shareWechat", " =---------------111111111111 "+pyfc_Config.WebUrl+"========="+webTitle);
        	WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = pyfc_Config.WebUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webTitle;   //标题
			msg.description = webAbout;  //描述
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);//ic_launcher为图片的id
			msg.setThumbImage(thumb);
			//SendMessageToWX.Req.WXSceneSession : 表示发送给微信好友
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}

		@Override
		public void sharePyq() {
			// The timeline card uses webAbout for both title and description.
			Log.d("sharePyq", " =---------------111111111111 "+pyfc_Config.WebUrl+"----------------"+webAbout);
        	WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = pyfc_Config.WebUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webAbout;   //标题
			msg.description = webAbout;  //描述
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);//ic_launcher为图片的id
			msg.setThumbImage(thumb);
			//SendMessageToWX.Req.WXSceneTimeline : 表示发送到微信朋友圈
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
		@Override
		public void ll_share_weibo() {
		}

		@Override
		public void shareQQ() {
			// Shares only when a QQ package is installed; otherwise a toast asks the user to
			// install it.
			if (isQQClientAvailable(MainShow.this)) {
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", webTitle);//标题
				params.putString("summary",webAbout);///内容
	            params.putString("targetUrl",pyfc_Config.WebUrl);//点击跳转地址
	            params.putString("imageUrl","http://app.jobs.example/logo_fx.png");//显示图片
	            params.putString("appName","英才在线");//应用名称
	            params.putString("cflag","其它附加功能");
	            mTencent.shareToQQ(MainShow.this, params, new BaseUIListener(MainShow.this));
			} else {
				Toast.makeText(MainShow.this, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private MediaPlayer player;
	
	//分享用户软件判断
	public static boolean isQQClientAvailable(Context context) {
		// Scans every installed package for the two QQ package names, ignoring case; the first
		// match returns true.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				Log.d("isQQClientAvailable", "pn = "+pn);
				if(pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")){
					return true;
				}
			}
		}
		return false;
	}
	//------------------------后台下载APK-----------开始--------------------
	private int newVerCode = 0;
	private int vercode;
	/**
	 * Starts the update service only when the server version in arg1 is greater than the local one
	 * in arg2; for server 12 and local 10 it starts.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(msg.arg1>msg.arg2) {//检查新版本
				Intent intent = new Intent(MainShow.this, UpdataService.class);
		    	MainShow.this.startService(intent);
			}
		    return false;
		 }
     });
	
	Runnable runnable = new Runnable() {
	    public void run() {
		    try {
		        // After 3 seconds the first element of the version JSON array gives the server
		        // version code and APK name. Any failure, or a version code of 0, leaves both args
		        // at 0, and 0 > 0 starts nothing.
		        Thread.sleep(3000);
		        Message msg = handler.obtainMessage();
		        try {
				    String result=NetworkTool.getContent("http://m.portal.example/app/ver.json");
		            if (result!=null) {
		        		JSONArray arr = new JSONArray(result); 
				        if (arr.length() > 0) {
							JSONObject obj = arr.getJSONObject(0);
							newVerCode = Integer.parseInt(obj.getString("verCode"));
							pyfc_Config.UPDATE_APKNAME=obj.getString("apkname");
							if (newVerCode != 0) {
								vercode = pyfc_Config.getVerCode(MainShow.this);
								msg.arg1 = newVerCode;//服务器版本
								msg.arg2 = vercode;//本机版本
							}
				        }
				    }
		        } catch (Exception e) {
		        	
		        }
		        handler.sendMessage(msg);
		     } catch (InterruptedException e) {
		        e.printStackTrace();
		     }
		}
	};
	//------------------------后台下载APK-----------结束--------------------
	//------------------------图片上传-----------开始--------------------
	Handler FTPhandler = new Handler(new Handler.Callback(){
	public boolean handleMessage(Message msg) {
			// Builds "/year-month/day/name.jpg" for the page's imgload; the month is not
			// zero-padded, so March gives "-3".
			if(msg.arg1 == 100){
				String Nnid=msg.getData().getString("picname");//图片名称
				String Nyear= msg.getData().getString("Nyear");//年
				String Nmonth= msg.getData().getString("Nmonth");//x月
				String Nday= msg.getData().getString("Nday");//N日
				Zhaopian_url("/"+Nyear+"-"+Nmonth+"/"+Nday+"/"+Nnid+".jpg");
				pyfc_Config.pic_up_num=pyfc_Config.pic_up_num-1;//剩余可上传数
			 }
		      return false;
		    }
     });
	//FTP
	Runnable FTPrunnable = new Runnable() {
		public void run() {
			try {
				// 子线程休眠 
				Thread.sleep(500);
				// The name is the current time as yyyyMMddhhmmss (12-hour clock) plus three random
				// digits from 100 to 999 plus "A", since random × 900 + 100 falls in [100, 1000).
				int Nyear = datetime.get(Calendar.YEAR);
				int Nmonth = datetime.get(Calendar.MONTH) + 1;
				int Nday = datetime.get(Calendar.DAY_OF_MONTH);
				String randomDigits=Integer.toString((int) (Math.random() * 900 ) + 100); 
	 			Date now=new Date();
	 			DateFormat dateFormat=new SimpleDateFormat("yyyyMMddhhmmss");
	 			String  nipicname= dateFormat.format(now)+randomDigits+"A";
				// 向Handler 发送信息 
				Message msg = FTPhandler.obtainMessage();
				// The photo path arrives as the thread name set in onActivityResult. The success
				// message is sent once uploadFile returns, and its outcome is not checked.
				String oldName = Thread.currentThread().getName();
				Imgupload txup=new Imgupload();
				txup.uploadFile(oldName,nipicname);
				msg.arg1 = 100;
				Bundle bundle = new Bundle();
				bundle.putString("picname", nipicname);//ID
				bundle.putString("Nyear", Nyear+"");//年
				bundle.putString("Nmonth", Nmonth+"");//月
				bundle.putString("Nday", Nday+"");//日
				msg.setData(bundle);
				FTPhandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	//------------------------图片上传-----------结束--------------------
	//------------------------远程录音-----------开始--------------------
	Handler lyhandler = new Handler(new Handler.Callback(){
	public boolean handleMessage(Message msg) {
			// Sound paths have no day folder, "/year-month/name.mp3"; soundload also receives the
			// duration formatted from ltime.
			if(msg.arg1 == 100){
				String Nnid=msg.getData().getString("picname");//文件名称
				String Nyear= msg.getData().getString("Nyear");//年
				String Nmonth= msg.getData().getString("Nmonth");//x月
				String Nday= msg.getData().getString("Nday");//N日
				sound_url("/"+Nyear+"-"+Nmonth+"/"+Nnid+".mp3");
				MainShow.mWebView.loadUrl("javascript: soundload ('/"+Nyear+"-"+Nmonth+"/"+Nnid+".mp3','"+TimeUtils.getDateCoverString(ltime)+"')");//语音上传地址+s
			 }
		      return false;
		    }
     });
	//FTP
	Runnable lyrunnable = new Runnable() {
		public void run() {
			try {
				// 子线程休眠 
				Thread.sleep(500);
				int Nyear = datetime.get(Calendar.YEAR);
				int Nmonth = datetime.get(Calendar.MONTH) + 1;
				int Nday = datetime.get(Calendar.DAY_OF_MONTH);
				String randomDigits=Integer.toString((int) (Math.random() * 900 ) + 100); 
	 			Date now=new Date();
	 			DateFormat dateFormat=new SimpleDateFormat("yyyyMMddhhmmss");
	 			String  nipicname= dateFormat.format(now)+randomDigits+"A";
				// 向Handler 发送信息 
				Message msg = lyhandler.obtainMessage();
				// The recording path comes from the thread name set in the recorder's onStop.
				String Path = Thread.currentThread().getName();
				AudioRecoderupload txup=new AudioRecoderupload();
				txup.uploadFile(Path,nipicname);
				msg.arg1 = 100;
				Bundle bundle = new Bundle();
				bundle.putString("picname", nipicname);//ID
				bundle.putString("Nyear", Nyear+"");//年
				bundle.putString("Nmonth", Nmonth+"");//月
				bundle.putString("Nday", Nday+"");//日
				msg.setData(bundle);
				lyhandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
    //------------------------远程录音-----------结束---------------------
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result code 2 only logs the nurl extra.
    	if (resultCode==2) {
    		Log.d("onActivityResult"," = "+data.getStringExtra("nurl"));
    	}
		// Each picked photo path is uploaded on its own thread named after the path, so several
		// uploads may finish in any order, each calling imgload when done.
		if (requestCode==0 && data!=null) {
	    	List<String> list = (List<String>) data.getExtras().getSerializable("photos");
	    	Log.d("piclist-------------",ListToString(list));
	    	mWebView.loadUrl("javascript: showlayer ('图片正在上传中...')");//上传地址+s
	    	//上传地址
		    for (int i = 0; i < list.size(); i++) {
		    	Thread thread = new Thread(FTPrunnable);
                thread.setName(list.get(i));//设置图片路径
                thread.start();
		    }
		} 
    }
    
    /**
     * Joins items with "#" after each, skipping null ones, recursing into nested lists and putting
     * "L" in front of every level. ["a", ["b","c"]] gives "La#Lb#c##"; null or empty gives "L".
     */
    public static String ListToString(List<?> list) { 
    	StringBuffer sb = new StringBuffer(); 
    	if (list!=null && list.size() > 0) { 
    		for (int i = 0; i < list.size(); i++) { 
    			if (list.get(i) == null || list.get(i) == "") { 
    				continue;  
    			}
    			// 如果值是list类型则调用自己　　
    			if (list.get(i) instanceof List) { 
    				sb.append(ListToString((List<?>) list.get(i))); 
    				sb.append("#");
    			}else { 
    				sb.append((list.get(i))); 
    				sb.append("#");
    			}
    		} 
    	}
    	return "L"+sb.toString(); 
   	}
    
    //******************************微信支付**********************************************
    
    public static String WXParamGenerate(String body, String outTradeNo, String totalFee, String extra, String nonceStr, String notify) {
        // notify fills spbill_create_ip, while notify_url is fixed. The signature is computed
        // before "sign" is put in the map, so it covers every other field, and HashMap order
        // decides the element order of the XML.
        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WX_APP_ID");
        map.put("body", body);
        map.put("mch_id", "YOUR_MCH_ID");
        map.put("nonce_str", nonceStr);
        map.put("notify_url", "http://app.portal.example/weixin_pay/notify.asp");
        map.put("out_trade_no", outTradeNo);
        map.put("spbill_create_ip", notify);
        map.put("total_fee", "" + totalFee);
        map.put("trade_type", "APP");
        map.put("sign", GetSign(map));
        return GetMapToXML(map);
    }
    
    /**
     * 生成随机数算法的实现
     *
     * @return
     */
    public static String NonceStr() {
            // Base64 of a random number and the current date text, cut to 32 characters; the input
            // always runs past 24 bytes, so the encoding is longer than 32.
            return Base64.encodeToString((Math.random() + "::" + new Date().toString()).getBytes(), Base64.DEFAULT).substring(0, 32);
    }
    
    /**
     * 生成XML
     *
     * @param paramMap
     * @return
     */
    public static String GetMapToXML(Map<String, String> paramMap) {
        // Wraps each entry in an element named by its key inside one xml element, with values
        // written as they are.
        StringBuffer sb = new StringBuffer();
        sb.append("<xml>");
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            sb.append("<" + entry.getKey() + ">");
            sb.append(entry.getValue());
            sb.append("</" + entry.getKey() + ">");
        }
        sb.append("</xml>");
        return sb.toString();
    }
    
    public static String GetSign(Map<String, String> paramMap) {
       // MD5 of the sorted "key=value" string plus "&key=" and the API key, in upper case; {b=2,
       // a=1} signs "a=1&b=2&key=…".
       return MD5Util.MD5(formatUrlMap(paramMap, false, false) + "&key=" + "YOUR_API_KEY").toUpperCase();//设置api密钥
    }
    
    /**
     * Sorts entries by key, skips blank keys, URL-encodes values and lowercases keys when asked,
     * joins them with "&" and drops the last "&". An empty map gives "", and any exception, such
     * as a null key in the sort, gives null.
     */
    public static String formatUrlMap(Map<String, String> paramMap, boolean urlEncode, boolean keyToLower) {
        String buff = "";
        try {
	    	List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
	    		paramMap.entrySet());
	    	// 对所有传入参数按照字段名从小到大排序 
	    	Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
	    		@Override
	    		public int compare(Map.Entry<String, String> o1,Map.Entry<String, String> o2) {
	    			return o1.getKey().compareTo(o2.getKey());
	    		}
	    	});
	        StringBuilder buf = new StringBuilder();
	        for (Map.Entry<String, String> item : infoIds) {
	            if (StringUtils.isNotBlank(item.getKey())) {
	                String key = item.getKey();
	                String val = item.getValue();
	                if (urlEncode) {
	                    val = URLEncoder.encode(val, "utf-8");
	                }
	                if (keyToLower) {
	                	buf.append(key.toLowerCase() + "=" + val);
	                }else{
	                    buf.append(key + "=" + val);
	                }
	                buf.append("&");
	            }
	        }
	        buff = buf.toString();
	        if (!buff.isEmpty()) {
	        	buff = buff.substring(0, buff.length() - 1);
	        }
        } catch (Exception e) {
        	return null;
        }
        return buff;
    }
    
    
    public static Map<String, String> doXMLParse(String strxml) throws Exception {
    	// Forces the declared encoding to UTF-8 so it matches the bytes produced below.
    	strxml = strxml.replaceFirst("encoding=\".*\"", "encoding=\"UTF-8\"");
    	if (null == strxml || "".equals(strxml)) {
    		return null;
    	}
    	Map<String, String> m = new HashMap<String, String>();
    	InputStream in = new ByteArrayInputStream(strxml.getBytes("UTF-8"));
    	SAXBuilder builder = new SAXBuilder();
    	//不加载外部实体
    	builder.setEntityResolver(new EntityResolver() {
    		@Override
    		public InputSource resolveEntity(String publicId, String systemId) {
    			return new InputSource(new StringReader(""));
    		}
    	});
    	Document doc = builder.build(in);
    	Element root = doc.getRootElement();
    	List list = root.getChildren();
    	Iterator it = list.iterator();
    	// Each child of the root becomes one map entry: its normalized text, or its nested
    	// elements written back as XML; a repeated name keeps the last value.
    	while (it.hasNext()) {
    		Element e = (Element) it.next();
    		String k = e.getName();
    		String v = "";
    		List children = e.getChildren();
    		if (children.isEmpty()) {
    			v = e.getTextNormalize();
    		} else {
    			v = getChildrenText(children);
    		}
    		m.put(k, v);

    	}
	    //关闭流
	    in.close();
	    return m;
    }
    
    /**
     * Writes each element as "<name>", then its nested children, then its own normalized text,
     * then "</name>"; a b element holding x gives "<b>x</b>".
     */
    public static String getChildrenText(List children) {
        StringBuffer sb = new StringBuffer();
        if (!children.isEmpty()) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
               Element e = (Element) it.next();
               String name = e.getName();
               String value = e.getTextNormalize();
               List list = e.getChildren();
               sb.append("<" + name + ">");
               if (!list.isEmpty()) {
                   sb.append(getChildrenText(list));
               }
               sb.append(value);
               sb.append("</" + name + ">");
            }
        }
       return sb.toString();
    }
    
    /**
     * The output, when not null, is sent as a UTF-8 form body. Response lines are joined without
     * line breaks, and any exception is printed and gives null.
     */
    public static String httpsRequest(String requestUrl, String requestMethod,String output) {
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setRequestMethod(requestMethod);
            httpUrlConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            if (null!= output) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                outputStream.write(output.getBytes("UTF-8"));
                outputStream.close();
            }
            //得到请求的输入流并读取
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();
            return stringBuffer.toString();
        } catch (ConnectException ce) {
        	System.out.println("连接超时：{}" + ce);
        } catch (Exception e) {
        	System.out.println("https请求异常：{}" + e);
        }
        return null;
    }
    //*************************UI线程修改--start-----*********************
    public static void URl_load(){
    	// The post runs on the UI thread of the static mWebView, so it may be called from any
    	// thread; the load goes to the first fragment's WebView.
    	mWebView.post(new Runnable(){
		    @Override
		    public void run() {
		    	FirstFragment.mWebView.loadUrl("http://app.portal.example/users/index.asp");
		    }
		});
    }
    //*************************UI线程修改--end-----******************
    
    /**
     * 尝试修复屏幕方向
     */
    private boolean fixOrientation() {
		// Sets the activity's private ActivityInfo to an unspecified orientation through
		// reflection; any failure is printed and gives false.
		try {
		    Field field = Activity.class.getDeclaredField("mActivityInfo");
		    field.setAccessible(true);
		    ActivityInfo o = (ActivityInfo) field.get(this);
		    o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		    field.setAccessible(false);
		    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
        return false;
    }
    /**
     * 判断是否是透明主题
     */
    private boolean isTranslucentOrFloating(){
        // Reads the internal Window styleable attributes and calls ActivityInfo's hidden check
        // through reflection; any failure yields false, which skips the orientation reset.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
    
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px (像素)the device's pixel density.
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 40 dp at density 2.75 gives
		// 110.5, so 110.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, int pxValue) {
		// The reverse conversion with the same rounding: 110 px at density 2.75 gives 40.5, so 40.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
