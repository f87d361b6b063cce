/*
 * Extends the base event with type "cstm" and adds a page, a page view time, an event name, an
 * optional number and an optional variable object. EventBuilder collects these after the base
 * builder has drawn the shared fields. toJsonObject then adds them to the base JSON, skipping the
 * optional ones when they are absent.
 */
package com.growingio.android.sdk.gpush.core.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义数据。
 * <p>
 * 使用 {@link EventBuilder} 进行 {@code CustomEvent} 的构造。<br/>
 * 使用 {@link EventBuilder#build()} 生成 {@link CustomEvent} 对象。
 */
public class CustomEvent extends BaseEvent {

    private static final String EVENT_TYPE = "cstm";

    private static final String KEY_PAGE = "p";
    private static final String KEY_PAGE_VIEW_TIME = "ptm";
    private static final String KEY_EVENT_NAME = "n";
    private static final String KEY_EVENT_NUMBER = "num";
    private static final String KEY_EVENT_VARIABLE = "var";

    private final String mPage;
    private final long mPageViewTime;
    private final String mEventName;
    private final Number mEventNumber;
    private final JSONObject mEventVariable;

    private CustomEvent(EventBuilder eventBuilder) {
        super(eventBuilder);

        mPage = eventBuilder.mPage;
        mPageViewTime = eventBuilder.mPageViewTime;
        mEventName = eventBuilder.mEventName;
        mEventNumber = eventBuilder.mEventNumber;
        mEventVariable = eventBuilder.mEventVariable;
    }

    public String getEventName() {
        return mEventName;
    }

    public Number getEventNumber() {
        return mEventNumber;
    }

    public JSONObject getEventVariable() {
        return mEventVariable;
    }

    @Override
    public JSONObject toJsonObject() {
        // Starts from the base keys and adds the custom ones. For example, name "buy", number 2
        // and an empty variable object yield n "buy", num 2 and ptm 0, with no p and no var.
        JSONObject jsonObject = super.toJsonObject();
        try {
            if (!TextUtils.isEmpty(mPage)) {
                jsonObject.put(KEY_PAGE, mPage);
            }
            // Always written; the value is 0 when setPageViewTime was never called.
            jsonObject.put(KEY_PAGE_VIEW_TIME, mPageViewTime);
            // Always put, but a null name leaves the n key out, because JSONObject.put removes the
            // key for null.
            jsonObject.put(KEY_EVENT_NAME, mEventName);
            if (mEventNumber != null) {
                jsonObject.put(KEY_EVENT_NUMBER, mEventNumber);
            }
            // An empty variable object is treated like a missing one and left out.
            if (mEventVariable != null && mEventVariable.length() > 0) {
                jsonObject.put(KEY_EVENT_VARIABLE, mEventVariable);
            }
        } catch (JSONException e) {
            // On failure the partially filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static final class EventBuilder extends BaseEventBuilder<CustomEvent> {

        private String mPage;
        private long mPageViewTime = 0L;
        private String mEventName;
        private Number mEventNumber;
        private JSONObject mEventVariable;

        public EventBuilder() {
        }

        public EventBuilder setPage(String page) {
            this.mPage = page;
            return this;
        }

        public EventBuilder setPageViewTime(long pageViewTime) {
            this.mPageViewTime = pageViewTime;
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            this.mEventName = eventName;
            return this;
        }

        public EventBuilder setEventNumber(Number eventNumber) {
            this.mEventNumber = eventNumber;
            return this;
        }

        /**
         * The object is kept by reference, so changing it after build changes this event's
         * variable and its JSON.
         */
        public EventBuilder setEventVariable(JSONObject eventVariable) {
            this.mEventVariable = eventVariable;
            return this;
        }

        @Override
        protected String getEventType() {
            return EVENT_TYPE;
        }

        @Override
        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
