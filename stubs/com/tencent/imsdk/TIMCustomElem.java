/*
 * Stand-in for the IM SDK's custom element: bytes the app defines.
 */
package com.tencent.imsdk;

/**
 * No setData here, while the SDK's custom element has one.
 */
public class TIMCustomElem extends TIMElem {
    private byte[] data;

    /** Service side: a custom element carrying data, to deliver with TIMService.receive. */
    public TIMCustomElem(byte[] data) {
        super(TIMElemType.Custom);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
