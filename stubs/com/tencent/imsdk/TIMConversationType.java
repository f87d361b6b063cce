/*
 * Stand-in for the IM SDK's conversation kinds, with their codes 0 to 3.
 */
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System;

    public int value() {
        return ordinal();
    }
}
