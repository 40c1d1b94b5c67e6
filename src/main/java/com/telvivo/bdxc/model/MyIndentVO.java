/*
 * One order row. MyIndentFragment2 parses a list of these from result.list using a Gson TypeToken,
 * then binds every field except id to its row layout. creat_Time is formatted through
 * Utils.Sec2Date as yyyy-MM-dd HH:mm:ss.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 我的订单 (app_hp_findAllMyOrder 的 result.list)
 */
public class MyIndentVO extends BaseModel {

    private String id; //订单id
    private String order_number; //订单号
    private String creat_Time; //下单时间(秒)
    private String title; //标题
    private String content; //内容
    private String remark; //备注
    private String money; //金额
    private String img_url; //图片

    public String getId() {
        return id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getCreat_Time() {
        return creat_Time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getMoney() {
        return money;
    }

    public String getImg_url() {
        return img_url;
    }
}
