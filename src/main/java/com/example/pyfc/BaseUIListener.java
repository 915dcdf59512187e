/*
 * Shows a short toast for each outcome of a QQ share: success, failure with the SDK's errorMessage
 * appended, or cancellation. The context given at construction is used for every toast.
 */
package com.example.pyfc;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享结果提示
 */
public class BaseUIListener implements IUiListener {
    private final Context context;

    public BaseUIListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(context, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
