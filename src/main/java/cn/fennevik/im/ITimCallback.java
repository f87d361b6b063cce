/*
 * Result callback pair: success receives a payload, and failure receives a bridge map.
 */
package cn.fennevik.im;

import com.facebook.react.bridge.WritableMap;

/**
 * TIM通用回调接口
 */
public interface ITimCallback {
    void success(Object data);

    void failure(WritableMap err);
}
