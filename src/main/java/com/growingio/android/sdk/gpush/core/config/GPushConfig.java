package com.growingio.android.sdk.gpush.core.config;

/**
 * GPush 配置
 */
public class GPushConfig implements Cloneable {

    /**
     * GIO 数据上传域名
     */
    private String mTrackHost;

    /**
     * GIO 消息管理系统域名
     */
    private String mMessageHost;

    public String getTrackHost() {
        return mTrackHost;
    }

    /**
     * 设置 GIO 数据上传域名。
     *
     * @param trackHost GIO 数据上传域名
     * @return 自身
     */
    public GPushConfig setTrackHost(String trackHost) {
        mTrackHost = trackHost;
        return this;
    }

    public String getMessageHost() {
        return mMessageHost;
    }

    /**
     * 设置 GIO 消息管理系统域名。
     *
     * @param messageHost GIO 消息管理系统域名
     * @return 自身
     */
    public GPushConfig setMessageHost(String messageHost) {
        mMessageHost = messageHost;
        return this;
    }

    @Override
    public GPushConfig clone() {
        // Builds a fresh instance instead of calling super.clone(), so CloneNotSupportedException
        // cannot arise. Sharing the host strings is enough because strings are immutable.
        return new GPushConfig().setMessageHost(mMessageHost).setTrackHost(mTrackHost);
    }

}
