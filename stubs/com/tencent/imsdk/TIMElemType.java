/*
 * Stand-in for the IM SDK's message element kinds. value() is the kind's code; the group system and
 * group tips elements report it through their getType(), which is TIMElem's.
 */
package com.tencent.imsdk;

/**
 * Lacks the SDK's other kinds, such as image and sound.
 */
public enum TIMElemType {
    Invalid, Text, Custom, GroupSystem, GroupTips;

    public int value() {
        return ordinal();
    }
}
