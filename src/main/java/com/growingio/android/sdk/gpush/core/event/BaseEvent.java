/*
 * Defines the common fields of an analytics event and their short JSON keys, with an abstract
 * builder that gathers them from the GrowingIO core when it is created. A concrete subclass
 * supplies the event type through getEventType and the final object through build. The builder
 * constructor stamps time, device, session, domain and user, and draws the request counters at
 * once, so these reflect the moment the builder is made, not the moment build is called. The event
 * constructor copies the values and freezes the element list, and subclasses extend toJsonObject
 * with their own keys.
 */
package com.growingio.android.sdk.gpush.core.event;

import android.text.TextUtils;
import android.util.Pair;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.SessionManager;
import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据的基类，包含数据中必备的字段。
 * <p>
 * 使用 {@link BaseEventBuilder} 进行 {@code BaseEvent} 的构造。<br/>
 * 使用 {@link BaseEventBuilder#build()} 生成 {@link BaseEvent} 对象。
 */
public abstract class BaseEvent {

    private static final String TAG = "BaseEvent";

    /**
     * 事件中的时间戳
     */
    private static final String KEY_TIMESTAMP = "tm";

    /**
     * 事件类型
     */
    private static final String KEY_EVENT_TYPE = "t";

    /**
     * 设备 ID
     */
    private static final String KEY_DEVICE_ID = "u";

    /**
     * Session ID
     */
    private static final String KEY_SESSION_ID = "s";

    /**
     * 应用包名
     */
    private static final String KEY_DOMAIN = "d";

    /**
     * User ID
     */
    private static final String KEY_USER_ID = "cs1";

    /**
     * 应用触发事件的总次数
     */
    private static final String KEY_GLOBAL_REQUESTS_ID = "gesid";

    /**
     * 应用某个事件触发的次数
     */
    private static final String KEY_REQUESTS_ID = "esid";

    private final long mTimestamp;
    private final String mEventType;
    private final String mDeviceId;
    private final String mSessionId;
    private final String mDomain;
    private final String mUserId;
    private final int mGlobalRequestsId;
    private final int mRequestsId;
    private final List<BaseElement> mElements;

    BaseEvent(BaseEventBuilder eventBuilder) {
        mTimestamp = eventBuilder.mTimestamp;
        mEventType = eventBuilder.mEventType;
        mDeviceId = eventBuilder.mDeviceId;
        mSessionId = eventBuilder.mSessionId;
        mDomain = eventBuilder.mDomain;
        mUserId = eventBuilder.mUserId;
        mGlobalRequestsId = eventBuilder.mGlobalRequestsId;
        mRequestsId = eventBuilder.mRequestsId;
        // Copies the builder's list into an unmodifiable one, so adding elements to the builder
        // after build, or changing a list passed to setElements, does not change this event.
        mElements = Collections.unmodifiableList(new ArrayList<>(eventBuilder.mElements));
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getGlobalRequestsId() {
        return mGlobalRequestsId;
    }

    public int getRequestsId() {
        return mRequestsId;
    }

    public List<BaseElement> getElements() {
        return mElements;
    }

    /**
     * Only the scalar fields are written here; elements are not serialized.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TIMESTAMP, mTimestamp);
            jsonObject.put(KEY_EVENT_TYPE, mEventType);
            jsonObject.put(KEY_DEVICE_ID, mDeviceId);
            jsonObject.put(KEY_SESSION_ID, mSessionId);
            jsonObject.put(KEY_DOMAIN, mDomain);
            // cs1 is omitted when the user ID is null or empty.
            if (!TextUtils.isEmpty(mUserId)) {
                jsonObject.put(KEY_USER_ID, mUserId);
            }
            // Negative counters are treated as absent; -1 is the builder's default before
            // patchEsid assigns values.
            if (mGlobalRequestsId >= 0) {
                jsonObject.put(KEY_GLOBAL_REQUESTS_ID, mGlobalRequestsId);
            }
            if (mRequestsId >= 0) {
                jsonObject.put(KEY_REQUESTS_ID, mRequestsId);
            }
        } catch (JSONException e) {
            // Logs the error and returns the object with whatever keys were put before the
            // failure.
            Logger.e(TAG, e);
        }
        return jsonObject;
    }

    /**
     * 数据生成器
     */
    public static abstract class BaseEventBuilder<T extends BaseEvent> {

        private long mTimestamp;
        private String mEventType;
        private String mDeviceId;
        private String mSessionId;
        private String mDomain;
        private String mUserId;
        /**
         * -1 marks a counter that has not been assigned yet.
         */
        private int mGlobalRequestsId = -1;
        private int mRequestsId = -1;
        private List<BaseElement> mElements = new ArrayList<>();

        BaseEventBuilder() {
            mTimestamp = System.currentTimeMillis();
            // getEventType is called from this constructor, before subclass field initializers
            // run. Overrides must therefore return a value that does not depend on subclass
            // instance fields; the shown ones return static constants.
            mEventType = getEventType();
            mDeviceId = CoreInitialize.deviceUUIDFactory().getDeviceId();
            mSessionId = SessionManager.getSessionId();
            mDomain = CoreInitialize.coreAppState().getSPN();
            mUserId = CoreInitialize.config().getAppUserId();

            // Runs last so that mEventType is already set when the counters are drawn.
            patchEsid();
        }

        /**
         * Asks config for count sequence numbers for this event type, then stores the returned
         * pair: first as the global ID, second as the per-type ID.
         */
        private void patchEsid() {
            // Called only from the constructor, while mElements is still the fresh empty list, so
            // count is 1 there.
            int count = 1;
            if (!mElements.isEmpty()) {
                count = mElements.size();
            }
            Pair<Integer, Integer> requestsId = CoreInitialize.config().getAndAddEsid(mEventType, count);
            this.mGlobalRequestsId = requestsId.first;
            this.mRequestsId = requestsId.second;
        }

        /**
         * A null list is ignored. Otherwise the caller's list is kept by reference, so later
         * addElement calls append to that list.
         */
        public void setElements(List<BaseElement> elements) {
            if (elements != null) {
                mElements = elements;
            }
        }

        /**
         * Null elements are skipped.
         */
        public void addElement(BaseElement element) {
            if (element != null) {
                mElements.add(element);
            }
        }

        protected abstract String getEventType();

        public abstract T build();
    }

}
