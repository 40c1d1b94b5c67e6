/*
 * One timed student of a coach, mostly read-only strings. is_end has the only setter, so it is the
 * only value that can change after the object is built.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 教练的计时学员 (app_hp_findCoachForTimeList 的 result.list)
 */
public class CoachCourseVO extends BaseModel {

    private String id; //计时项目id
    private String student_id; //学员id
    private String student_name; //学员姓名
    private String student_head; //学员头像
    private String is_end; //是否结束
    /**
     * "0" is a string here, so check it with equals, not with a numeric comparison.
     */
    private String open_time; //开始时间(秒), "0"表示未开始
    private String end_time; //结束时间(秒)
    private String money; //金额
    /**
     * check_type and type are separate status fields, each compared as a string.
     */
    private String check_type; //审核状态 "1":审核中 "2":已结束
    private String type; //"1":可以开始

    public String getId() {
        return id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_head() {
        return student_head;
    }

    public String getIs_end() {
        return is_end;
    }

    public void setIs_end(String is_end) {
        this.is_end = is_end;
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

    public String getCheck_type() {
        return check_type;
    }

    public String getType() {
        return type;
    }
}
