/*
 * Callback contract through which connection status updates arrive as an untyped object.
 */
package cn.fennevik.im;

/**
 * 网络连接结果监听器
 */
public interface IConnectionListener {
    void onConnectionStatus(Object o);
}
