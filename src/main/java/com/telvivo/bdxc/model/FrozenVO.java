/*
 * One frozen-funds record. type is the only field with a setter, so its status can be changed in
 * place while the other fields stay as built.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 冻结资金 (app_hp_findFrozenMoney 的 result.list)
 */
public class FrozenVO extends BaseModel {

    private String id; //记录id
    private String accept_head; //对方头像
    private String accept_name; //对方姓名
    private String create_time; //时间(秒)
    private String money; //金额
    /**
     * Held as a string, so checks must use equals, not ==.
     */
    private String type; //状态 "2":申请中 "1"/"4":可申请解冻 其他:已解冻

    public String getId() {
        return id;
    }

    public String getAccept_head() {
        return accept_head;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
