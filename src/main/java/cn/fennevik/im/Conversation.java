/*
 * Static helpers that let React Native calls operate on Tencent IM conversations. Each method
 * reads keys such as type, conversationId, msg or draft from a ReadableMap. Most resolve a
 * TIMConversation through getConversationExt, which maps type 1, 2 and 3 to C2C, Group and System.
 * Results go back through an ITimCallback or a React Promise, usually as a Gson JSON string of a
 * WrapperBean with code 0 and a Data payload. One static Gson instance is shared by every method.
 * timMessage2Message turns an SDK message into a MessageBean and is used by getLastMsg.
 */
package cn.fennevik.im;

import android.util.Log;

import cn.fennevik.im.bean.ConversationBean;
import cn.fennevik.im.bean.GroupBean;
import cn.fennevik.im.bean.MessageBean;
import cn.fennevik.im.bean.WrapperBean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Conversation {

    /**
     * Log tag used by the SDK callbacks below.
     */
    private static final String tag = "CONVERSATION";
    /**
     * Shared Gson that parses the incoming "msg" JSON into TIMMessage and serializes every
     * WrapperBean result.
     */
    private static Gson gson = new Gson();

    /**
     * 获取会话列表
     */
    public static List<ConversationBean> getList(){
        // Takes a snapshot of the SDK's conversation list and copies only the peer id and the
        // numeric type value of each entry.
        List<TIMConversation> list =  TIMManager.getInstance().getConversationList();
        ArrayList<ConversationBean> conversationBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ConversationBean bean = new ConversationBean();
            bean.conversationId = list.get(i).getPeer();
            bean.conversationType = list.get(i).getType().value();
            conversationBeans.add(bean);
        }
        return conversationBeans;
    }

    // 将TIMConversation列表转换为ConversationBean列表
    public static List<ConversationBean> getUpdateList(List<TIMConversation> list){
        // Uses the same per-item mapping as getList, applied to a list the caller supplies; an
        // empty list gives an empty result.
        ArrayList<ConversationBean> conversationBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ConversationBean bean = new ConversationBean();
            bean.conversationId = list.get(i).getPeer();
            bean.conversationType = list.get(i).getType().value();
            conversationBeans.add(bean);
        }
        return conversationBeans;
    }

    // ===== Conversation相关方法 =====
    public static void getLocalMessage(ReadableMap options, final ITimCallback iTimCallback) {
        // Loads messages stored locally for the conversation named by type and conversationId, and
        // reports the result asynchronously through iTimCallback.
        TIMConversation conversation = Conversation.getConversationExt(options);
        // msgCount arrives as a string and defaults to 1. A missing key or a non-numeric value
        // such as "abc" throws inside the try, so the count stays 1 after the stack trace is
        // printed.
        int msgCount = 1;
        try {
            msgCount = Integer.valueOf(options.getString("msgCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将消息转化为TIMMessage
        TIMMessage message = gson.fromJson(options.getString("msg"), TIMMessage.class);
        conversation.getLocalMessage(msgCount, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                // A null list is reported as failure code 1 with "error". Any non-null list,
                // including an empty one, is wrapped with code 0 and sent as a JSON string.
                if (timMessages == null) {
                    WritableMap err = Arguments.createMap();
                    err.putInt("code", 1);
                    err.putString("msg", "error");
                    iTimCallback.failure(err);
                } else {
                    WrapperBean wrapperBean = new WrapperBean();
                    wrapperBean.code = 0;
                    wrapperBean.Data = timMessages;
                    iTimCallback.success(gson.toJson(wrapperBean));
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.d(tag, "get message failed. code: " + code + " errmsg: " + desc);
                WritableMap err = Arguments.createMap();
                err.putInt("code", code);
                err.putString("msg", desc);
                iTimCallback.failure(err);
            }
        });
    }

    public static void deleteConversation(ReadableMap options, final ITimCallback iTimCallback) {
        // Types 1, 2 and 3 select C2C, Group and System. Any other value leaves Invalid, which is
        // still handed to the delete call.
        TIMConversationType conversationType = TIMConversationType.Invalid;
        boolean isSucceed = false;
        switch (options.getInt("type")) {
            case 1:
                conversationType = TIMConversationType.C2C;
                break;
            case 2:
                conversationType = TIMConversationType.Group;
                break;
            case 3:
                conversationType = TIMConversationType.System;
                break;
        }
        // When isDeleteMsg is false, only the conversation entry is removed. When it is true, the
        // second call also deletes the conversation's local messages.
        if (!options.getBoolean("isDeleteMsg")){
            isSucceed = TIMManagerExt.getInstance().deleteConversation(conversationType,options.getString("conversationId"));
        }else {
            isSucceed = TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(conversationType,options.getString("conversationId"));
        }
        // A success payload carries code 0 and no Data; a failure carries code 1 with "error".
        if (isSucceed){
            WrapperBean wrapperBean = new WrapperBean();
            wrapperBean.code = 0;
            iTimCallback.success(gson.toJson(wrapperBean));
        }else {
            WritableMap err = Arguments.createMap();
            err.putInt("code", 1);
            err.putString("msg", "error");
            iTimCallback.failure(err);
        }
    }

    public static String getLastMsg(ReadableMap options){
        // Runs synchronously and returns the JSON string directly. With no last message,
        // timMessage2Message(null) yields an empty MessageBean, so Data is an empty object. If the
        // first element is null or Invalid, Data is null.
        TIMConversation conversation = Conversation.getConversationExt(options);
        TIMMessage timMessage = conversation.getLastMsg();
        MessageBean messageBean = Conversation.timMessage2Message(timMessage);
        WrapperBean wrapperBean = new WrapperBean();
        wrapperBean.Data = messageBean;
        wrapperBean.code = 0;
        return gson.toJson(wrapperBean);
    }

    public static TIMConversation getConversationExt(ReadableMap options) {
        // Stays null unless the type is 1, 2 or 3. For any other type, the toString call in the
        // log below throws NullPointerException, so this method never returns null. getUnreadNum
        // depends on this by turning such exceptions into rejections.
        TIMConversation conversation = null;
        Log.d("@@@getConversationExt", options.toString());
        switch (options.getInt("type")) {
            case 1:
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, options.getString("conversationId"));
                break;
            case 2:
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, options.getString("conversationId"));
                break;
            case 3:
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.System, options.getString("conversationId"));
                break;
        }
        Log.d("@@@获取到了", "获取getConversationExt" + conversation.toString());
        return conversation;
    }

    public static int setDraft(ReadableMap options) {
        // Replaces the draft with a single text element holding the "draft" string. Returns 0 if
        // the conversation reports a draft afterwards and 1 if it does not.
        TIMConversation conversation = Conversation.getConversationExt(options);
        TIMMessageDraft draft = new TIMMessageDraft();
        TIMTextElem timTextElem = new TIMTextElem();
        timTextElem.setText(options.getString("draft"));
        draft.addElem(timTextElem);
        conversation.setDraft(draft);
        boolean has = conversation.hasDraft();
        if (has) {
            return 0;
        } else {
            return 1;
        }
    }

    public static void getDraft(ReadableMap options, final Promise promise) {
        // Rejects with code "1" and an empty message when there is no draft. Otherwise Gson
        // serializes the TIMMessageDraft object itself as Data.
        TIMConversation conversation = Conversation.getConversationExt(options);
        TIMMessageDraft draft = conversation.getDraft();
        WrapperBean wrapperBean = new WrapperBean();
        if (draft == null) {
            promise.reject("1", "");
        } else {
            wrapperBean.code = 0;
            wrapperBean.Data = draft;
            promise.resolve(gson.toJson(wrapperBean));
        }
    }

    public static void queryUserProfile(ReadableMap options, final Promise promise) {
        // Both keys are optional, because exceptions from getString are swallowed and the value is
        // left null. An explicit identifier takes precedence; only without one is the peer of the
        // C2C conversation named by conversationId used.
        String identifier = null;
        String conversationId = null;
        try {
            identifier = options.getString("identifier");
        } catch (Exception e) {}

        try {
            conversationId = options.getString("conversationId");
        } catch (Exception e) {}

        if (identifier == null) {
            // 获取会话
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, conversationId);
            identifier = conversation.getPeer();
        }
        // Asks for exactly one profile, and only the first entry of the result is read.
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(identifier);
        TIMFriendshipManager.getInstance().getUsersProfile(identifiers, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc){
                Log.e(tag, "getUsersProfile failed: " + code + " desc");
                promise.reject("1", desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                Log.e(tag, "getUsersProfile succ");
                // A null or empty result rejects with "1" and an empty message.
                if (result != null && result.size() > 0) {
                    TIMUserProfile profile = result.get(0);
                    // Only identifier, nickname and face URL are copied here, while the group-tips
                    // path in timMessage2Message copies the full profile.
                    MessageBean.UserInfo userInfo = new MessageBean.UserInfo();
                    userInfo.identifier = profile.getIdentifier();
                    userInfo.nickname = profile.getNickName();
                    userInfo.faceURL = profile.getFaceUrl();
                    WrapperBean wrapperBean = new WrapperBean();
                    wrapperBean.Data = userInfo;
                    wrapperBean.code = 0;
                    promise.resolve(gson.toJson(wrapperBean));
                } else {
                    promise.reject("1", "");
                }
            }
        });
    }

    public static void getGroupName(ReadableMap options, final Promise promise) {
        // Reads the name synchronously from the local group conversation. Resolves with groupId
        // and groupName, and rejects with "-1" if either is null.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, options.getString("conversationId"));
        String groupName = conversation.getGroupName();
        String groupId = conversation.getPeer();
        if (groupName != null && groupId != null) {
            GroupBean groupInfo = new GroupBean();
            groupInfo.groupId = groupId;
            groupInfo.groupName = groupName;
            WrapperBean wrapperBean = new WrapperBean();
            wrapperBean.Data = groupInfo;
            wrapperBean.code = 0;
            promise.resolve(gson.toJson(wrapperBean));
        } else {
            promise.reject("-1", "群名称获取失败", (Throwable) null);
        }
    }

    public static void queryGroupInfo(ReadableMap options, final Promise promise) {
        // The conversation's peer serves as the single group id queried from the group manager.
        // The first detail entry supplies the id, name and face URL that are returned.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, options.getString("conversationId"));
        String groupId = conversation.getPeer();
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(groupId);
        TIMGroupManager.getInstance().getGroupInfo(identifiers, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc){
                Log.e(tag, "getUsersProfile failed: " + code + " desc");
                promise.reject("1", desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> result) {
                Log.e(tag, "getUsersProfile succ");
                if (result != null && result.size() > 0) {
                    TIMGroupDetailInfo profile = result.get(0);
                    GroupBean groupInfo = new GroupBean();
                    groupInfo.groupId = profile.getGroupId();
                    groupInfo.groupName = profile.getGroupName();
                    groupInfo.faceURL = profile.getFaceUrl();
                    WrapperBean wrapperBean = new WrapperBean();
                    wrapperBean.Data = groupInfo;
                    wrapperBean.code = 0;
                    promise.resolve(gson.toJson(wrapperBean));
                } else {
                    // A null or empty detail list rejects with "1" and an empty message.
                    promise.reject("1", "");
                }
            }
        });
    }

    public static void getUnreadNum(ReadableMap options, final Promise promise) {
        // Any exception, such as the NullPointerException from an unknown type in
        // getConversationExt, becomes a rejection with code "1".
        try {
            TIMConversation conversation = Conversation.getConversationExt(options);
            // The unread count is cast to int before it crosses the bridge.
            promise.resolve((int)conversation.getUnreadMessageNum());
        } catch (Exception e) {
            promise.reject("1", e);
        }
    }

    public static void setReadMessage(ReadableMap options, final Promise promise) {
        TIMConversation conversation = Conversation.getConversationExt(options);
        // A missing or unparseable "msg" leaves message null, and that null is passed to
        // setReadMessage as is.
        TIMMessage message = null;
        try {
            message = gson.fromJson(options.getString("msg"), TIMMessage.class);
        } catch (Exception e) {
        }
        conversation.setReadMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(tag, "setReadMessage failed, code: " + code + "|desc: " + desc);
                promise.reject("1", "设置消息已读失败");
            }

            @Override
            public void onSuccess() {
                Log.d(tag, "setReadMessage succ");
                // Resolves with 0 on success; a failure rejects with a fixed message, and the SDK
                // code appears only in the log.
                promise.resolve(0);
            }
        });
    }

    // ===== Message相关方法 =====
    public static MessageBean timMessage2Message(TIMMessage timMessage) {
        // A null input returns an empty MessageBean with msg unset. If the first element is null
        // or Invalid, the method returns null instead of a bean. Otherwise header fields are
        // copied and only element 0 is converted, so msg holds at most one entry.
        MessageBean message = new MessageBean();
        if (timMessage != null) {
            TIMConversation conversation = timMessage.getConversation();
            TIMConversationType conversationType = conversation.getType();
            message.tMsgId = timMessage.getMsgId();
            message.tUniqueId = timMessage.getMsgUniqueId();
            message.sender = timMessage.getSender();
            message.isSelf = timMessage.isSelf();
            message.elemCount = timMessage.getElementCount();
            message.status = timMessage.status().getStatus();
            message.conversationType = conversationType.value();
            // Converts seconds to milliseconds, for example 1500 s becomes 1500000 ms; the long
            // literal keeps the multiplication in long arithmetic.
            message.timestamp = timMessage.timestamp() * 1000L;  // 秒转毫秒
            // groupId is filled only for group conversations and stays unset for C2C and System.
            if (conversationType == TIMConversationType.Group) {
                message.groupId = conversation.getPeer();
            }
            if (timMessage.getElementCount() > 0) {
                TIMElem ele = timMessage.getElement(0);
                if (ele == null){
                    Log.e("timMessage2Message", "msg found null elem");
                    return null;
                }
                TIMElemType type = ele.getType();
                if (type == TIMElemType.Invalid) {
                    Log.e("timMessage2Message", "invalid");
                    return null;
                }
                List<MessageBean.Msg> msgList = new ArrayList<>();
                MessageBean.Msg msg = new MessageBean.Msg();
                // 目前只转换第一个元素
                switch (type) {
                    case Text:
                        TIMTextElem txtEle = (TIMTextElem) ele;
                        msg.data = txtEle.getText();
                        msg.type = txtEle.getType().name();
                        break;
                    case Custom:
                        TIMCustomElem customElem = (TIMCustomElem) ele;
                        // The custom payload bytes are decoded with the platform default charset,
                        // because no charset is given.
                        String data = new String(customElem.getData());
                        msg.data = data;
                        msg.type = customElem.getType().name();
                        break;
                    case GroupSystem:
                        TIMGroupSystemElem groupSystem = (TIMGroupSystemElem) ele;
                        msg.type = TIMElemType.GroupSystem.name();
                        // subType holds the numeric value of the SDK's group-system sub-type enum.
                        msg.subType = groupSystem.getType().value();
                        msg.groupId = groupSystem.getGroupId();
                        msg.user = groupSystem.getOpUser();
                        msg.msg = groupSystem.getOpReason();
                        String content = null;
                        // User data is optional; when it is absent, content stays null.
                        if (groupSystem.getUserData() != null){
                            content = new String(groupSystem.getUserData());
                        }
                        msg.content = content;
                        break;
                    case GroupTips:
                        TIMGroupTipsElem groupTips = (TIMGroupTipsElem) ele;
                        msg.type = TIMElemType.GroupTips.name();
                        msg.subType = groupTips.getType().value();
                        msg.groupId = groupTips.getGroupId();
                        msg.user = groupTips.getOpUser();
                        msg.userList = groupTips.getUserList();
                        msg.groupName = groupTips.getGroupName();
                        // 群信息变更
                        List<TIMGroupTipsElemGroupInfo> groupInfoList = groupTips.getGroupInfoList();
                        List<MessageBean.GroupChangeInfo> groupChangeList = new ArrayList<>();
                        // Each group attribute change becomes a pair holding the change type's
                        // numeric value and the new content.
                        for (int i=0; i<groupInfoList.size(); i++){
                            MessageBean.GroupChangeInfo groupChangeInfo = new MessageBean.GroupChangeInfo();
                            groupChangeInfo.value = groupInfoList.get(i).getContent();
                            groupChangeInfo.type = groupInfoList.get(i).getType().value();
                            groupChangeList.add(groupChangeInfo);
                        }
                        msg.groupChangeList = groupChangeList;
                        // 群成员变更
                        Map<String, TIMGroupMemberInfo> changedGroupMemberInfo = groupTips.getChangedGroupMemberInfo();
                        // Only the keys of the changed-member map, the member ids, are kept here;
                        // the full map is stored separately in changedGroupMemberInfo.
                        List memberChangeList = Arrays.asList(changedGroupMemberInfo.keySet().toArray());
                        msg.memberChangeList = memberChangeList;
                        // 操作人信息
                        TIMUserProfile opUserInfo = groupTips.getOpUserInfo();
                        MessageBean.UserInfo userInfo = new MessageBean.UserInfo();
                        userInfo.allowType = opUserInfo.getAllowType();
                        userInfo.birthday = opUserInfo.getBirthday();
                        userInfo.identifier = opUserInfo.getIdentifier();
                        userInfo.nickname = opUserInfo.getNickName();
                        userInfo.faceURL = opUserInfo.getFaceUrl();
                        userInfo.selfSignature = opUserInfo.getSelfSignature();
                        userInfo.gender = opUserInfo.getGender();
                        userInfo.location = opUserInfo.getLocation();
                        userInfo.language = opUserInfo.getLanguage();
                        userInfo.customInfo = opUserInfo.getCustomInfo();
                        msg.userInfo = userInfo;
                        // 操作人成员资料
                        TIMGroupMemberInfo opGroupMemberInfo = groupTips.getOpGroupMemberInfo();
                        MessageBean.GroupMemberInfo groupMemberInfo = new MessageBean.GroupMemberInfo();
                        groupMemberInfo.member = opGroupMemberInfo.getUser();
                        groupMemberInfo.nameCard = opGroupMemberInfo.getNameCard();
                        groupMemberInfo.joinTime = opGroupMemberInfo.getJoinTime();
                        groupMemberInfo.role = opGroupMemberInfo.getRole();
                        // silentUntil receives the value from getSilenceSeconds as is.
                        groupMemberInfo.silentUntil = opGroupMemberInfo.getSilenceSeconds();
                        groupMemberInfo.customInfo = opGroupMemberInfo.getCustomInfo();
                        msg.groupMemberInfo = groupMemberInfo;
                        // 变更用户资料信息
                        msg.changedUserInfo = groupTips.getChangedUserInfo();
                        // 变更的群成员资料
                        msg.changedGroupMemberInfo = groupTips.getChangedGroupMemberInfo();
                        // 群成员数
                        msg.memberNum = groupTips.getMemberNum();
                        break;
                    // Other element types still add a Msg to the list, with every field unset.
                    default:
                        break;
                }
                msgList.add(msg);
                message.msg = msgList;
            }
        }
        return message;
    }
}
