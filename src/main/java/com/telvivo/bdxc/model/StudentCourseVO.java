/*
 * One timed course of a student. type is the only field with a setter, so the payment state can be
 * updated in place.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 学员的计时课程 (app_hp_findStuProject 的 result.list)
 */
public class StudentCourseVO extends BaseModel {

    private String id; //课程id
    private String open_time; //开始时间(秒)
    private String end_time; //结束时间(秒)
    /**
     * Duration is stored in its own field, not derived here from open_time and end_time.
     */
    private String time; //时长(秒)
    private String money; //金额
    private String type; //"1":已支付

    public String getId() {
        return id;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
