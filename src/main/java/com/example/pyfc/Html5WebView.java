/*
 * WebView subclass that turns on JavaScript, DOM storage, the database API, geolocation, file
 * access, wide viewport with overview mode and default caching for the app's pages. It also holds
 * the base client types. BaseWebViewClient.isOtherSite decides whether a link leaves the app's own
 * hosts. BaseWebChromeClient adds nothing to WebChromeClient.
 */
package com.example.pyfc;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * 支持HTML5页面的WebView
 */
public class Html5WebView extends WebView {

    public Html5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static class BaseWebViewClient extends WebViewClient {
        /**
         * Host matching is exact, so a subdomain or port variant not written here counts as
         * another site.
         */
        private static final List<String> SITE_HOSTS = Arrays.asList("app.portal.example", "app.housing.example", "m.portal.example", "app.jobs.example");

        //别的网站的网页：不在带JS接口的WebView里打开，交给系统
        public static boolean isOtherSite(String url) {
            Uri uri = Uri.parse(url);
            // Only http and https links can count as another site; tel:, javascript: and
            // scheme-less strings return false. For example, an https link to a host outside the
            // list returns true.
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && !SITE_HOSTS.contains(uri.getHost());
        }
    }

    public static class BaseWebChromeClient extends WebChromeClient {
    }
}
