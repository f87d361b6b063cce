/*
 * Stand-in for the IM SDK's message states: the stand-in's service only delivers messages.
 */
package com.tencent.imsdk;

/**
 * The SDK also has sending and failed states.
 */
public enum TIMMessageStatus {
    SendSucc;

    public int getStatus() {
        return ordinal();
    }
}
