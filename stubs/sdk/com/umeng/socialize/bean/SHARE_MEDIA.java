/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, 4.x API), an outside SDK that no
 * package registry serves and that cannot run here: it shares through the WeChat, QQ and Weibo
 * apps, which are not on this device. Written from the app's calls only.
 */
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    SINA("新浪微博"),
    QZONE("QQ空间");

    public final String displayName;

    SHARE_MEDIA(String displayName) {
        this.displayName = displayName;
    }
}
