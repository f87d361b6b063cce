/*
 * Stand-in for the IM SDK's message. It names its conversation by type and peer only, so it goes to
 * JSON and back with Gson; its unique id grows with each delivery and orders a conversation.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMMessage {
    private TIMConversationType conversationType;
    private String peer;
    private String msgId;
    private long msgUniqueId;
    private String sender;
    private long timestamp;
    private TIMMessageStatus status;
    private List<TIMElem> elems = new ArrayList<>();

    /**
     * Package-private, unlike the SDK, where outgoing messages are built with new TIMMessage() and
     * addElement. Here messages come only from TIMService.receive, and there is no call that sends
     * them.
     */
    TIMMessage(TIMConversationType conversationType, String peer, String sender, long msgUniqueId,
               long timestamp, TIMElem elem) {
        this.conversationType = conversationType;
        this.peer = peer;
        this.msgId = UUID.randomUUID().toString();
        this.msgUniqueId = msgUniqueId;
        this.sender = sender;
        this.timestamp = timestamp;
        this.status = TIMMessageStatus.SendSucc;
        elems.add(elem);
    }

    public TIMConversation getConversation() {
        return TIMManager.getInstance().getConversation(conversationType, peer);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }

    public String getSender() {
        return sender;
    }

    /** The stand-in's service only delivers messages from others. */
    public boolean isSelf() {
        return false;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }
}
