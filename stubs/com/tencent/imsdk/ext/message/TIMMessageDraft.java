/*
 * Stand-in for the IM SDK's conversation draft: the elements of an unsent message.
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMElem;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private List<TIMElem> elems = new ArrayList<>();

    /**
     * Elements added here can't be read back, while the SDK's draft returns them through
     * getElems().
     */
    public void addElem(TIMElem elem) {
        elems.add(elem);
    }
}
