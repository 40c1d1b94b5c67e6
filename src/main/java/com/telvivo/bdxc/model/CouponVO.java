/*
 * One coupon with its face value, names and expiry.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 优惠券 (app_hp_findCouponById 的 result.list)
 */
public class CouponVO extends BaseModel {

    private String id; //优惠券id
    /**
     * The only float field among these models; float sums can round, for example 0.1f plus 0.2f is
     * not exactly 0.3f.
     */
    private float money; //面额
    private String type_title; //名称
    private String type_content; //说明
    private String end_time; //到期时间(秒)

    public String getId() {
        return id;
    }

    public float getMoney() {
        return money;
    }

    public String getType_title() {
        return type_title;
    }

    public String getType_content() {
        return type_content;
    }

    public String getEnd_time() {
        return end_time;
    }
}
