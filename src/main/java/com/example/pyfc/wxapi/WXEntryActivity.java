/*
 * Receives WeChat SDK callbacks and, after a successful authorization, turns the returned code
 * into a login on the site. onCreate builds a WebView with two JavaScript bridges and hands the
 * launching intent to the WeChat API, which calls back onReq or onResp; onNewIntent does the same
 * for later intents. A successful SendAuth response starts a worker thread that exchanges the code
 * for a token, fetches the profile, asks the site whether the unionid is known, and then either
 * logs in through callOnJs_wxlogin_nei or loads the registration page. Both login paths write
 * credentials into SharedPreferences and the static fields of pyfc_Config, rebuild WebView
 * cookies, close this activity and ask Main to reload.
 */
package com.example.pyfc.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.pyfc.Html5WebView;
import com.example.pyfc.MJavascriptInterface;
import com.example.pyfc.Main;
import com.example.pyfc.R;
import com.example.pyfc.pyfc_Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent can route incoming WeChat requests to
 * onReq and responses to onResp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	
	/**
	 * Created in onCreate; onNewIntent uses it without a null check, so it relies on onCreate
	 * having run first.
	 */
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Button gotoBtn, regBtn, launchBtn, checkBtn ,scanBtn;
	// WebView
	public static Html5WebView mWebView;
	private FrameLayout mLayout;
	
	  /**
	   * The authorization code and the profile fields below are written by the worker thread in
	   * onResp and read by Runnables posted to the UI thread.
	   */
	  public String code;
      /**
       * Holds the URL-encoded nickname, so it can be appended to a query string as it is.
       */
      public String wx_nickname;
      public String wx_headimgurl;
      public String wx_unionid;
      /**
       * Static timestamp set by callOnJs_wxlogin_nei and sent as the DateTime parameter;
       * callOnJs_wxlogin does not set it, so that path uses the last stored value, or null if none
       * was stored.
       */
      public static  Long xttime;
      /**
       * Reassigned to CookieManager.getInstance() by each login thread before use.
       */
      public CookieManager cookieManager;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web); // 打开主WEBVIEW

		mLayout = (FrameLayout) this.findViewById(R.id.web_layout);

		// 构建Webview的各种属性
		LinearLayout.LayoutParams FParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The WebView is built in code and added to web_layout, filling it, rather than being
		// declared in the layout file.
		mWebView = new Html5WebView(this);
		mWebView.setLayoutParams(FParams);// 设置主view的wrap充满
		mLayout.addView(mWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);// 是否可以执行JS脚本
		mWebView.getSettings().setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
		// Page scripts reach JsObject.callOnJs_wxlogin under the name wxlogin_jstojava, and
		// MJavascriptInterface under imagelistener.
		mWebView.addJavascriptInterface(new JsObject(), "wxlogin_jstojava");
		mWebView.addJavascriptInterface(new MJavascriptInterface(this),
				"imagelistener");

		mWebView.setWebChromeClient(new Html5WebChromeClient());// 设置WebChromeClient
		mWebView.setWebViewClient(new Html5WebViewClient());// 设置WebViewClient
		
		
		// Must exist before the handleIntent calls here and in onNewIntent.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		
		try {
          // Exceptions from parsing the intent are only printed, so the activity stays open with
          // its WebView.
          api.handleIntent(getIntent(), this);
      } catch (Exception e) {
          e.printStackTrace();
      }

		
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this one rather than the
		// intent that first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Only ShowMessageFromWX requests are acted on; any other request type is ignored.
		if (baseReq instanceof ShowMessageFromWX.Req) {
			goToShowMsg((ShowMessageFromWX.Req) baseReq);
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.i("baseresp.getType = ", "："+baseResp.getType());
		// Holds a string resource id picked by errCode; it is only logged and never shown to the
		// user.
		int result = 0;

		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			 result = R.string.errcode_success;
             // Only a SendAuth response starts the login chain; other successful responses just
             // set result.
             if (baseResp instanceof SendAuth.Resp)
			{
    			 code = ((SendAuth.Resp) baseResp).code;
					Log.i("callOnJs_data_res_1", "："+code);
					// The blocking HTTP calls run on this new thread, and every WebView change is
					// posted back to the UI thread; the 100 ms sleep only delays the start.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Step one exchanges the authorization code for access_token, openid
							// and unionid; httpsRequest returns null on any failure, so the check
							// below then ends the chain.
							String data_res = httpsRequest("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code","GET", "");
							if(data_res != null && !data_res.isEmpty()){
							        Log.i("callOnJs_data_msg_2", "："+data_res.length());
									try {
										final JSONObject json_a = new JSONObject(data_res);
										 // getString throws JSONException when a key is missing,
										 // for example in an error reply; the outer catch takes it
										 // and none of the later steps run.
										 wx_unionid = json_a.getString("unionid");
										Log.i("access_token_o", "：unionid:"+json_a.getString("unionid"));
										 // Step two fetches the user profile with the access_token
										 // and openid from step one.
										 String data_res_user = httpsRequest("https://api.weixin.qq.com/sns/userinfo?access_token="+json_a.getString("access_token")+"&openid="+json_a.getString("openid"),"GET", "");
										    Log.i("callOnJs_data_res_3", "："+data_res_user);
											try {
											    final JSONObject json = new JSONObject(data_res_user);
											    // Both fields are URL-encoded as UTF-8 so they can
											    // go straight into the registration URL; for
											    // example, a space becomes "+".
											    wx_nickname = URLEncoder.encode(json.getString("nickname"),"UTF-8");
											    wx_headimgurl = URLEncoder.encode(json.getString("headimgurl"),"UTF-8");
												    
											   // Step three asks the site whether this unionid is
											   // registered; the current-millis DateTime parameter
											   // makes every URL distinct. A reply of "1" means a
											   // known user, "2" an unknown one, and "0" or null
											   // stops here.
											   String loginurl = "http://app.housing.example/wx_login_yz.asp"+"?DateTime="+System.currentTimeMillis()+"&unionid="+json_a.getString("unionid");
											    	Log.i("data_res_wx_url", "："+loginurl);
											   String msg_data = httpsRequest(loginurl,"GET", "");
											   Log.i("callOnJs_data_msg_wx", "："+msg_data);
											     // The null test comes first so that the equals calls
											     // in the later branches never run on null.
											     if(msg_data == null || msg_data.equals("0")){
											    	 Log.i("data_msg_wx_jieguo", "："+"数据不正确");
											     }else if(msg_data.equals("1")){
											    	 Log.i("data_msg_wx_jieguo", "："+"用户存在");
												      // Main's WebView shows the login page; posting is
												      // needed because WebView calls must be made on the
												      // UI thread, not this worker.
												      Main.mWebView.post(new Runnable() {
														public void run() {
														    Main.mWebView.loadUrl("http://app.housing.example/users/login_wx.asp"+"?action=login_wx&unionid="+wx_unionid);
												           }
												        });  
												      // The same login URL is fetched again here and its
												      // reply read as pipe-separated fields; for example
												      // "1|u|p|7" splits into four parts with "1" first,
												      // giving callOnJs_wxlogin_nei("u", "p", "7"). A
												      // reply with fewer than four fields or a different
												      // first field is ignored.
												      msg_data = httpsRequest("http://app.housing.example/users/login_wx.asp"+"?action=login_wx&unionid="+wx_unionid,"GET", "");
												 	 	   String[] data =  msg_data == null ? new String[0] : msg_data.split("\\|");
													 	   if(data.length > 3 && data[0].equals("1")){
															    // Runs on this worker thread, so the finish and
															    // Main.URl_load calls inside it are made from here.
															    callOnJs_wxlogin_nei(data[1],data[2],data[3]);
															 }
												     }else if(msg_data.equals("2")){
												    	 Log.i("data_msg_wx_jieguo", "："+"用户不存在");
												    	 // For an unknown user this activity's own WebView
												    	 // opens the registration page, carrying the unionid
												    	 // and the encoded nickname and avatar.
												    	 mWebView.post(new Runnable() {
															public void run() {
																mWebView.loadUrl("http://app.housing.example/users/reg.asp"+"?unionid="+wx_unionid+"&nickname="+wx_nickname+"&headimgurl="+wx_headimgurl);
															}
												        });   
												   	 }
											   
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
								    
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Logs 0 when the token request failed.
							Log.i("callOnJs_data_res", "："+(data_res == null ? 0 : data_res.length()));
						}
					}.start();

            }
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_unsupported;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Log.i("send_result", "："+result);
	
	}
	
	
	/**
	 * Builds a three-line text from the message description, extInfo and filePath and passes it
	 * with the title and thumbnail to ShowFromWXActivity, then closes this activity. The cast
	 * assumes a WXAppExtendObject; any other media type throws ClassCastException.
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);


		
		Intent intent = new Intent(this, ShowFromWXActivity.class);
		intent.putExtra("showmsg_title", wxMsg.title);
		intent.putExtra("showmsg_message", msg.toString());
		intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
		startActivity(intent);
		finish();
	}
   
	/**
	 * Sends one request and returns the response body, or null after any exception, including the
	 * IOException that getInputStream throws for HTTP error statuses. A non-null output, even the
	 * empty string every caller here passes, makes it open the output stream and write those UTF-8
	 * bytes.
	 */
	public static String httpsRequest(String requestUrl, String requestMethod, String output) {
        StringBuffer buffer = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            //设置请求方式（GET/POST）

            conn.setRequestMethod(requestMethod);
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            //当outputStr不为null时向输出流写数据
            if (null != output) {
                OutputStream outputStream = conn.getOutputStream();
               //注意编码格式
                outputStream.write(output.getBytes("UTF-8"));
                outputStream.close();
            }
            // 从输入流读取返回内容
            InputStream inputStream = conn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = null;
            buffer = new StringBuffer();
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            // 释放资源
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            conn.disconnect();
            return buffer.toString();
        }catch (ConnectException ce) {
            System.out.println("连接超时：{}" + ce);
        }catch (Exception e) {
            System.out.println("https请求异常：{}" + e);
        }
        // Reached only after one of the exceptions above.
        return null;
    }	
	
	
	// APP内部登录
	public void callOnJs_wxlogin_nei(final String user_u_name,
			final String user_u_pass, final String user_u_id) {
		// Marks the user as logged in and sets the center URL and timestamp on the calling thread;
		// a worker thread then merges the credentials into SharedPreferences and rebuilds cookies,
		// while finish and Main.URl_load run right away without waiting for it.
		pyfc_Config.login_zhuangtai = 1; // 登录状态1：已登录
		Log.i("wxlogin_zhuangtai_nei", "---------"
				+ pyfc_Config.login_zhuangtai + "----------");
		pyfc_Config.web_url_center = "http://app.housing.example/users/index.asp";
		// This timestamp becomes the DateTime parameter of the chat-count and login_u URLs below.
		xttime = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each read falls back to "没有保存数据" when the key is absent; that default is how a
				// first login is recognised below.
				SharedPreferences my_wx_userdata = getSharedPreferences(
						"loginSharedPreferences", Context.MODE_PRIVATE);
				pyfc_Config.user_name = my_wx_userdata.getString("user_name",
						"没有保存数据");
				pyfc_Config.user_name = pyfc_Config.user_name.toString();// 获取用户登录名
				pyfc_Config.user_pass = my_wx_userdata.getString("user_pass",
						"没有保存数据");
				pyfc_Config.user_pass = pyfc_Config.user_pass.toString();// 获取用户登录密码
				pyfc_Config.user_id = my_wx_userdata.getString("user_id",
						"没有保存数据");
				pyfc_Config.user_id = pyfc_Config.user_id.toString();// 获取用户登录ID
				pyfc_Config.user_cookie = my_wx_userdata.getString(
						"user_cookie", "没有保存数据");
				pyfc_Config.user_cookie = pyfc_Config.user_cookie.toString();// 获取用户登录cookie

				// First login: store the passed credentials, copy them into pyfc_Config and fetch
				// the unread chat count; user_cookie is not written on this path.
				if (pyfc_Config.user_name.equals("没有保存数据")) {
					SharedPreferences.Editor mLoginUserData = getSharedPreferences(
							"loginSharedPreferences", Context.MODE_PRIVATE)
							.edit();

					mLoginUserData.putString("user_name", user_u_name);
					mLoginUserData.putString("user_pass", user_u_pass);
					mLoginUserData.putString("user_id", user_u_id);
					pyfc_Config.user_name = user_u_name;
					pyfc_Config.user_pass = user_u_pass;
					pyfc_Config.user_id = user_u_id;
					Log.i("WXEntry_登录保存数据", "-------1----" + user_u_name
							+ "-------pyfc_Config.user_name:"
							+ pyfc_Config.user_name + "");
					mLoginUserData.commit();// 提交

					// The reply body is read as a plain integer; for example "3" sets weiliao_num
					// to 3 and updates Main.xiaoxi. A non-200 status skips reading, and a
					// non-numeric body throws NumberFormatException, which is caught, leaving the
					// count unchanged.
					new Thread(new Runnable() {
						public void run() {
							// 微聊消息个数
							try {
								URL url = new URL(
										"http://app.housing.example/inc/weiliao_num_ajax.asp"
												+ "?loginType=1&loginname="
												+ pyfc_Config.user_name
												+ "&loginpass="
												+ pyfc_Config.user_pass
												+ "&loginID="
												+ pyfc_Config.user_id
												+ "&DateTime=" + xttime + "");
								Log.i("wx_login_weiliao_path", url.getPath() + "");
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();

								conn.setDoOutput(true);

								conn.connect(); // 连接
								int resCode = conn.getResponseCode(); // 取得返回状态

								if (resCode == HttpURLConnection.HTTP_OK) { // 返回状态为200

									BufferedReader rd = new BufferedReader(
											new InputStreamReader(conn
													.getInputStream()));
									StringBuffer result = new StringBuffer();
									String loginstr = "";
									while ((loginstr = rd.readLine()) != null) {// 循环取得Stream里的数据
										result.append(loginstr);
									}
									rd.close();
									pyfc_Config.weiliao_num = Integer
											.parseInt(result.toString());
									Main.xiaoxi.setMessageNum(pyfc_Config.weiliao_num);
									Log.i("weiliao_num", "result:" + result
											+ "-------loginstr:" + loginstr);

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
				} else {
					// A user is already saved: each field is overwritten, and the user_cookie
					// string is built from the passed id, password and name. Every reference check
					// below writes the passed value either way, since its true branch runs only
					// when both refer to the same object.
					SharedPreferences.Editor mLoginUserData = getSharedPreferences(
							"loginSharedPreferences", Context.MODE_PRIVATE)
							.edit();

					// pyfc_Config keeps the values read from preferences on this path, so the
					// cookie lookup below uses the previously saved name and password.
					if (pyfc_Config.user_name == user_u_name) {
						mLoginUserData.putString("user_name",
								pyfc_Config.user_name);
					} else {
						mLoginUserData.putString("user_name", user_u_name);
					}
					if (pyfc_Config.user_pass == user_u_pass) {
						mLoginUserData.putString("user_pass",
								pyfc_Config.user_pass);
					} else {
						mLoginUserData.putString("user_pass", user_u_pass);
					}
					if (pyfc_Config.user_id == user_u_id) {
						mLoginUserData
								.putString("user_id", pyfc_Config.user_id);
					} else {
						mLoginUserData.putString("user_id", user_u_id);
					}
					mLoginUserData.putString("user_cookie",
							"userinfo=loginID=" + user_u_id
									+ "&loginType=1&loginpass=" + user_u_pass
									+ "&loginname=" + user_u_name);
					Log.i("WXEntry__登录保存数据", "-------2----" + user_u_name);
					mLoginUserData.commit();// 提交
				}

				// 获取COOKIE
				String web_url_login_u = "http://app.housing.example/users/inc/login_u.asp"
						+ "?user_name=" + pyfc_Config.user_name + "&user_pass="
						+ pyfc_Config.user_pass + "&mipushregid="
						+ pyfc_Config.xiaomi_regid + "&DateTime=" + xttime + "";


				cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(web_url_login_u);
				// getCookie gives null before any cookie exists; spaces are stripped, so "a=1;
				// b=2" becomes "a=1;b=2".
				CookieStr = CookieStr == null ? "" : CookieStr.replaceAll(" ", "");// 第一次登录还没有COOKIE
				Log.i("Main_cookie", "------------" + CookieStr);
				cookieManager.setAcceptCookie(true);// 允许接受COOKIE
			
				// All cookies are cleared and then the ones read above are set again on the site
				// root; "a=1;b=2" leads to two setCookie calls, and an empty string still splits
				// into one empty entry.
				cookieManager.removeAllCookie();// 移除
				
				cookieManager.removeSessionCookie(); 
				

				String[] CookieStrs = CookieStr.split(";");
				for (String temp : CookieStrs) {
					cookieManager.setCookie("http://app.housing.example", temp.trim());
					Log.i("Main_userinfo----2--", temp.trim());
				}
				// Below Lollipop CookieSyncManager writes cookies to storage; from Lollipop on,
				// flush does that.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.getInstance().sync();
				} else {
					CookieManager.getInstance().flush();
				}
				
			}
		}.start();

		// These run right after the thread is started, not after it finishes.
		finish();
		Main.URl_load();

	}

	
	
	
	/**
	 * Cancels on any SSL error, sends URLs that isOtherSite accepts to an outside app, and shows
	 * the bundled 404 page when a load fails.
	 */
	class Html5WebViewClient extends Html5WebView.BaseWebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 别的网站的网页交给系统打开，本站的不拦截，交给WebView加载
			if (isOtherSite(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning true keeps the WebView from loading the URL itself.
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 加载本地错误页
			view.stopLoading();
			// Loading stops first so that the failed page is replaced by the local error page.
			view.loadUrl("file:///android_asset/404.html");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Network images are allowed once the page has finished loading.
			view.getSettings().setBlockNetworkImage(false);// 加载完后显示图片

			super.onPageFinished(view, url);
		}
	}

	/**
	 * Grants geolocation to every origin; the other callbacks only pass through to the base class.
	 */
	class Html5WebChromeClient extends Html5WebView.BaseWebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {

			// The arguments allow the origin without asking, and false means the grant is not
			// retained for later requests.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * 网页标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture,
					resultMsg);
		}
	}
	
	/**
	 * Bridge object exposed to page scripts as wxlogin_jstojava.
	 */
	public class JsObject {

		// WXEntry_Activity 中的js方法
		@JavascriptInterface
		public void callOnJs_wxlogin(final String user_u_name,
				final String user_u_pass, final String user_u_id) {

			// Same flow as callOnJs_wxlogin_nei, except that it does not set xttime and does not
			// fetch the chat count on a first login.
			Log.i("wxlogin_zhuangtai", "---------" + pyfc_Config.login_zhuangtai
					+ "----------");
			pyfc_Config.login_zhuangtai = 1; // 登录状态1：已登录
			pyfc_Config.web_url_center = "http://app.housing.example/users/index.asp";

			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SharedPreferences my_wx_userdata = getSharedPreferences(
							"loginSharedPreferences", Context.MODE_PRIVATE);
					pyfc_Config.user_name = my_wx_userdata.getString(
							"user_name", "没有保存数据");
					pyfc_Config.user_name = pyfc_Config.user_name.toString();// 获取用户登录名
					pyfc_Config.user_pass = my_wx_userdata.getString(
							"user_pass", "没有保存数据");
					pyfc_Config.user_pass = pyfc_Config.user_pass.toString();// 获取用户登录密码
					pyfc_Config.user_id = my_wx_userdata.getString("user_id",
							"没有保存数据");
					pyfc_Config.user_id = pyfc_Config.user_id.toString();// 获取用户登录ID
					pyfc_Config.user_cookie = my_wx_userdata.getString(
							"user_cookie", "没有保存数据");
					pyfc_Config.user_cookie = pyfc_Config.user_cookie
							.toString();// 获取用户登录cookie

					// First login here only stores the credentials and copies them into
					// pyfc_Config.
					if (pyfc_Config.user_name.equals("没有保存数据")) {
						SharedPreferences.Editor mLoginUserData = getSharedPreferences(
								"loginSharedPreferences", Context.MODE_PRIVATE)
								.edit();

						mLoginUserData.putString("user_name", user_u_name);
						mLoginUserData.putString("user_pass", user_u_pass);
						mLoginUserData.putString("user_id", user_u_id);
						pyfc_Config.user_name = user_u_name;
						pyfc_Config.user_pass = user_u_pass;
						pyfc_Config.user_id = user_u_id;
						Log.i("WXEntry_登录保存数据", "-------1----" + user_u_name
								+ "-------pyfc_Config.user_name:"
								+ pyfc_Config.user_name + "");
						mLoginUserData.commit();// 提交

					} else {
						// As in callOnJs_wxlogin_nei, each stored field ends up as the passed
						// value, and pyfc_Config keeps the older saved values used in the lookup
						// URL below.
						SharedPreferences.Editor mLoginUserData = getSharedPreferences(
								"loginSharedPreferences", Context.MODE_PRIVATE)
								.edit();

						if (pyfc_Config.user_name == user_u_name) {
							mLoginUserData.putString("user_name",
									pyfc_Config.user_name);
						} else {
							mLoginUserData.putString("user_name", user_u_name);
						}
						if (pyfc_Config.user_pass == user_u_pass) {
							mLoginUserData.putString("user_pass",
									pyfc_Config.user_pass);
						} else {
							mLoginUserData.putString("user_pass", user_u_pass);
						}
						if (pyfc_Config.user_id == user_u_id) {
							mLoginUserData.putString("user_id",
									pyfc_Config.user_id);
						} else {
							mLoginUserData.putString("user_id", user_u_id);
						}
						mLoginUserData.putString("user_cookie",
								"userinfo=loginID=" + user_u_id
										+ "&loginType=1&loginpass="
										+ user_u_pass + "&loginname="
										+ user_u_name);
						Log.i("WXEntry__登录保存数据", "-------2----" + user_u_name);
						mLoginUserData.commit();// 提交
					}

					// 获取COOKIE
					String web_url_login_u = "http://app.housing.example/users/inc/login_u.asp"
							+ "?user_name=" + pyfc_Config.user_name
							+ "&user_pass=" + pyfc_Config.user_pass
							+ "&mipushregid=" + pyfc_Config.xiaomi_regid
							+ "&DateTime=" + xttime + "";


					// Same cookie rebuild as in callOnJs_wxlogin_nei: read, clear all, then set
					// the read cookies again on the site root.
					cookieManager = CookieManager.getInstance();
					String CookieStr = cookieManager.getCookie(web_url_login_u);
					CookieStr = CookieStr == null ? "" : CookieStr.replaceAll(" ", "");// 第一次登录还没有COOKIE
					Log.i("Main_cookie", "------------" + CookieStr);
					cookieManager.setAcceptCookie(true);// 允许接受COOKIE
				
					cookieManager.removeAllCookie();// 移除
					
					cookieManager.removeSessionCookie(); 
					

					String[] CookieStrs = CookieStr.split(";");
					for (String temp : CookieStrs) {
						cookieManager.setCookie("http://app.housing.example", temp.trim());
						Log.i("Main_userinfo----2--", temp.trim());
					}
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						CookieSyncManager.getInstance().sync();
					} else {
						CookieManager.getInstance().flush();
					}
					
					
				}
			}.start();

			// The activity closes and Main reloads without waiting for the worker thread.
			finish();
			Main.URl_load();
		}

	}

	
	
	
}
