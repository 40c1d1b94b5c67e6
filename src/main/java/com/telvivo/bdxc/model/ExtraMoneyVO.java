/*
 * Response model for an extra-money amount and a training fee, both stored as strings.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

public class ExtraMoneyVO extends BaseModel {

    /**
     * Amounts are kept as text, so callers must parse them before doing arithmetic.
     */
    private String money; //额度
    private String proprietary_money; //培训费

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProprietary_money() {
        return proprietary_money;
    }

    public void setProprietary_money(String proprietary_money) {
        this.proprietary_money = proprietary_money;
    }
}
