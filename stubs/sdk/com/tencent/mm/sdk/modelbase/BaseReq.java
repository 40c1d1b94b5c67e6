/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old libammsdk packages), an outside
 * SDK that no package registry serves and that cannot run here: it hands payments to the WeChat
 * app, which is not on this device. Written from the app's calls only. Billing: it answers
 * unpaid; nothing here ever reports a payment as made.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求。
 */
public abstract class BaseReq {

    public abstract int getType();
}
