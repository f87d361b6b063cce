/*
 * Callback contract that delivers each received message as an untyped object.
 */
package cn.fennevik.im;

/**
 * 接收到的消息监听器
 */
public interface IMsgListener {
    void onReceiveMsg(Object o);
}
