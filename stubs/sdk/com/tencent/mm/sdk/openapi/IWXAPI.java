/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old libammsdk packages), an outside
 * SDK that no package registry serves and that cannot run here: it hands payments to the WeChat
 * app, which is not on this device. Written from the app's calls only. Billing: it answers
 * unpaid; nothing here ever reports a payment as made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
