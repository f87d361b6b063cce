/*
 * Stand-in for the IM SDK's group system notice element (sent by the service about a group).
 */
package com.tencent.imsdk;

/**
 * Carries no subtype, while the SDK's element reports one through getSubtype().
 */
public class TIMGroupSystemElem extends TIMElem {
    private String groupId;
    private String opUser;
    private String opReason;
    private byte[] userData;

    /** Service side: a notice about groupId by opUser, to deliver with TIMService.receive. */
    public TIMGroupSystemElem(String groupId, String opUser, String opReason, byte[] userData) {
        super(TIMElemType.GroupSystem);
        this.groupId = groupId;
        this.opUser = opUser;
        this.opReason = opReason;
        this.userData = userData;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public String getOpReason() {
        return opReason;
    }

    public byte[] getUserData() {
        return userData;
    }
}
