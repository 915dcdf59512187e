/*
 * Object exposed to page JavaScript, registered as imagelistener by mainFragment.pageWebView. Its
 * openImage shows the given image URL full screen in a black, title-less dialog through Universal
 * Image Loader, and tapping the image dismisses the dialog.
 */
package com.example.pyfc;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面图片点击：全屏显示图片（imagelistener）
 */
public class MJavascriptInterface {
    private final Context context;

    public MJavascriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openImage(final String img) {
        // JavaScript bridge calls arrive on a WebView background thread, not the UI thread, so
        // building and showing the dialog is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(imageView);
                ImageLoader.getInstance().displayImage(img, imageView);
                dialog.show();
            }
        });
    }
}
