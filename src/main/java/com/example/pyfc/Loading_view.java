/*
 * Loading dialog with the loading_view layout that a touch outside does not close; dushu writes
 * the given number followed by a percent sign into its text, so "45" shows 45%.
 */
package com.example.pyfc;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 页面加载框，显示加载百分比
 */
public class Loading_view extends Dialog {
    private final TextView dushuText;

    public Loading_view(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.loading_view);
        setCanceledOnTouchOutside(false);
        dushuText = (TextView) findViewById(R.id.loading_dushu);
    }

    public void dushu(String percent) {
        dushuText.setText(percent + "%");
    }
}
