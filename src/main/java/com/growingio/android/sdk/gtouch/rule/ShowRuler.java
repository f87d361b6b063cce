package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

/**
 * 规则类
 */
public interface ShowRuler {

    /**
     * 返回是否有满足Event的待展示弹窗信息
     * 调用里面有读其他线程的属性，有可能是旧的数据
     * @param event TrackEvent
     * @return 是否存在匹配的弹窗
     */
    boolean hasPopupWindowEvent(TrackEvent event);

    /**
     * 返回描述信息
     * @param event TrackEvent
     * @return PopupWindowEvent，无满足条件的弹窗时为 null
     */
    PopupWindowEvent getPopupWindowEvent(TrackEvent event);

    /**
     * 更新从服务器获取到的触屏计算设置
     * @param touchEventConfig TouchEventConfig
     */
    void updateTouchEventConfig(TouchEventConfig touchEventConfig);
}
