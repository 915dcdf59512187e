/*
 * Home tab fragment and the shared factory for tab WebViews. pageWebView needs an activity that is
 * a MainShow. It gives the new Html5WebView that host's JsObject as login_jstojava, an
 * MJavascriptInterface as imagelistener, and the host's chrome and view clients, then loads the
 * URL. Every tab therefore handles links and page calls exactly as its MainShow does.
 */
package com.example.pyfc;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页
 */
public class mainFragment extends Fragment {
    public static Html5WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = pageWebView(getActivity(), MainShow.web_url);
        return mWebView;
    }

    //页面WebView：链接和页面调用与所在MainShow的页面相同
    static Html5WebView pageWebView(Activity activity, String url) {
        // A host that is not a MainShow makes this cast throw ClassCastException.
        MainShow host = (MainShow) activity;
        Html5WebView webView = new Html5WebView(activity);
        webView.addJavascriptInterface(host.new JsObject(), "login_jstojava");
        webView.addJavascriptInterface(new MJavascriptInterface(activity), "imagelistener");
        webView.setWebChromeClient(host.new Html5WebChromeClient());
        webView.setWebViewClient(host.new Html5WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
