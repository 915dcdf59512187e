/*
 * Bottom-anchored share sheet. builder inflates share_dialog into a CustomDialog and sends each of
 * the four buttons to the matching ShareClickListener method, dismissing the sheet after any
 * choice. builder must run before show, because the dialog only exists after it, and the listener
 * should be set before a button can be tapped.
 */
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
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // One listener serves all four buttons and tells them apart by view id.
                int id = v.getId();
                if (id == R.id.share_wechat) {
                    shareClickListener.shareWechat();
                } else if (id == R.id.share_pyq) {
                    shareClickListener.sharePyq();
                } else if (id == R.id.share_weibo) {
                    shareClickListener.ll_share_weibo();
                } else {
                    // Any id other than the first three, here only share_qq, falls through to
                    // shareQQ.
                    shareClickListener.shareQQ();
                }
                dialog.dismiss();
            }
        };
        for (int id : new int[]{R.id.share_wechat, R.id.share_pyq, R.id.share_weibo, R.id.share_qq}) {
            dialog.findViewById(id).setOnClickListener(click);
        }
        // Returning this lets the calls chain, as in new ShareDiaog(context).builder().show().
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
