/*
 * One entry of a coach's class schedule, kept as strings with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 教练的课程表 (app_hp_findCoachClassList 的 result.list)
 */
public class CoachCourseTableVO extends BaseModel {

    private String student_head; //学员头像
    /**
     * Seconds held as text, so parse it before comparing with end_time.
     */
    private String open_time; //开始时间(秒)
    private String end_time; //结束时间(秒), "0"或空表示未结束
    /**
     * The amount is text, not a number.
     */
    private String money; //金额
    private String type; //状态 "2":进行中

    public String getStudent_head() {
        return student_head;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }
}
