/*
 * Empty activity for this package that inherits the Umeng WeChat callback handling unchanged.
 */
package cn.fennevik.guwenyun.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
