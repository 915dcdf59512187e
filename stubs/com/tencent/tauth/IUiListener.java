/*
 * Stand-in for the QQ share SDK's result listener (com.tencent.tauth), which no package registry serves.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
