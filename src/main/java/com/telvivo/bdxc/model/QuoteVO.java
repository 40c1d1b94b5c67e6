/*
 * Response model for a quote holding a training fee and a registration fee, both stored as text.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

public class QuoteVO extends BaseModel {
    /**
     * Values are not parsed, so callers convert them to numbers themselves.
     */
    private String train_money; //培训费
    private String apply_money; //报名费

    public String getTrain_money() {
        return train_money;
    }

    public void setTrain_money(String train_money) {
        this.train_money = train_money;
    }

    public String getApply_money() {
        return apply_money;
    }

    public void setApply_money(String apply_money) {
        this.apply_money = apply_money;
    }
}
