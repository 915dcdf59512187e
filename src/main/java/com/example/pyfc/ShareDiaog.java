package com.example.pyfc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 分享面板
 */
public class ShareDiaog {
    private final Context context;
    private Dialog dialog;
    private ShareClickListener shareClickListener;

    public interface ShareClickListener {
        void shareWechat();

        void sharePyq();

        void ll_share_weibo();

        void shareQQ();
    }

    public ShareDiaog(Context context) {
        this.context = context;
    }

    public ShareDiaog builder() {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareClickListener.shareWechat();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_pyq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareClickListener.sharePyq();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareClickListener.ll_share_weibo();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareClickListener.shareQQ();
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
