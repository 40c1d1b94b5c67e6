/*
 * A gender option with setters for both fields, so it can be built in code as well as parsed; id
 * is compared as a string.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 性别选项
 */
public class SexVO extends BaseModel {

    private String id; //"1":男 "2":女
    private String name; //名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
