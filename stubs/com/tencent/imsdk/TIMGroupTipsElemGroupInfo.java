/*
 * Stand-in for the IM SDK's entry of a changed group setting in a group tips element. The stand-in's
 * service changes no group settings, so no kinds exist and tips carry no entries.
 */
package com.tencent.imsdk;

public class TIMGroupTipsElemGroupInfo {
    private Type type;
    private String content;

    public Type getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * The SDK's Type has kinds, such as a name change.
     */
    public enum Type {
        ;

        public int value() {
            return ordinal();
        }
    }
}
