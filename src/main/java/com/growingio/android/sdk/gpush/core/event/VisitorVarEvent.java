/*
 * Extends the base event with type "vstr" and one visitor variable object, written under "var".
 * The builder starts that object as an empty JSONObject and ignores null, so every built event
 * carries a non-null variable. Its JSON therefore always has a var key holding at least {}.
 */
package com.growingio.android.sdk.gpush.core.event;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客属性数据。
 * <p>
 * 使用 {@link EventBuilder} 进行 {@code VisitorVarEvent} 的构造。<br/>
 * 使用 {@link EventBuilder#build()} 生成 {@link VisitorVarEvent} 对象。
 */
public class VisitorVarEvent extends BaseEvent {

    private static final String EVENT_TYPE = "vstr";
    private static final String KEY_VISITOR_VARIABLE = "var";
    private static final String TAG = "VisitorVarEvent";

    private final JSONObject mVisitorVariable;

    private VisitorVarEvent(EventBuilder eventBuilder) {
        super(eventBuilder);

        this.mVisitorVariable = eventBuilder.mVisitorVariable;
    }

    public JSONObject getVisitorVariable() {
        return mVisitorVariable;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            // Unlike CustomEvent, var is written even when the object is empty.
            jsonObject.put(KEY_VISITOR_VARIABLE, mVisitorVariable);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return jsonObject;
    }

    public static final class EventBuilder extends BaseEventBuilder<VisitorVarEvent> {

        private JSONObject mVisitorVariable;

        public EventBuilder() {
            mVisitorVariable = new JSONObject();
        }

        /**
         * Replaces the default object by reference, so changes made to the passed object after
         * build show up in the event.
         */
        public EventBuilder setVisitorVariable(JSONObject visitorVariable) {
            if (visitorVariable != null) {
                mVisitorVariable = visitorVariable;
            }
            return this;
        }

        @Override
        protected String getEventType() {
            return EVENT_TYPE;
        }

        @Override
        public VisitorVarEvent build() {
            return new VisitorVarEvent(this);
        }
    }
}
