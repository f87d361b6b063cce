package com.growingio.android.sdk.gtouch.listener;

/**
 * js弹窗交互回调
 * <pre>
 * 该接口定义的函数将在js端具体实现中被调用，视具体实现结果<br/>
 * {@link #openUrl(String)}，{@code closeSelf()}
 * </pre>
 *
 */


public abstract class JsEventCallback {

    /**
     * 从原生代码实现url打开
     *
     * @param url 点击内容携带的url链接
     */
    public void openUrl(String url) {

    }

    /**
     * 从原生代码中关闭自身
     *
     */
    public void closeSelf() {

    }
}
