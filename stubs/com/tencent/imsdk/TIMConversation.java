/*
 * Stand-in for the IM SDK's conversation: reads its messages from the stand-in's service, and keeps
 * its draft and how far it has been read.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private TIMMessageDraft draft;
    private long readUpTo;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Up to count messages older than lastMsg (all when it is null), newest first. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        if (count < 1) {
            callback.onError(1, "count must be at least 1");
            return;
        }
        List<TIMMessage> messages = TIMService.messages(type, peer);
        List<TIMMessage> page = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
            if (lastMsg == null || messages.get(i).getMsgUniqueId() < lastMsg.getMsgUniqueId()) {
                page.add(messages.get(i));
            }
        }
        callback.onSuccess(page);
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> messages = TIMService.messages(type, peer);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    public String getGroupName() {
        TIMGroupDetailInfo group = type == TIMConversationType.Group ? TIMService.groups.get(peer) : null;
        return group == null ? null : group.getGroupName();
    }

    public long getUnreadMessageNum() {
        long count = 0;
        for (TIMMessage message : TIMService.messages(type, peer)) {
            if (!message.isSelf() && message.getMsgUniqueId() > readUpTo) {
                count++;
            }
        }
        return count;
    }

    /** Marks read every message up to msg, or all of them when it is null. */
    public void setReadMessage(TIMMessage msg, TIMCallBack callback) {
        TIMMessage last = msg != null ? msg : getLastMsg();
        if (last != null) {
            readUpTo = Math.max(readUpTo, last.getMsgUniqueId());
        }
        callback.onSuccess();
    }
}
