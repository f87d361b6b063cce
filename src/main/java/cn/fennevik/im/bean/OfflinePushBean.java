/*
 * Serializable holder of desc and ext strings plus nested AndroidConfigBean settings.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;

public class OfflinePushBean implements Serializable {
    public String desc;
    public String ext;
    public AndroidConfigBean androidConfig;


}
