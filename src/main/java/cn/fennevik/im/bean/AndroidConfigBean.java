/*
 * Serializable holder of three strings, nested as androidConfig inside OfflinePushBean.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;

public class AndroidConfigBean implements Serializable {
    public String notifyMode;
    public String sound;
    public String title;//标题
}
