/*
 * One selectable bank, held as an id and name pair; both are strings with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 可选的银行 (app_findBankList 的 result.list)
 */
public class BankVO extends BaseModel {

    private String id; //银行id
    private String name; //银行名称

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
