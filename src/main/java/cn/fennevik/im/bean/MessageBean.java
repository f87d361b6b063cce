/*
 * Serializable message record with top-level metadata plus a list of Msg entries. Each Msg carries
 * payload strings, membership lists and optional user, group-member and group-change details
 * through the nested static classes. All fields are public and mutable with no validation, so
 * callers fill and read them directly.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class MessageBean implements Serializable {

    public long timestamp;

    /**
     * A field initializer, so every constructed bean starts with a different random UUID string
     * unless a caller reassigns it.
     */
    public String msgId = UUID.randomUUID().toString();//128位
    public long tUniqueId;//消息唯一id
    public String sender;
    public String groupId;
    public String tMsgId;
    public long elemCount;
    public int status;//消息状态

    public boolean isSelf;

    public int conversationType;
    public List<Msg> msg;

    public static class UserInfo {
        public String allowType;
        public long birthday;
        public Object customInfo;
        public String faceURL;
        public int gender;
        public String identifier;
        public long language;
        public String location;
        public String nickname;
        public String selfSignature;
    }

    public class ChangedUserInfo {
    }

    public class ChangedGroupMemberInfo {
    }

    public static class GroupMemberInfo {
        public Object customInfo;
        public long joinTime;
        public String member;
        public String nameCard;
        public int role;
        public long silentUntil;
    }

    public static class GroupChangeInfo {
        public int type;
        public String value;
    }

    public class CustomInfo {
    }

    /**
     * Static nested, so instances can be created without an enclosing MessageBean.
     */
    public static class Msg {
        public String data;
        public List<String> memberChangeList;
        public List<String> userList;
        public String groupName;
        public String groupId;
        public String user;
        public String msg;
        public int subType;
        public String type;//消息类型
        public Object content;//消息对象


        public UserInfo userInfo;
        public Object changedUserInfo;
        public List<GroupChangeInfo> groupChangeList;
        public Object changedGroupMemberInfo;
        public GroupMemberInfo groupMemberInfo;
        public long memberNum;
    }
}
