/*
 * Shares a web page (title, content, link and image resource) to one social platform. Each public
 * share2X method only picks a SHARE_MEDIA value and delegates to share. share gets the single,
 * lazily created UMSocialService and calls postShare on it. That service lives in a static field,
 * so every caller in every activity uses the same instance.
 */
package com.telvivo.bdxc.other.umeng;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享: 把网页 (标题, 内容, 链接, 图片) 分享到各平台。
 */
public class UMengUtil {

    /**
     * Created on first use in getUMSocialService and reused afterwards.
     */
    private static UMSocialService mController;

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * a service.
     */
    public static synchronized UMSocialService getUMSocialService(Activity activity) {
        if (mController == null) {
            mController = new UMSocialService();
        }
        return mController;
    }

    /** 微信好友 */
    public static void share2Weixin(Activity activity, String title, String content, String url, int imageRes) {
        share(activity, SHARE_MEDIA.WEIXIN, title, content, url, imageRes);
    }

    /** 微信朋友圈 */
    public static void share2WeixinCircle(Activity activity, String title, String content, String url, int imageRes) {
        share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, imageRes);
    }

    /** QQ好友 */
    public static void share2QQ(Activity activity, String title, String content, String url, int imageRes) {
        share(activity, SHARE_MEDIA.QQ, title, content, url, imageRes);
    }

    /** 新浪微博 */
    public static void share2Sina(Activity activity, String title, String content, String url, int imageRes) {
        share(activity, SHARE_MEDIA.SINA, title, content, url, imageRes);
    }

    /** QQ空间 */
    public static void share2QZone(Activity activity, String title, String content, String url, int imageRes) {
        share(activity, SHARE_MEDIA.QZONE, title, content, url, imageRes);
    }

    /**
     * All five entry points come through here, so the service is created by the first share of any
     * kind.
     */
    private static void share(Activity activity, SHARE_MEDIA platform, String title, String content,
            String url, int imageRes) {
        getUMSocialService(activity).postShare(activity, platform, title, content, url, imageRes);
    }
}
