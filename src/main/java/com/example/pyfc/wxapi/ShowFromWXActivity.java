/*
 * Displays a message handed over in intent extras. The title and message strings fill their text
 * views. If thumbnail bytes are present, they are decoded into a bitmap for the image view;
 * without them, the image view keeps whatever its layout gives it.
 */
package com.example.pyfc.wxapi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pyfc.R;

/**
 * 显示微信传来的消息
 */
public class ShowFromWXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_from_wx);
        ((TextView) findViewById(R.id.showmsg_title)).setText(getIntent().getStringExtra("showmsg_title"));
        ((TextView) findViewById(R.id.showmsg_message)).setText(getIntent().getStringExtra("showmsg_message"));
        byte[] thumb = getIntent().getByteArrayExtra("showmsg_thumb_data");
        if (thumb != null) {
            ((ImageView) findViewById(R.id.showmsg_thumb)).setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        }
    }
}
