/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, 4.x API), an outside SDK that no
 * package registry serves and that cannot run here: it shares through the WeChat, QQ and Weibo
 * apps, which are not on this device. Written from the app's calls only.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * 某个平台的 SSO 授权, 授权页面返回时由 onActivityResult 交回结果。
 */
public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
