/*
 * Stand-in for the IM service behind the SDK (not part of the SDK): an in-memory store of users,
 * groups, conversations and their messages, which the SDK stand-ins beside it read and change.
 * Users and groups come to exist and messages arrive only through its "Service side" calls.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TIMService {
    static final Map<String, TIMUserProfile> users = new HashMap<>();
    static final Map<String, TIMGroupDetailInfo> groups = new HashMap<>();
    static final Map<String, Map<String, TIMGroupMemberInfo>> members = new HashMap<>();
    static final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    static final Map<String, List<TIMMessage>> messages = new HashMap<>();
    private static long lastUniqueId;

    private TIMService() {
    }

    /** Service side: a user with this id, nickname and face URL exists. */
    public static void addUser(String identifier, String nickName, String faceUrl) {
        users.put(identifier, new TIMUserProfile(identifier, nickName, faceUrl));
    }

    /** Service side: a group with this id, name and face URL exists, with no members yet. */
    public static void addGroup(String groupId, String groupName, String faceUrl) {
        groups.put(groupId, new TIMGroupDetailInfo(groupId, groupName, faceUrl));
        members.put(groupId, new LinkedHashMap<String, TIMGroupMemberInfo>());
    }

    /** Service side: a known user joins a known group; the group tips telling so arrives in its conversation. */
    public static TIMMessage joinGroup(String groupId, String user) {
        Map<String, TIMGroupMemberInfo> group = members.get(groupId);
        if (group == null || !users.containsKey(user)) {
            throw new IllegalArgumentException("unknown group or user: " + groupId + ", " + user);
        }
        TIMGroupMemberInfo member = new TIMGroupMemberInfo(user, now());
        group.put(user, member);
        return receive(TIMConversationType.Group, groupId, user, new TIMGroupTipsElem(groupId,
                groups.get(groupId).getGroupName(), users.get(user), member, group.size()));
    }

    /** Service side: sender's message of one element arrives in the conversation (type, peer), unread. */
    public static TIMMessage receive(TIMConversationType type, String peer, String sender, TIMElem elem) {
        TIMMessage message = new TIMMessage(type, peer, sender, ++lastUniqueId, now(), elem);
        String key = key(type, peer);
        if (!messages.containsKey(key)) {
            messages.put(key, new ArrayList<TIMMessage>());
        }
        messages.get(key).add(message);
        TIMManager.getInstance().getConversation(type, peer);
        return message;
    }

    /** Stand-in internal, for TIMManagerExt: drops a conversation (and its messages); true when it existed. */
    public static boolean removeConversation(TIMConversationType type, String peer, boolean withMessages) {
        String key = key(type, peer);
        if (withMessages) {
            messages.remove(key);
        }
        return conversations.remove(key) != null;
    }

    static List<TIMMessage> messages(TIMConversationType type, String peer) {
        List<TIMMessage> list = messages.get(key(type, peer));
        return list != null ? list : Collections.<TIMMessage>emptyList();
    }

    static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
