/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old libammsdk packages), an outside
 * SDK that no package registry serves and that cannot run here: it hands payments to the WeChat
 * app, which is not on this device. Written from the app's calls only. Billing: it answers
 * unpaid; nothing here ever reports a payment as made.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 接收微信发来的请求和响应 (WXPayEntryActivity 实现它)。
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
