/*
 * Pipeline variant that lazily creates a PreviewShowRuler rather than the default ruler, then
 * hands every config to it, without the base class's null check.
 */
package com.growingio.android.sdk.gtouch.event;

import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.rule.PreviewShowRuler;

public class PreviewTackEventPipeline extends TackEventPipeline {

    @Override
    public void updateTouchEventConfig(TouchEventConfig touchEventConfig) {
        if (mShowRuler == null) {
            mShowRuler = new PreviewShowRuler();
        }
        mShowRuler.updateTouchEventConfig(touchEventConfig);
    }
}
