/*
 * Picks the single popup to show for a tracked event from the popup list of the latest config.
 * Candidates go through a fixed chain of filters: action and type, active time window, filter
 * expression, stored show history, and highest priority. Ties are then broken by the latest update
 * time. Each stage builds a new list, and the chain stops with null as soon as a stage leaves
 * nothing. The list is replaced whole by updateTouchEventConfig under a lock on this object, while
 * the lookup methods read the field without that lock.
 */
package com.growingio.android.sdk.gtouch.rule;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.TrackEvent;
import com.growingio.android.sdk.gtouch.rule.filter.ExpressionFilter;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public final class DefaultShowRuler implements ShowRuler {

    private static final String TAG = "DefaultShowRuler";
    /**
     * Swapped for a new list reference on each config update, never edited in place, so a lookup
     * that started on the old list keeps iterating that list.
     */
    private List<PopupWindowEvent> mPopupWindowEvents = new ArrayList<>();
    private TouchEventConfig mTouchEventConfig;

    @Override
    public boolean hasPopupWindowEvent(TrackEvent event) {
        // Only the action is compared here; type, time window, expression and history are not
        // checked, so a true result does not guarantee that getPopupWindowEvent returns a popup.
        for (PopupWindowEvent eventItem : mPopupWindowEvents) {
            // action 相等就返回 true
            if (eventItem.getRule().getAction().equals(event.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PopupWindowEvent getPopupWindowEvent(TrackEvent event) {
        if (event == null || TextUtils.isEmpty(event.getAction())) {
            Logger.d(TAG, "Event action is NULL");
            return null;
        }
        // action,类型相同
        List<PopupWindowEvent> resultPopupWindowEvents = filterPopupWindowEventsByEvent(event, mPopupWindowEvents);
        if (resultPopupWindowEvents.isEmpty()) {
            Logger.d(TAG, "TrackEvent don not pass by filterPopupWindowEventsByEvent");
            return null;
        }

        resultPopupWindowEvents = filterPopupWindowEventsByTime(resultPopupWindowEvents);
        if (resultPopupWindowEvents.isEmpty()) {
            Logger.d(TAG, "TrackEvent don not pass by filterPopupWindowEventsByTime");
            return null;
        }

        resultPopupWindowEvents = filterPopupWindowEventsByExpression(event, resultPopupWindowEvents);
        if (resultPopupWindowEvents.isEmpty()) {
            Logger.d(TAG, "TrackEvent don not pass by filterPopupWindowEventsByExpression");
            return null;
        }

        resultPopupWindowEvents = filterPopupWindowEventsByHistoryState(resultPopupWindowEvents);
        if (resultPopupWindowEvents.isEmpty()) {
            Logger.d(TAG, "TrackEvent don not pass by filterPopupWindowEventsByHistoryState");
            return null;
        }

        resultPopupWindowEvents = filterPopupWindowEventsByPriority(resultPopupWindowEvents);
        if (resultPopupWindowEvents.isEmpty()) {
            Logger.d(TAG, "TrackEvent don not pass by filterPopupWindowEventsByPriority");
            return null;
        }
        // The list is non-empty at this point because every earlier empty result has already
        // returned null.
        return filterPopupWindowEventByUpdateTime(resultPopupWindowEvents);
    }

    @Override
    public void updateTouchEventConfig(TouchEventConfig touchEventConfig) {
        if (touchEventConfig == null) {
            return;
        }
        // A config whose popup list is null leaves the previous list in place; a non-null empty
        // list clears all candidates.
        synchronized (this) {
            List<PopupWindowEvent> popupWindowEvents = touchEventConfig.getPopupWindows();
            if (popupWindowEvents != null) {
                mPopupWindowEvents = popupWindowEvents;
            }
        }
    }


    /**
     * 过滤符合事件Type和事件Key的PopupWindowEvent
     */
    private List<PopupWindowEvent> filterPopupWindowEventsByEvent(
            TrackEvent event,
            List<PopupWindowEvent> allPopupWindowEvents
    ) {
        List<PopupWindowEvent> filterPopupWindowEvents = new ArrayList<>();
        // 将event匹配的弹窗筛选出来
        for (PopupWindowEvent popupWindowEvent : allPopupWindowEvents) {
            if (event.getAction().equals(popupWindowEvent.getRule().getAction()) // 包含动作相同
                    && event.getType().equals(popupWindowEvent.getRule().getType()) // 类型相同
            ) {
                filterPopupWindowEvents.add(popupWindowEvent);
            }
        }
        return filterPopupWindowEvents;
    }

    /**
     * 过滤当前活动时间范围的PopupWindowEvent
     */
    private List<PopupWindowEvent> filterPopupWindowEventsByTime(
            List<PopupWindowEvent> allPopupWindowEvents
    ) {
        List<PopupWindowEvent> filterPopupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent popupWindowEvent : allPopupWindowEvents) {
            // Server time is read again for each popup. Both bounds are inclusive, so a rule with
            // startAt equal to endAt is active only at that exact moment.
            long now = TimeUtil.getServerCurrentTime();
            if (popupWindowEvent.getRule().getStartAt() <= now &&
                    popupWindowEvent.getRule().getEndAt() >= now) {
                filterPopupWindowEvents.add(popupWindowEvent);
            }
        }
        return filterPopupWindowEvents;
    }

    /**
     * 过滤满足逻辑运算的 PopupWindowEvent
     */
    private List<PopupWindowEvent> filterPopupWindowEventsByExpression(
            TrackEvent event,
            List<PopupWindowEvent> allPopupWindowEvents
    ) {
        List<PopupWindowEvent> filterPopupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent popupWindowEvent : allPopupWindowEvents) {
            if (ExpressionFilter.eval(event, popupWindowEvent.getRule().getFilters())) {
                filterPopupWindowEvents.add(popupWindowEvent);
            }
        }
        return filterPopupWindowEvents;
    }


    /**
     * 过滤满足历史状态的 PopupWindowEvent
     */
    private List<PopupWindowEvent> filterPopupWindowEventsByHistoryState(
            List<PopupWindowEvent> allPopupWindowEvents
    ) {
        List<PopupWindowEvent> filterPopupWindowEvents = new ArrayList<>();
        for (PopupWindowEvent popupWindowEvent : allPopupWindowEvents) {
            PopupEventState popupEventState = DataHelper.queryPopupEventState(popupWindowEvent.getId());
            // ruler 的控制：用户点击过就不显示，用户显示次数大于控制limit就不显示，活动的间隔时间
            if (popupEventState.isClicked()
                    || popupEventState.getShowCount() >= popupWindowEvent.getRule().getLimit()
                    || System.currentTimeMillis() <= popupEventState.getShowTimestamp() + popupWindowEvent.getRule().getTriggerCd() * 1000L) {
                continue;
            }
            filterPopupWindowEvents.add(popupWindowEvent);
        }
        return filterPopupWindowEvents;
    }

    /**
     * 过滤最高优先级的 PopupWindowEvent
     */
    private List<PopupWindowEvent> filterPopupWindowEventsByPriority(
            List<PopupWindowEvent> allPopupWindowEvents
    ) {
        List<PopupWindowEvent> filterPopupWindowEvents = new ArrayList<>();
        // The maximum starts at 0, so a popup with a negative priority is never kept. If every
        // candidate is negative, the result is empty and the caller returns null.
        int maxPriority = 0;
        for (PopupWindowEvent popupWindowEvent : allPopupWindowEvents) {
            int priority = popupWindowEvent.getPriority();
            if (priority > maxPriority) {
                maxPriority = priority;
                filterPopupWindowEvents.clear();
                filterPopupWindowEvents.add(popupWindowEvent);
            } else if (priority == maxPriority) {
                filterPopupWindowEvents.add(popupWindowEvent);
            }
        }
        return filterPopupWindowEvents;
    }

    /**
     * 过滤最新修改时间的 PopupWindowEvent
     */
    private PopupWindowEvent filterPopupWindowEventByUpdateTime(
            List<PopupWindowEvent> filteredPopupWindowEvents
    ) {
        // The comparison is strict, so among popups with equal updateAt the earliest in list order
        // wins.
        PopupWindowEvent lastPopupWindowEvent = filteredPopupWindowEvents.get(0);
        for (int i = 1; i < filteredPopupWindowEvents.size(); i++) {
            if (lastPopupWindowEvent.getUpdateAt() < filteredPopupWindowEvents.get(i).getUpdateAt()) {
                lastPopupWindowEvent = filteredPopupWindowEvents.get(i);
            }
        }
        return lastPopupWindowEvent;
    }
}
