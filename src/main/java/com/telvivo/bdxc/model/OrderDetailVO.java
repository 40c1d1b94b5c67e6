/*
 * Full details of one order: eleven string fields with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 订单详情 (app_hp_findOrderInfo 的 result.info)
 */
public class OrderDetailVO extends BaseModel {

    private String name; //姓名
    private String phone; //电话
    /**
     * The code is held as text, so compare it as a string.
     */
    private String driver_type; //准驾车型 1..7
    private String address; //地址
    private String remark; //备注
    private String order_number; //订单号
    private String title; //标题
    private String content; //内容
    /**
     * all_money, discount_money and money are all text, so any arithmetic between them needs
     * parsing first.
     */
    private String all_money; //总价
    /**
     * Both an empty string and "0" mean no discount, so a check has to treat the two alike.
     */
    private String discount_money; //优惠金额, 空或"0"表示没有
    private String money; //应付金额

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDriver_type() {
        return driver_type;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAll_money() {
        return all_money;
    }

    public String getDiscount_money() {
        return discount_money;
    }

    public String getMoney() {
        return money;
    }
}
