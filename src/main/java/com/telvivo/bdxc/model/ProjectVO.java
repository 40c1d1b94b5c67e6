/*
 * One project to sign up for. id and status are ints, unlike the string ids elsewhere, so a field
 * that is never assigned reads as 0, not null.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 报名项目 (app_projectList 的 result.list)
 */
public class ProjectVO extends BaseModel {

    private int id; //项目id
    private int status; //状态 1:不可选
    private String money; //价格
    private String projectTime; //学时
    private String peopleNumber; //人数

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getProjectTime() {
        return projectTime;
    }

    public String getPeopleNumber() {
        return peopleNumber;
    }
}
