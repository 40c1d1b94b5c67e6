/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old libammsdk packages), an outside
 * SDK that no package registry serves and that cannot run here: it hands payments to the WeChat
 * app, which is not on this device. Written from the app's calls only. Billing: it answers
 * unpaid; nothing here ever reports a payment as made.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** 微信支付的请求/响应类型 */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
