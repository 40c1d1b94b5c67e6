/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, 4.x API), an outside SDK that no
 * package registry serves and that cannot run here: it shares through the WeChat, QQ and Weibo
 * apps, which are not on this device. Written from the app's calls only.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /**
     * 返回在等待该 requestCode 授权结果的 SSO handler。这里没有可以授权的平台客户端,
     * 从不发起 SSO 授权, 所以没有 handler 在等待, 返回 null。
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
