/*
 * Main screen built on MainShow. It shows the bottom bar and sets the chat unread badge from
 * pyfc_Config.weiliao_num. It creates the home, member-center and chat fragments up front in the
 * web_layout container, all hidden. Each bottom icon's listener shows its fragment and sets all
 * three icons so only the chosen tab looks selected. The static instance and xiaoxi fields give
 * other code the latest screen and badge.
 */
package com.example.pyfc;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 主界面：底部三个标签（首页、微聊、会员中心）和微聊未读数
 */
public class Main extends MainShow {
    public static Main instance = null;
    public static MessageNum xiaoxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything the parent's setup reads already sees 1.
        pyfc_Config.main_open = 1;
        super.onCreate(savedInstanceState);
        instance = this;
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        xiaoxi = (MessageNum) findViewById(R.id.xiaoxi);
        xiaoxi.setMessageNum(pyfc_Config.weiliao_num);
        //三个标签页开始时建好并隐藏，返回键要用到它们的WebView
        FragmentTransaction transaction = manager.beginTransaction();
        // Each field is assigned inside the array, so fm_main, fm_first and fm_second refer to the
        // same fragments that are added here and later passed to tab().
        for (Fragment fragment : new Fragment[]{fm_main = new mainFragment(), fm_first = new FirstFragment(), fm_second = new SecondFragment(web_url_weiliao)}) {
            transaction.add(R.id.web_layout, fragment).hide(fragment);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the cost of it possibly not being restored.
        transaction.commitAllowingStateLoss();
        // Each tab passes the three icon drawables it wants shown, with only its own in the "down"
        // state.
        home_but.setOnClickListener(tab(fm_main, R.drawable.home_down, R.drawable.weiliao, R.drawable.center));
        go_weiliao_ico.setOnClickListener(tab(fm_second, R.drawable.home, R.drawable.weiliao_down, R.drawable.center));
        go_center_ico.setOnClickListener(tab(fm_first, R.drawable.home, R.drawable.weiliao, R.drawable.center_down));
    }

    //标签点击：显示它的页面，换三个标签的图标
    private View.OnClickListener tab(final Fragment fragment, final int home, final int weiliao, final int center) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(fragment, fragment);
                home_but.setImageDrawable(getResources().getDrawable(home));
                go_weiliao_ico.setImageDrawable(getResources().getDrawable(weiliao));
                go_center_ico.setImageDrawable(getResources().getDrawable(center));
            }
        };
    }

    /**
     * 微聊未读数角标，可在后台线程设置，0时隐藏
     */
    public static class MessageNum extends TextView {
        public MessageNum(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Can be called from any thread, because the text and visibility change is posted to the
         * main looper. For example, 3 shows "3", and 0 or less hides the badge entirely.
         */
        public void setMessageNum(final int num) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    setText(String.valueOf(num));
                    setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
