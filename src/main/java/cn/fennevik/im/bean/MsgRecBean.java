/*
 * Pairs a list of Tencent IM TIMElem elements with an untyped conversation object.
 */
package cn.fennevik.im.bean;

import com.tencent.imsdk.TIMElem;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgRecBean implements Serializable {

    public ArrayList<TIMElem> msg;//消息对象
    public Object conversation;


}
