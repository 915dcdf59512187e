/*
 * Shows the chat list: the URL given at construction is loaded into a WebView from
 * mainFragment.pageWebView, which is kept in a static field that each new view replaces.
 */
package com.example.pyfc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 微聊列表
 */
public class SecondFragment extends Fragment {
    public static Html5WebView mWebView;
    private final String url;

    public SecondFragment(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = mainFragment.pageWebView(getActivity(), url);
        return mWebView;
    }
}
