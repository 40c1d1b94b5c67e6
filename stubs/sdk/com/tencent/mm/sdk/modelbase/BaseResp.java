/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old libammsdk packages), an outside
 * SDK that no package registry serves and that cannot run here: it hands payments to the WeChat
 * app, which is not on this device. Written from the app's calls only. Billing: it answers
 * unpaid; nothing here ever reports a payment as made.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的响应: errCode 0 为成功, -1 为错误, -2 为用户取消。
 */
public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
