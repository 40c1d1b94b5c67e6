/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), an outside SDK that no package registry serves
 * and that cannot run here: it opens the Alipay cashier (app or web page), which is not
 * available on this device. Written from the app's calls only. Billing: it answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * 发起支付, 阻塞到收银台关闭后返回结果串。这里没有收银台, 订单不会被支付:
     * 总是返回 6001 (用户中途取消)。
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
