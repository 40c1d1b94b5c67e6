/*
 * One booking record for a student: six string fields with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 学员预约记录 (app_hp_studentInfo 的 result.list)
 */
public class OrderRecordVO extends BaseModel {

    /**
     * Seconds held as text, like the other time fields in these models.
     */
    private String reserveTime; //预约时间(秒)
    private String money; //金额
    private String name; //学员姓名
    private String contactMobile; //联系电话
    private String address; //地址
    /**
     * The hours are text as well.
     */
    private String projectTime; //学时

    public String getReserveTime() {
        return reserveTime;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getAddress() {
        return address;
    }

    public String getProjectTime() {
        return projectTime;
    }
}
