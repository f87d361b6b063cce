/*
 * Every callback gets the popup's action and type. onLoadFailed adds an error code and
 * description, and onClicked adds the clicked URL and a return value.
 */
package com.growingio.android.sdk.gtouch.listener;

/**
 * 弹窗状态回调，由 App 通过 GTouchConfig 设置
 */
public interface EventPopupListener {

    void onLoadSuccess(String action, String type);

    void onLoadFailed(String action, String type, int errorCode, String description);

    void onTimeout(String action, String type);

    void onCancel(String action, String type);

    /**
     * @return true 表示 App 已处理该链接，SDK 不再打开它
     */
    boolean onClicked(String action, String type, String url);
}
