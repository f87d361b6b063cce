/*
 * Stand-in for the IM SDK's group member record. The stand-in's service keeps the user and the join
 * time (seconds); name card, role, silence and custom fields stay unset.
 */
package com.tencent.imsdk;

import java.util.Map;

public class TIMGroupMemberInfo {
    private String user;
    private long joinTime;
    private String nameCard;
    private int role;
    private long silenceSeconds;
    private Map<String, byte[]> customInfo;

    TIMGroupMemberInfo(String user, long joinTime) {
        this.user = user;
        this.joinTime = joinTime;
    }

    public String getUser() {
        return user;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getNameCard() {
        return nameCard;
    }

    public int getRole() {
        return role;
    }

    public long getSilenceSeconds() {
        return silenceSeconds;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
