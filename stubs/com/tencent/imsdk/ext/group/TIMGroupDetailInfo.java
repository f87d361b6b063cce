/*
 * Stand-in for the IM SDK's group details, as the stand-in's service keeps them.
 */
package com.tencent.imsdk.ext.group;

/**
 * The SDK's details also carry the owner, the introduction and the member count.
 */
public class TIMGroupDetailInfo {
    private String groupId;
    private String groupName;
    private String faceUrl;

    /** Made by the stand-in's service (TIMService.addGroup). */
    public TIMGroupDetailInfo(String groupId, String groupName, String faceUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.faceUrl = faceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
