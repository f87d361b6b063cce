/*
 * Preview variant that serves only the first popup of the last non-empty config. It shows that
 * popup when the event's type and action match and the stored show history allows it. Time window,
 * expression and priority are not checked.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

import java.util.List;

public class PreviewShowRuler implements ShowRuler {
    private PopupWindowEvent mPopupWindowEvent;

    @Override
    public boolean hasPopupWindowEvent(TrackEvent event) {
        // Always false, so callers that check this first never reach getPopupWindowEvent in
        // preview.
        return false;
    }

    @Override
    public PopupWindowEvent getPopupWindowEvent(TrackEvent event) {
        if (mPopupWindowEvent == null
                || !event.getType().equals(mPopupWindowEvent.getRule().getType())
                || !event.getAction().equals(mPopupWindowEvent.getRule().getAction())) {
            return null;
        }

        // The history rules match DefaultShowRuler: clicked, show count at or over the limit, or
        // inside the triggerCd-second cooldown each suppress the popup.
        PopupEventState popupEventState = DataHelper.queryPopupEventState(mPopupWindowEvent.getId());
        // 与 DefaultShowRuler 配置的一致
        if (popupEventState.getShowCount() >= mPopupWindowEvent.getRule().getLimit()
                || popupEventState.isClicked()
                || System.currentTimeMillis() <= popupEventState.getShowTimestamp() + mPopupWindowEvent.getRule().getTriggerCd() * 1000L) {
            return null;
        }

        return mPopupWindowEvent;
    }

    @Override
    public void updateTouchEventConfig(TouchEventConfig touchEventConfig) {
        if (touchEventConfig == null) {
            // A null config clears the preview popup, while a config with a null or empty list
            // keeps the current one.
            mPopupWindowEvent = null;
            return;
        }
        List<PopupWindowEvent> popupWindowEvents = touchEventConfig.getPopupWindows();
        if (popupWindowEvents == null || popupWindowEvents.isEmpty()) {
            return;
        }

        mPopupWindowEvent = popupWindowEvents.get(0);
    }
}
