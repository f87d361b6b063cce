/*
 * Serializable holder of three public string fields describing one group.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

    public String groupId;//群ID
    public String groupName;//群名称
    public String faceURL;//群头像
}
