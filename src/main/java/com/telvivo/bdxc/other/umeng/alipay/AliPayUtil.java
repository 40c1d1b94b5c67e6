/*
 * Runs an Alipay payment for a server-signed order and reports the outcome on the main thread.
 * Each pay call starts its own thread, which blocks in PayTask.pay and parses the raw string into
 * a PayResult. It then posts to a main-looper Handler, which picks one callback method by
 * resultStatus. The activity and callback are fixed at construction and shared by every pay call.
 */
package com.telvivo.bdxc.other.umeng.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: 在子线程调用支付宝 SDK, 结果回到主线程交给 AliPaySDKCallBack。
 */
public class AliPayUtil {

    private final Activity activity;
    private final AliPaySDKCallBack callBack;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called pay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AliPayUtil(Activity activity, AliPaySDKCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * @param payInfo 服务器签好名的订单信息
     */
    public void pay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay 会阻塞到支付结束, 不能在主线程调用
                final PayResult payResult = new PayResult(new PayTask(activity).pay(payInfo, true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = payResult.getResultStatus();
                        // Any status other than 9000 or 8000 goes to payError. That includes a
                        // null status from a raw result with no resultStatus item.
                        if ("9000".equals(status)) {
                            callBack.paySuccess(payResult);
                        } else if ("8000".equals(status)) {
                            // 支付结果确认中 (渠道或系统原因), 以服务器的结果为准
                            callBack.payResultConfirming(payResult);
                        } else {
                            callBack.payError(payResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * pay calls only paySuccess, payResultConfirming and payError, always on the main thread.
     */
    public interface AliPaySDKCallBack {

        void paySuccess(PayResult payResult);

        void payResultConfirming(PayResult payResult);

        void payError(PayResult payResult);

        void checkSDK(boolean exist);
    }
}
