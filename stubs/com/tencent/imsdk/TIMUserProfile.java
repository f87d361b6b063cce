/*
 * Stand-in for the IM SDK's user profile. The stand-in's service keeps id, nickname and face URL;
 * the other fields stay unset.
 */
package com.tencent.imsdk;

import java.util.Map;

public class TIMUserProfile {
    private String identifier;
    private String nickName;
    private String faceUrl;
    private String allowType;
    private String selfSignature;
    private String location;
    private int gender;
    private long birthday;
    private long language;
    private Map<String, byte[]> customInfo;

    TIMUserProfile(String identifier, String nickName, String faceUrl) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getAllowType() {
        return allowType;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public String getLocation() {
        return location;
    }

    public int getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public long getLanguage() {
        return language;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
