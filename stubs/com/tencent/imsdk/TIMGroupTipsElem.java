/*
 * Stand-in for the IM SDK's group tips element, which the service posts in a group's conversation
 * when its members change. The stand-in's service posts one when a user joins (TIMService.joinGroup).
 */
package com.tencent.imsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no getTipsType(). The SDK's element uses it to tell whether members joined, quit or were
 * kicked. Here the only tips made is the one from TIMService.joinGroup.
 */
public class TIMGroupTipsElem extends TIMElem {
    private String groupId;
    private String groupName;
    private String opUser;
    private TIMUserProfile opUserInfo;
    private TIMGroupMemberInfo opGroupMemberInfo;
    private List<String> userList;
    private List<TIMGroupTipsElemGroupInfo> groupInfoList = Collections.emptyList();
    private Map<String, TIMUserProfile> changedUserInfo = new HashMap<>();
    private Map<String, TIMGroupMemberInfo> changedGroupMemberInfo = new HashMap<>();
    private long memberNum;

    /** A tips of opUser's own membership change in a group that now has memberNum members. */
    TIMGroupTipsElem(String groupId, String groupName, TIMUserProfile opUserInfo,
                     TIMGroupMemberInfo opGroupMemberInfo, long memberNum) {
        super(TIMElemType.GroupTips);
        this.groupId = groupId;
        this.groupName = groupName;
        this.opUser = opUserInfo.getIdentifier();
        this.opUserInfo = opUserInfo;
        this.opGroupMemberInfo = opGroupMemberInfo;
        this.memberNum = memberNum;
        userList = Collections.singletonList(opUser);
        changedUserInfo.put(opUser, opUserInfo);
        changedGroupMemberInfo.put(opUser, opGroupMemberInfo);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    public TIMGroupMemberInfo getOpGroupMemberInfo() {
        return opGroupMemberInfo;
    }

    public List<String> getUserList() {
        return userList;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        return changedUserInfo;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
