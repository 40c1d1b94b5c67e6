/*
 * Holds one bound bank card as four private strings. Each has a getter and none is set in this
 * class, so the values are whatever the object was built with.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 我绑定的银行卡 (app_hp_findBankForMe 的 result.list)
 */
public class BankCardVO extends BaseModel {

    private String bank_card; //银行卡id
    private String bank_name; //银行名称
    private String bank_img; //银行图标地址
    private String card_number; //卡号

    public String getBank_card() {
        return bank_card;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_img() {
        return bank_img;
    }

    public String getCard_number() {
        return card_number;
    }
}
