/*
 * Basic profile for the personal center. accountId and mobile can only be read, while url and
 * nick_name can only be written through this class.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 个人中心信息 (app_hp_peopleInfo 的 result.info)
 */
public class MainCenterInfoVO extends BaseModel {

    private String accountId; //账户id
    private String mobile; //手机号
    private String url; //头像
    private String nick_name; //昵称

    public String getAccountId() {
        return accountId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
