/*
 * Profile of the current user. url, nick_name, state, contact_mobile, address and school_name have
 * setters, so they can be changed on the existing object. gender, mobile, name, invite_number and
 * type are read-only here. Every field is a String, including the coded ones.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 用户信息 (app_hp_coachInfo 的 result.info)
 */
public class UserInfoVO extends BaseModel {

    private String url; //头像
    private String nick_name; //昵称
    private String gender; //性别 "1":男
    private String mobile; //手机号
    /**
     * Stored as a String, so the four codes must be compared as text, such as "3", not as ints.
     */
    private String state; //认证状态 1:未认证 2:认证中 3:已通过 4:未通过
    private String name; //真实姓名
    private String invite_number; //邀请码
    /**
     * Coach versus student is decided by comparing this string, not a number.
     */
    private String type; //用户类型 "1":教练 "2":学员
    private String contact_mobile; //联系电话
    private String address; //地址
    private String school_name; //驾校

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getInvite_number() {
        return invite_number;
    }

    public String getType() {
        return type;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }
}
