/*
 * Serializable pair of a conversation id string and integer type code.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;

public class ConversationBean implements Serializable {
    public String conversationId;
    public int conversationType;
}
