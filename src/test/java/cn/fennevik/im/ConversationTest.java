/*
 * Calls Conversation's static methods the way the app's IM module does. Messages are fed in
 * through TIMService.receive, and results come back as JSON strings, either returned directly or
 * passed to a Callback or ValuePromise. Before each test, every static Map in TIMService is
 * emptied so users, groups and messages don't leak between tests. Option maps carry type (1 C2C, 2
 * Group, 3 System) and conversationId, plus per-call keys. Successful payloads hold their result
 * under "Data", and most failures here carry code 1.
 */
package cn.fennevik.im;

import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMConversationType.Group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fennevik.ValuePromise;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMService;
import com.tencent.imsdk.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The IM bridge as the app's IM module calls it, over the stand-in IM service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /**
     * Collects a callback-style result: success gets a JSON string that is parsed into data, and
     * failure keeps the error map. Only one of the two fields is filled per call.
     */
    private static class Callback implements ITimCallback {
        JsonObject data;
        WritableMap err;

        @Override
        public void success(Object data) {
            this.data = json(data);
        }

        @Override
        public void failure(WritableMap err) {
            this.err = err;
        }
    }

    @Before
    public void emptyService() throws Exception {
        // Map fields are found by type rather than by name, so any map TIMService adds later is
        // emptied as well. field.get(null) reads them as static fields.
        for (Field field : TIMService.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                // setAccessible lets non-public fields be read and cleared.
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
    }

    private static JsonObject json(Object s) {
        return JsonParser.parseString((String) s).getAsJsonObject();
    }

    /**
     * more is read as alternating keys and values. type and conversationId are put afterwards, so
     * they override the same keys in more. For example, opts(1, "alice", "msgCount", "2") gives
     * msgCount "2", type 1 and conversationId "alice".
     */
    private static JavaOnlyMap opts(int type, String id, Object... more) {
        JavaOnlyMap map = JavaOnlyMap.of(more);
        map.putInt("type", type);
        map.putString("conversationId", id);
        return map;
    }

    /**
     * Every message has "alice" as sender whatever the peer is. The received TIMMessage is
     * returned so a test can read its timestamp.
     */
    private static TIMMessage text(TIMConversationType type, String peer, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return TIMService.receive(type, peer, "alice", elem);
    }

    /**
     * Always pages alice's C2C conversation. The count is passed as a string, and last is a
     * message object from an earlier page, serialized back to JSON. A null last asks for the
     * newest messages.
     */
    private static JsonArray page(String count, JsonElement last) {
        Callback cb = new Callback();
        Conversation.getLocalMessage(opts(1, "alice", "msgCount", count, "msg", last == null ? null : last.toString()), cb);
        return cb.data.getAsJsonArray("Data");
    }

    private static String texts(JsonArray messages) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement m : messages) {
            // Takes the text of each message's first elem, so every paged message must start with
            // a text elem.
            sb.append(m.getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject().get("text").getAsString()).append(' ');
        }
        return sb.toString().trim();
    }

    private static JsonObject lastMsg(int type, String id) {
        // getLastMsg returns its JSON string directly instead of going through a callback.
        return json(Conversation.getLastMsg(opts(type, id))).getAsJsonObject("Data");
    }

    private static String firstElem(JsonObject message) {
        return message.getAsJsonArray("msg").get(0).toString();
    }

    @Test
    public void listsEveryConversationWithItsTypeCode() {
        text(C2C, "alice", "hi");
        text(Group, "g1", "hello");
        String expected = "[{\"conversationId\":\"alice\",\"conversationType\":1},{\"conversationId\":\"g1\",\"conversationType\":2}]";
        // The order follows the order in which the conversations were first received: alice, then
        // g1. getUpdateList, given the manager's conversation list, yields the same shape.
        assertEquals(expected, new Gson().toJson(Conversation.getList()));
        assertEquals(expected, new Gson().toJson(Conversation.getUpdateList(TIMManager.getInstance().getConversationList())));
    }

    @Test
    public void pagesFromTheLastMessageOfThePreviousPage() {
        for (int i = 1; i <= 5; i++) {
            text(C2C, "alice", "m" + i);
        }
        // Trace with m1 to m5 received in order: a page of 2 runs newest first, giving m5 m4.
        // Anchoring on m4 (index 1) gives m3 m2, then anchoring on m2 gives m1 alone. Anchoring on
        // m1 gives an empty page.
        JsonArray first = page("2", null);
        assertEquals("m5 m4", texts(first));
        JsonArray second = page("2", first.get(1));
        assertEquals("m3 m2", texts(second));
        JsonArray third = page("2", second.get(1));
        assertEquals("m1", texts(third));
        assertEquals("", texts(page("2", third.get(0))));
        // no count: one message; a count below 1 fails with the SDK's code
        assertEquals("m5", texts(page(null, null)));
        Callback cb = new Callback();
        Conversation.getLocalMessage(opts(1, "alice", "msgCount", "0"), cb);
        // msgCount "0" goes to the error map, not to data, with code 1.
        assertEquals(1, cb.err.getInt("code"));
    }

    @Test
    public void lastMessageOfEachKind() {
        TIMMessage hi = text(C2C, "alice", "hi");
        JsonObject message = lastMsg(1, "alice");
        // The JSON timestamp equals TIMMessage.timestamp() times 1000.
        assertEquals(hi.timestamp() * 1000, message.get("timestamp").getAsLong());
        assertEquals(1, message.get("conversationType").getAsInt());
        // groupId appears only for Group conversations; it is absent here for C2C and below for
        // System.
        assertFalse(message.has("groupId"));
        // A text elem becomes type "Text" with its text under "data", subType 0 and memberNum 0.
        assertEquals("{\"data\":\"hi\",\"subType\":0,\"type\":\"Text\",\"memberNum\":0}", firstElem(message));

        // A custom elem's bytes come back as a string in "data", which is why the expected JSON is
        // escaped inside a string.
        TIMService.receive(Group, "g1", "bob", new TIMCustomElem("{\"k\":1}".getBytes()));
        message = lastMsg(2, "g1");
        assertEquals("g1", message.get("groupId").getAsString());
        assertEquals("bob", message.get("sender").getAsString());
        assertEquals("{\"data\":\"{\\\"k\\\":1}\",\"subType\":0,\"type\":\"Custom\",\"memberNum\":0}", firstElem(message));

        // A system elem's four values come back as groupId, user, msg and content, with subType 3.
        // This is a System conversation, so the message itself carries no groupId.
        TIMService.receive(TIMConversationType.System, "sys", "admin",
                new TIMGroupSystemElem("g1", "admin", "welcome", "x".getBytes()));
        message = lastMsg(3, "sys");
        assertFalse(message.has("groupId"));
        assertEquals("{\"groupId\":\"g1\",\"user\":\"admin\",\"msg\":\"welcome\",\"subType\":3,\"type\":\"GroupSystem\","
                + "\"content\":\"x\",\"memberNum\":0}", firstElem(message));

        // No receive call is made here. Joining g2 alone produces a GroupTips last message, filled
        // from addGroup's name, addUser's nickname and the single member, so memberNum is 1.
        TIMService.addUser("bob", "Bob", null);
        TIMService.addGroup("g2", "Poets", null);
        TIMService.joinGroup("g2", "bob");
        JsonObject tips = lastMsg(2, "g2").getAsJsonArray("msg").get(0).getAsJsonObject();
        assertEquals("GroupTips", tips.get("type").getAsString());
        assertEquals("Poets", tips.get("groupName").getAsString());
        assertEquals("[\"bob\"]", tips.get("memberChangeList").toString());
        assertEquals("Bob", tips.getAsJsonObject("userInfo").get("nickname").getAsString());
        assertEquals("bob", tips.getAsJsonObject("groupMemberInfo").get("member").getAsString());
        assertEquals(1, tips.get("memberNum").getAsInt());
    }

    @Test
    public void deletesConversationWithOrWithoutItsMessages() {
        text(C2C, "alice", "a");
        text(C2C, "bob", "b");
        Callback kept = new Callback();
        // Both deletions succeed with code 0 and both conversations leave the list. alice's
        // messages survive because isDeleteMsg is false, so getLastMsg still finds one; bob's are
        // gone.
        Conversation.deleteConversation(opts(1, "alice", "isDeleteMsg", false), kept);
        assertEquals(0, kept.data.get("code").getAsInt());
        Callback dropped = new Callback();
        Conversation.deleteConversation(opts(1, "bob", "isDeleteMsg", true), dropped);
        assertEquals(0, dropped.data.get("code").getAsInt());
        assertTrue(Conversation.getList().isEmpty());
        assertTrue(lastMsg(1, "alice").has("msg"));
        assertFalse(lastMsg(1, "bob").has("msg"));

        Callback unknown = new Callback();
        // A conversation that was never created fails through the error map with code 1.
        Conversation.deleteConversation(opts(2, "nobody", "isDeleteMsg", false), unknown);
        assertEquals(1, unknown.err.getInt("code"));
    }

    @Test
    public void keepsADraft() {
        ValuePromise none = new ValuePromise();
        // With no draft set, the promise is rejected, and its code arrives as the string "1".
        Conversation.getDraft(opts(1, "alice"), none);
        assertEquals("1", none.rejectCode);
        // setDraft returns 0 synchronously. getDraft then resolves with a JSON string containing
        // the draft text.
        assertEquals(0, Conversation.setDraft(opts(1, "alice", "draft", "half a line")));
        ValuePromise draft = new ValuePromise();
        Conversation.getDraft(opts(1, "alice"), draft);
        assertTrue(((String) draft.value).contains("\"text\":\"half a line\""));
    }

    /**
     * Returns the count when the promise resolved, otherwise the reject code, so one assertion can
     * check either outcome.
     */
    private static Object unread(int type) {
        ValuePromise p = new ValuePromise();
        Conversation.getUnreadNum(opts(type, "alice"), p);
        return p.value != null ? p.value : p.rejectCode;
    }

    @Test
    public void countsUnreadUntilRead() {
        for (int i = 1; i <= 3; i++) {
            text(C2C, "alice", "m" + i);
        }
        assertEquals(3, unread(1));
        // A page of 3 is m3 m2 m1, so index 1 is m2. Marking read up to m2 leaves only m3 unread.
        Conversation.setReadMessage(opts(1, "alice", "msg", page("3", null).get(1).toString()), new ValuePromise());
        assertEquals(1, unread(1));
        ValuePromise all = new ValuePromise();
        // With no "msg" key, every message is marked read and the promise resolves with 0.
        Conversation.setReadMessage(opts(1, "alice"), all);
        assertEquals(0, all.value);
        assertEquals(0, unread(1));
        // Type 4 is not one of the conversation codes and is rejected with "1".
        assertEquals("1", unread(4));
    }

    @Test
    public void queriesAUserProfile() {
        TIMService.addUser("alice", "Alice", "alice.png");
        ValuePromise byId = new ValuePromise();
        // When identifier is present it wins and conversationId "zed" is ignored. conversationId
        // alone is used as the user id, and an unknown identifier rejects with "1".
        Conversation.queryUserProfile(JavaOnlyMap.of("identifier", "alice", "conversationId", "zed"), byId);
        JsonObject alice = json(byId.value).getAsJsonObject("Data");
        assertEquals("alice Alice alice.png", alice.get("identifier").getAsString() + " "
                + alice.get("nickname").getAsString() + " " + alice.get("faceURL").getAsString());
        ValuePromise byConversation = new ValuePromise();
        Conversation.queryUserProfile(JavaOnlyMap.of("conversationId", "alice"), byConversation);
        assertEquals(byId.value, byConversation.value);
        ValuePromise unknown = new ValuePromise();
        Conversation.queryUserProfile(JavaOnlyMap.of("identifier", "zed"), unknown);
        assertEquals("1", unknown.rejectCode);
    }

    @Test
    public void namesAndDescribesAGroup() {
        TIMService.addGroup("g1", "Poets", "g1.png");
        ValuePromise name = new ValuePromise();
        Conversation.getGroupName(JavaOnlyMap.of("conversationId", "g1"), name);
        // Exact JSON: code 0, then Data. getGroupName gives id and name, and queryGroupInfo adds
        // faceURL.
        assertEquals("{\"code\":0,\"Data\":{\"groupId\":\"g1\",\"groupName\":\"Poets\"}}", name.value);
        ValuePromise info = new ValuePromise();
        Conversation.queryGroupInfo(JavaOnlyMap.of("conversationId", "g1"), info);
        assertEquals("{\"code\":0,\"Data\":{\"groupId\":\"g1\",\"groupName\":\"Poets\",\"faceURL\":\"g1.png\"}}", info.value);

        ValuePromise notAGroup = new ValuePromise();
        Conversation.getGroupName(JavaOnlyMap.of("conversationId", "alice"), notAGroup);
        // For a conversation that isn't a group, getGroupName rejects with "-1" while
        // queryGroupInfo rejects with "1".
        assertEquals("-1", notAGroup.rejectCode);
        ValuePromise unknown = new ValuePromise();
        Conversation.queryGroupInfo(JavaOnlyMap.of("conversationId", "alice"), unknown);
        assertEquals("1", unknown.rejectCode);
    }
}
