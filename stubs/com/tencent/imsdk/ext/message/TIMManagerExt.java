/*
 * Stand-in for the IM SDK's conversation deletes, applied to the stand-in's service.
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMService;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** Drops the conversation from the list and keeps its messages; true when it existed. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return TIMService.removeConversation(type, peer, false);
    }

    /** Drops the conversation and its messages; true when it existed. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return TIMService.removeConversation(type, peer, true);
    }
}
