package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 各准驾车型的价格 (app_findMoneyByClassType 的 result.list)
 */
public class DriverTypeAndMoneyVO extends BaseModel {

    private String type; //准驾车型 1..7, "3":C1
    private String money; //价格

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }
}
