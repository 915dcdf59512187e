/*
 * Shows the member-center page: its view is a WebView from mainFragment.pageWebView loaded with
 * pyfc_Config.web_url_center, kept in a static field that each new view replaces.
 */
package com.example.pyfc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 会员中心
 */
public class FirstFragment extends Fragment {
    public static Html5WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = mainFragment.pageWebView(getActivity(), pyfc_Config.web_url_center);
        return mWebView;
    }
}
