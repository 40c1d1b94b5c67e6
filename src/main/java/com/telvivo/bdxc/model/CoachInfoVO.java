/*
 * A coach's profile for a detail view: eight string fields with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 教练详情 (app_findCoachInfo 的 result.info)
 */
public class CoachInfoVO extends BaseModel {

    private String coach_name; //教练姓名
    private String coach_url; //教练头像
    /**
     * Held as text, so it must be parsed before any arithmetic.
     */
    private String good_rate; //好评率(百分数)
    private String school_name; //所属驾校
    private String card_number; //教练证号
    /**
     * drive_age and server_number are text too, not numbers.
     */
    private String drive_age; //驾龄
    private String server_number; //服务人数
    private String coach_contactMobile; //联系电话

    public String getCoach_name() {
        return coach_name;
    }

    public String getCoach_url() {
        return coach_url;
    }

    public String getGood_rate() {
        return good_rate;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getDrive_age() {
        return drive_age;
    }

    public String getServer_number() {
        return server_number;
    }

    public String getCoach_contactMobile() {
        return coach_contactMobile;
    }
}
