/*
 * Serializable envelope of an integer code, a message string and an untyped Data payload.
 */
package cn.fennevik.im.bean;

import java.io.Serializable;

public class WrapperBean implements Serializable {
    public int code;
    public String msg;
    public Object Data;
}
