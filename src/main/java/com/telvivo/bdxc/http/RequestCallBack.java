package com.telvivo.bdxc.http;

import org.json.JSONObject;

/**
 * 网络请求回调，均在主线程调用
 */
public interface RequestCallBack {

    /** 收到服务器的 JSON 回复（包括业务失败，由调用方读 result.key 判断） */
    void onResponse(JSONObject response);

    /** 网络或数据错误，参数为可直接提示的文字 */
    void onErrorResponse(String error);

    /** 登录会话过期（result.key 为 "9002"） */
    void onUnLogin();
}
