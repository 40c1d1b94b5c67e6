package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 活动规则 (app_findActivityRule 的 result.info)
 */
public class ActivityRuleVO extends BaseModel {

    private String content; //规则内容

    public String getContent() {
        return content;
    }
}
