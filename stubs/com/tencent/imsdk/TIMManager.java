/*
 * Stand-in for the IM SDK's entry point: the conversations the stand-in's service holds.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** The conversation with peer, created on first use. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = TIMService.key(type, peer);
        TIMConversation conversation = TIMService.conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            TIMService.conversations.put(key, conversation);
        }
        return conversation;
    }

    public List<TIMConversation> getConversationList() {
        return new ArrayList<>(TIMService.conversations.values());
    }
}
