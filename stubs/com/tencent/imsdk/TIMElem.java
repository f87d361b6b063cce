/*
 * Stand-in for the IM SDK's message element, the base of every kind. It is a plain class so that a
 * message read back from its JSON gets its elements (as bare elements of the stored kind).
 */
package com.tencent.imsdk;

public class TIMElem {
    private TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
