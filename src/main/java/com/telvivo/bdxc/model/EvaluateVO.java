/*
 * One coach evaluation: four string fields with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 教练评价 (app_findCoachEvaluateList 的 result.list)
 */
public class EvaluateVO extends BaseModel {

    private String bind_mobile; //评价人手机号
    private String evaluate_time; //评价时间
    /**
     * The score is text, so averaging or comparing it needs parsing first.
     */
    private String evaluate_score; //评分
    private String evaluate_content; //评价内容

    public String getBind_mobile() {
        return bind_mobile;
    }

    public String getEvaluate_time() {
        return evaluate_time;
    }

    public String getEvaluate_score() {
        return evaluate_score;
    }

    public String getEvaluate_content() {
        return evaluate_content;
    }
}
