/*
 * Parses the raw string into resultStatus and memo with one regex. Other keys, such as result, are
 * matched but dropped, and null input leaves both fields null.
 */
package com.telvivo.bdxc.other.umeng.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果, 由 PayTask.pay 返回的 "resultStatus={..};memo={..};result={..}" 解析而来。
 */
public class PayResult {

    /**
     * Captures the key and the brace content lazily. The lookahead requires the closing brace to
     * be followed by ';key={' or the end of input, so a '}' inside a value does not end it early.
     * Example: 'resultStatus={9000};memo={ok}' yields (resultStatus, 9000), then (memo, ok).
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");

    private String resultStatus; // 9000 成功, 8000 处理中, 其他为失败
    private String memo; // 结果说明

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = ITEM.matcher(rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("memo")) {
                memo = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
