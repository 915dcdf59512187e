/*
 * Runs the splash screen. On first launch it shows a consent dialog; once consent is stored, or on
 * later launches, startgo starts a once-per-second countdown, downloads a replacement logo,
 * uploads leftover local bug-log files and loads the saved login from SharedPreferences into
 * static pyfc_Config fields. The download and upload run on worker threads and report back through
 * Handlers built on the main thread, while the TimerTask drives thandler, which shows the
 * countdown and finally calls Start to open Main. pyfc_Config.welcome_click is the shared gate: a
 * successful logo download sets it to 0, which enables the countdown display, tap-to-skip and
 * Start. A tap sets it to 1 so Main is not opened twice.
 */
package com.example.pyfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends CheckPermissionsActivity {
    private WifiInfo info;
    private int wl_zt;
    public ConnectivityManager cwjManager;
    private ImageView imageView;
    private Bitmap bitmap;
    private int wl_zt_gb = 0;
    public SharedPreferences mSharedPreferences;
    public CookieManager cookieManager;
    /**
     * The one Timer that runs task. Once cancelled it cannot schedule anything again, so the
     * countdown cannot restart in the same instance.
     */
    Timer timer = new Timer();
    private TextView listtxtView; //记录时间长短
    /**
     * Countdown value that starts at 5 and is decremented by task on the timer thread once per
     * second. thandler reads it on the main thread: values below 4 are shown, 0 opens Main, and -1
     * is the fallback when the logo never arrived.
     */
    private int recLen = 5;
    public DataBaseOpenHelper myHelper;
    /**
     * Milliseconds taken once per startgo. The same value is appended to the login, message-count
     * and page URLs and forms the temporary user id.
     */
    public static Long xttime;
    public static String user_temp_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        cookieManager= CookieManager.getInstance();
        listtxtView = (TextView) findViewById(R.id.home_text);
        imageView = (ImageView) findViewById(R.id.home_logo);
        // The built-in logo stays until thandler swaps in the downloaded bitmap at the first
        // visible countdown tick.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.logo));//读取内置的logo

        //判断是否第一次进入应用
        mSharedPreferences = getSharedPreferences("loginSharedPreferences", Activity.MODE_PRIVATE);
        // Consent is stored as a string. A missing key reads as "false", so a fresh install and a
        // user who pressed cancel both get the dialog again; only the agree button writes "true".
        pyfc_Config.isFirstEnterApp = mSharedPreferences.getString("isFirstEnterApp", "false").toString();
        if(pyfc_Config.isFirstEnterApp.equals("false")){
            Log.i("isFirstEnterApp", "-----------2------------"+pyfc_Config.isFirstEnterApp);
            // startgo is deferred until the user presses agree in the consent dialog.
            startDialog();
        }else{
            startgo();
        }
    }

    protected void startgo() {
        // A fresh 32-character token is generated on every startgo call.
        pyfc_Config.user_token = getStringRandom(32);
        // Both worker threads are created here but started only when a network is present.
        thread = new Thread(LOGOrunnable);
        buglogsthread = new Thread(buglogsrunnable);
        // First tick after one second, then every second. A TimerTask can be scheduled only once,
        // so startgo must run at most once per Welcome instance.
        timer.schedule(task,1000,1000);
        cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. In this branch the logo and bug-log threads
        // are never started, so the download handler never sets welcome_click to 0.
        if(cwjManager.getActiveNetworkInfo() ==null) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.logo));//读取内置的logo
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("没有可用的网络").
                    setMessage("是否对网络进行设置?");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent;
                                // Build.VERSION.SDK is parsed from its string form. Above API 10
                                // the generic wireless settings action is used; older devices get
                                // an explicit settings component.
                                if (Integer.valueOf(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    wl_zt_gb =1;
                                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);//3.0以上打开设置界面
                                } else {
                                    wl_zt_gb = 1;
                                    intent = new Intent();
                                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                                    intent.setComponent(comp);
                                    intent.setAction("android.intent.action.VIEW");
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        // Declining network setup closes the splash screen entirely.
                        dialog.cancel();
                        finish();
                    }
            }
            ).show();
        }else{
            thread.start();
            buglogsthread.start();
        }
        // Each missing key reads as the placeholder default. Only user_name is compared against it
        // to decide between the guest and saved-user paths.
        pyfc_Config.user_name=mSharedPreferences.getString("user_name", "没有保存数据").toString();
        pyfc_Config.user_pass=mSharedPreferences.getString("user_pass", "没有保存数据").toString();
        pyfc_Config.user_id=mSharedPreferences.getString("user_id", "没有保存数据").toString();
        pyfc_Config.user_cookie=mSharedPreferences.getString("user_cookie", "没有保存数据").toString();
        xttime = System.currentTimeMillis();
        Log.i("denglu_username", pyfc_Config.user_name+"--------"+pyfc_Config.user_id+"--------"+pyfc_Config.xiaomi_regid);
        // Guest path. With xttime 1234567890123 the temp id becomes "Userid_1234567890123"; it is
        // persisted and also reused as the md parameter of the login page, together with whatever
        // pyfc_Config.xiaomi_regid holds at this moment.
        if(pyfc_Config.user_name.equals("没有保存数据"))//检查用户名是否为空
        {
            SharedPreferences settings = getSharedPreferences("loginSharedPreferences", Activity.MODE_PRIVATE);
            //获取Editor对象
            SharedPreferences.Editor editor = settings.edit();
            //设置参数
            editor.putString("user_temp_id", "Userid_"+xttime);
            pyfc_Config.user_temp_id = user_temp_id  = "Userid_"+xttime;
            // 0 marks the guest state; only the login thread below ever sets it to 1.
            pyfc_Config.login_zhuangtai = 0;
            //提交
            editor.commit();
            pyfc_Config.web_url_center = "http://app.housing.example/users/login.asp?md="+xttime+"&mipushregid="+pyfc_Config.xiaomi_regid;
        }else{
           // For a saved user, the index page URL is set immediately. The two threads below run
           // independently and nothing waits for their results before the countdown proceeds.
           pyfc_Config.web_url_center =  "http://app.housing.example/users/index.asp?md="+xttime;
            //登录
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request carries the saved name, password, push registration id and
                    // xttime as query parameters.
                    String denglu_path = "http://app.housing.example/users/inc/login_u.asp?user_name="+pyfc_Config.user_name+"&user_pass="+pyfc_Config.user_pass+"&mipushregid="+pyfc_Config.xiaomi_regid+"&DateTime="+xttime;
                    try {
                        URL salesurl=new URL(denglu_path);
                        HttpURLConnection conn;
                        conn=(HttpURLConnection)salesurl.openConnection();
                        conn.setDoOutput(true);
                        conn.connect();
                        // All Set-Cookie values are concatenated into sb in header order. A
                        // response without that header gives an empty list, so the loop runs zero
                        // times.
                        Map<String, List<String>> map = conn.getHeaderFields();
                        List<String> keys = map.get("Set-Cookie");
                        if (keys == null) keys = Collections.emptyList();//回应里没有Cookie
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> it = keys.iterator();
                        while (it.hasNext()) {
                            sb.append(it.next());
                        }
                        // Only a 200 response is read. Any other code leaves login_zhuangtai at
                        // its earlier value.
                        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String loginstr="";
                            StringBuffer sbstring = new StringBuffer();
                            // Lines are joined with no separator, so a body of "true\n" becomes
                            // "true". The comparison below is exact, so any extra spaces make it
                            // fail.
                            while ((loginstr=in.readLine())!=null) {
                                sbstring.append(loginstr);
                            }
                            in.close();
                                Log.i("denglu", "result:" + sbstring.toString() + "-------loginstr:" + loginstr);

                                String result = sbstring.toString();
                                // On success the state becomes 1, the guest temp id is cleared,
                                // and a push alias is registered. For example, user name "abc"
                                // gives the alias "user_abc".
                                if(result.equals("true")){
                                    pyfc_Config.login_zhuangtai = 1;
                                    //建立用户名别名
                                    pyfc_Config.user_temp_id = "";
                                    MiPushClient.setAlias(Welcome.this, "user_"+pyfc_Config.user_name , null);
                                }
                            Log.i("denglu_login_zhuangtai", "result:" + pyfc_Config.login_zhuangtai);
                        }
                        // The connection is released whatever the response code was.
                        conn.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            //获取待办消息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetches the pending message count using the saved name, password and id.
                    String weiliao_num_path = "http://app.housing.example/inc/weiliao_num_ajax.asp?loginType=1&loginname="+pyfc_Config.user_name+"&loginpass="+pyfc_Config.user_pass+"&loginID="+pyfc_Config.user_id+"&DateTime="+xttime;
                    try {
                        URL salesurl=new URL(weiliao_num_path);
                        HttpURLConnection connweiliao;
                        connweiliao=(HttpURLConnection)salesurl.openConnection();
                        connweiliao.setDoOutput(true);
                        connweiliao.connect();
                        if(connweiliao.getResponseCode() == HttpURLConnection.HTTP_OK){
                            BufferedReader weiliaoread = new BufferedReader(new InputStreamReader(connweiliao.getInputStream()));
                            String loginstr="";
                            StringBuffer weiliaosbstring = new StringBuffer();
                            while ((loginstr=weiliaoread.readLine())!=null) {
                                weiliaosbstring.append(loginstr);
                            }
                            weiliaoread.close();
                            // The whole body must be a bare integer; for example "3" gives 3. An
                            // empty or non-numeric body throws NumberFormatException, which is
                            // caught below, and weiliao_num keeps its previous value.
                            pyfc_Config.weiliao_num = Integer.parseInt(weiliaosbstring.toString());
                            Log.i("weiliao_num", "result:" + weiliaosbstring.toString() + "-------loginstr:" + loginstr);
                        }
                        connweiliao.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Tapping the logo skips the countdown.
        imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View views){
                Log.i("setOnClickListener", "-----------------------------");
                // A tap counts only after the logo download has set welcome_click to 0 and the
                // countdown is visible, that is when recLen is 3 or lower.
                if ((pyfc_Config.welcome_click == 0)&&recLen < 4) {
                    App.clearActivity();
                    Intent intent = new Intent(Welcome.this, Main.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://app.housing.example/index.asp");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                    // Setting the flag to 1 makes Start and any later taps do nothing. Cancelling
                    // the timer stops further ticks.
                    pyfc_Config.welcome_click = 1;
                    timer.cancel();
                }
            }
        });

        // 通知权限未开启时弹框提示
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                dialog();
            }

    }
    public String getStringRandom(int length) {

        String val = "";
        Random random = new SecureRandom();

        //参数length，表示生成几位随机数
        for(int i = 0; i < length; i++) {
            // Each position is a coin flip between a letter and a digit, so the mix varies from
            // call to call.
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            //输出字母还是数字
            if( "char".equalsIgnoreCase(charOrNum) ) {
                //输出是大写字母还是小写字母
                int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val += (char)(random.nextInt(26) + temp);
            } else if( "num".equalsIgnoreCase(charOrNum) ) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        // The result always has exactly length characters; 0 or a negative length returns "".
        return val;
    }
   //如果用户不允许应用使用通知功能，做dialog弹框设置
	protected void dialog() {
         androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
	    builder.setTitle("提示");
	    builder.setMessage("请在“通知”中打开通知权限,否则您将收不到简历或面试通知！");
		
	        //设置正面按钮
	        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
	        @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
                    Intent intent = new Intent();
            // The branches are tested from the newest API level down, so their order decides which
            // settings screen each device opens.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // API 21 to 25 read the package name and uid from these two extras.
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
                //这种方案适用于 API 19, 即4.4
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // On API 19 the intent opens the general app details page for this package.
                intent.setData(Uri.parse("package:" + getPackageName()));
           }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
               intent.setData(Uri.fromParts("package", getPackageName(), null));
           }
           startActivity(intent);
	          }
	    });
	        //反面按钮
	        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
	        @Override
	          public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the splash flow continues unchanged.
                dialog.dismiss();
	          }
	        });
	    builder.show();
	    }
	 /**
	  * Name, without ".txt", of the bug-log file currently being uploaded; buglogsrunnable sets
	  * it.
	  */
	 public String bendifilename;
	 // 跳转到应用首页
	 public void Start() {
	    	// Runs on a new thread and opens Main only while welcome_click is 0, so after a tap
	    	// has set it to 1 this call does nothing.
	    	new Thread() {
	    		public void run() {
	    			if (pyfc_Config.welcome_click == 0) {
	    				Intent intent = new Intent(Welcome.this, Main.class);
						Bundle bundle = new Bundle();
		           	 	bundle.putString("url", "http://app.housing.example/index.asp");
		           	 	intent.putExtra("bundle", bundle);
	    				startActivity(intent);
	    				finish();
				  }
    		}
    }.start();
  }
    public void onResume() {
    	super.onResume();
    }
    
    //onPause
    public void onPause() {
    	super.onPause();
    }
       /**
        * 生成一个定长的随机字符串（小写字母和数字）
        * 
        * @param length
        *            字符串长度
        * @return 随机字符串
        */
       public static String getRandomString(int length) {
        // 26 letters plus 10 digits give 36 characters, matching nextInt(36). For example, index
        // 26 gives '0'.
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < length; i++) {
         int number = random.nextInt(36);
         sf.append(str.charAt(number));
        }
        return sf.toString();
       }

    /**
     * 服务协议和隐私政策弹框
     */
    private void startDialog() {
        // The custom layout is put into the window after show(), so it replaces the dialog's
        // default alert content.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // With cancelable off, back presses and outside taps cannot close the dialog; only the two
        // buttons can.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate);
            window.setGravity(Gravity.CENTER);
            //dialog内容
            TextView tv_content = window.findViewById(R.id.tv_content);
            //取消按钮
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            //同意按钮
            TextView tv_agree = window.findViewById(R.id.tv_agree);
           //设置内容
           SpannableStringBuilder spannable = new SpannableStringBuilder();
           spannable.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各项条款，包括但不限于：为了向你提供买、卖新房、二手房等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“我的”中查看、变更、删除个人信息并管理你的授权。\n你可阅读《隐私政策》和《服务协议》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
           //设置部分文字点击事件
           ClickableSpan clickableSpan = new ClickableSpan() {
               @Override
               public void onClick(View widget) {
                   Toast.makeText(Welcome.this, "《隐私政策》", Toast.LENGTH_SHORT).show();
                   Intent intent = new Intent(Welcome.this, MainShow.class);
                   Bundle bundle = new Bundle();
                   bundle.putString("url", "http://app.housing.example/About/PrivacyStatement.asp");
                   intent.putExtra("bundle", bundle);
                   startActivity(intent);
               }
               @Override
               public void updateDrawState(TextPaint ds) {
                   super.updateDrawState(ds);
                   // Both links are drawn in the app color without an underline.
                   ds.setColor(getResources().getColor(R.color.gaoqing));
                   ds.setUnderlineText(false);
               }
           };
            // The start and end values are character offsets into the appended text, with the end
            // excluded. Any change to the text above needs these and the pair below recomputed.
            spannable.setSpan(clickableSpan, 114, 120, 0);
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(Welcome.this, "《用户协议》", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Welcome.this, MainShow.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://app.housing.example/About/Agreement.asp");
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.gaoqing));
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(clickableSpan2, 121, 127, 0);
            //配置给TextView
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(spannable, TextView.BufferType.SPANNABLE);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the app and leaves isFirstEnterApp as "false", so the
                    // dialog appears again on the next launch.
                    dialog.cancel();
                    finish();
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入应用
                    SharedPreferences settings = getSharedPreferences("loginSharedPreferences", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    //设置参数
                    editor.putString("isFirstEnterApp", "true");
                    editor.commit();
                    // The flag is committed before startgo, so a later launch skips the dialog
                    // even if this session ends early.
                    startgo();
                    dialog.cancel();
                }
            });
        }
    }


    Thread thread;
    /**
     * Computed once at class load. The trailing slash lets file names be appended directly.
     */
    public static final String FOLODER = Environment.getExternalStorageDirectory().getAbsolutePath()+"/com.example.pyfc/buglog/";
    Thread buglogsthread;

    /**
     * Built during construction on the main thread, so the callback runs there. It only logs when
     * arg1 is 100.
     */
    Handler buglogshandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case 100:
                    Log.i("buglogshandler", "检测bug日志成功");
                    break;
            }
            return false;
        }
    });

    /**
     *	设置子线程
     */
    Runnable buglogsrunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("LOGOrunnable", "建立检查封面线程");
                // obtainMessage starts with arg1 0. It becomes 100 only if every upload finishes
                // without an exception; otherwise the empty catch still lets a message with arg1 0
                // be sent.
                Message msg = buglogshandler.obtainMessage();
                try {
                    File folder = new File(FOLODER);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                        /**
                         * 上传本地的bug日志文件
                         */
                        bendifiles = folder.listFiles();
                        // Files are uploaded one after another on this thread, using the fields
                        // bdi and bendifiles as loop state.
                        for (bdi =0; bdi < bendifiles.length; bdi++) {
                            // Every ".txt" in the name is removed; for example "crash1.txt"
                            // becomes "crash1", which is sent as the upload name.
                            bendifilename =bendifiles[bdi].getName().replace(".txt", "");
                            Log.i("本地文件列表：","..........."+ bendifilename);
                            uploadFile(FOLODER+bendifiles[bdi].getName(),bendifilename);
                        }

                    msg.arg1 = 100;
                } catch (Exception e) {
                }
                // 发送信息到Handler中
                buglogshandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public int bdi;
    public File[] bendifiles;
    /**
     *	设置子线程
     */
    Runnable LOGOrunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Message msg = handler.obtainMessage();
                try {
                    // url is declared further down but read only when the thread runs, and all
                    // field initializers have finished by then.
                    URL conn_url=new URL(url);

                    HttpURLConnection conn;

                    conn=(HttpURLConnection)conn_url.openConnection();
                    // A connection that takes longer than 6000 ms throws and is swallowed, leaving
                    // arg1 at 0.
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    InputStream input=conn.getInputStream();
                    // bitmap is shared with thandler, which shows it on the main thread at the
                    // first visible tick.
                    bitmap = BitmapFactory.decodeStream(input);//得到图片资源

                    input.close();//关闭流
                    conn.disconnect();

                    // 100 is set only after the stream has been read and closed, which is what the
                    // handler below checks.
                    msg.arg1 = 100;

                } catch (Exception e) {
                }
                 // 发送信息到Handler中
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


     private String url = "http://app.housing.example/logo/logo_new.png";

     Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
               switch (msg.arg1) {
                  case 100:
                      // Only a successful download opens the gate; a failed one sends arg1 0 and
                      // changes nothing.
                      pyfc_Config.welcome_click = 0;
                       break;
               }
               return false;
            }
     });
    //跳过句柄
     final Handler thandler = new Handler(){
         @Override
         public void handleMessage(Message msg){
            if(msg.what==1){
               // Visible branch. The ticks give 4, 3, 2, 1, 0, so "3" to "0" are shown and Start
               // runs at 0.
               if (( pyfc_Config.welcome_click == 0)&&recLen<4) {
                   imageView.setImageBitmap(bitmap);
                   listtxtView.setVisibility(View.VISIBLE);
                   listtxtView.setText("跳过："+recLen+"秒");

                   if(recLen <=0){
                       Welcome.this.Start();
                       timer.cancel();
                       listtxtView.setVisibility(View.GONE);
                   }
               }else{
                   Log.i("recLen", ".....2......."+recLen+".........."+pyfc_Config.welcome_click);
                   if(recLen < 0){
                       timer.cancel();
                       task.cancel();
                       listtxtView.setVisibility(View.GONE);
                       Welcome.this.Start();
                   }
               }
            }
          }
     };
     /**
      * Runs on the Timer's own thread, so it only changes recLen and hands the view work to
      * thandler.
      */
     TimerTask task = new TimerTask(){
         @Override
         public void run(){
             recLen--;
             Log.i("recLen", "------"+recLen);
             Message message = new Message();
             message.what = 1;
             thandler.sendMessage(message);
         }
     };
     public void uploadFile(String filePath,String fileName) {
         // First asks the server about this file name. The answer decides whether the file is
         // deleted or uploaded.
         String uploadFileStr =  "http://app.housing.example/inc/uplogtest.asp?imgname="+fileName;
         Log.i("uploadFileStr", "----------"+uploadFileStr);
         HttpURLConnection con;
             try {
                 URL url = new URL(uploadFileStr);
                 con = (HttpURLConnection) url.openConnection();
                 con.setRequestMethod("GET");
                 con.connect();
                 if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                     // 获取响应的输入流对象
                     InputStream is = con.getInputStream();
                     // The response lines are joined without separators before the exact
                     // comparison with "true".
                     String result = parserInputStream(is);
                     Log.d("kwwl","result============="+result);
                     // A "true" answer deletes the local file without uploading it. Any other
                     // answer falls through to the upload below, and the file stays on disk.
                     if(result.equals("true")){
                         Log.d("kwwl","result=====del========"+filePath);
                         File files = new File(filePath);
                         files.delete();//删除文件

                     }else {
                         try {
                             Log.d("kwwl", "result=====OK========" + result);
                             // The body written below is the raw file bytes; boundary appears only
                             // in the enctype header.
                             String boundary = "*****";
                             // The version code from pyfc_Config.getVerCode is sent as bb
                             // alongside the file name.
                             String urlreq = "http://app.housing.example/inc/uplog.asp?imgname=" + fileName + "&bb=" + pyfc_Config.getVerCode(this);
                             URL uploadFileUrl = new URL(urlreq);
                             HttpURLConnection uploadFileCoon = (HttpURLConnection) uploadFileUrl.openConnection();
                             uploadFileCoon.setDoInput(true);// 允许输入
                             uploadFileCoon.setDoOutput(true);// 允许输出
                             uploadFileCoon.setUseCaches(false);
                             uploadFileCoon.setRequestMethod("GET");
                             uploadFileCoon.setRequestProperty("Connection", "Keep-Alive");
                             uploadFileCoon.setRequestProperty("Charset", "UTF-8");
                             uploadFileCoon.setRequestProperty("enctype", "multipart/form-data"
                                     + ";boundary=" + boundary);
                             DataOutputStream dos = new DataOutputStream(uploadFileCoon.getOutputStream());
                                 //获取本地的日志文件
                             Log.i("取得文件的FileInputStream", "----------"+filePath);
                                 FileInputStream  fis = new FileInputStream(filePath);
                                 // The file is copied in 1024-byte chunks until read returns -1.
                                 byte[] buffer = new byte[1024];
                                 int length = -1;
                                 while ((length = fis.read(buffer)) != -1) {
                                     dos.write(buffer, 0, length);
                                 }
                                 fis.close();
                                 dos.flush();
                                 InputStream isy = uploadFileCoon.getInputStream();
                                 StringBuffer sb = new StringBuffer();
                                 int blen = -1;
                                 // Each response byte becomes one char. The trimmed text is stored
                                 // in pyfc_Config.pic_lujing.
                                 while ((blen = isy.read()) != -1) {
                                    sb.append((char) blen);
                                 }
                            //回传的路径地址
                             pyfc_Config.pic_lujing = sb.toString().trim();
                             Log.i("pyfc_Config.pic_lujing", "----------"+pyfc_Config.pic_lujing);
                             dos.close();
                             uploadFileCoon.disconnect();
                         } catch (SocketTimeoutException ex) {
                             // SocketTimeoutException is an IOException, so this rethrow lands in
                             // the outer IOException catch. It is logged there and the method
                             // returns.
                             throw ex;
                         }catch (MalformedURLException e) {
                             e.printStackTrace();
                         }catch (UnsupportedEncodingException e) {
                             e.printStackTrace();
                         } catch (IOException e) {
                             e.printStackTrace();
                         }
                     }
                 }
                 // The check connection is released after either branch completes normally.
                 con.disconnect();
             }catch (MalformedURLException e) {
                 e.printStackTrace();
             }catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
             }

    //解析返回的回传结果
    public static String parserInputStream(InputStream is) throws IOException {
        // All lines are joined without separators. An empty stream gives "". Closing the reader
        // also closes the given stream.
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringWriter sw = new StringWriter();
        while (true) {
            String line = reader.readLine();
            if (line == null)
                break;
            sw.write(line);
        }
        reader.close();
        sw.close();
        return sw.toString();
    }

}
