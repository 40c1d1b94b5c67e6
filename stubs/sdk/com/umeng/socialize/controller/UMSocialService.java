/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, 4.x API), an outside SDK that no
 * package registry serves and that cannot run here: it shares through the WeChat, QQ and Weibo
 * apps, which are not on this device. Written from the app's calls only.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * 分享服务。这里没有各平台的客户端, 分享发不出去: 记下最后一次分享 (getLastShare()),
 * 并用 Toast 告诉用户暂时不能分享到该平台。
 */
public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private Share lastShare;

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, SHARE_MEDIA platform, String title, String content,
            String url, int imageRes) {
        lastShare = new Share(platform, title, content, url, imageRes);
        Toast.makeText(context, "暂不支持分享到" + platform.displayName, Toast.LENGTH_SHORT).show();
    }

    /** 最后一次分享, 没有分享过时为 null */
    public Share getLastShare() {
        return lastShare;
    }

    public static class Share {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String content;
        public final String url;
        public final int imageRes;

        Share(SHARE_MEDIA platform, String title, String content, String url, int imageRes) {
            this.platform = platform;
            this.title = title;
            this.content = content;
            this.url = url;
            this.imageRes = imageRes;
        }
    }
}
