/*
 * One privilege of a special class: a title and content pair with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 特色班的优惠特权 (CustomRunsDetailVO.privilegeList)
 */
public class PrivilegeVO extends BaseModel {

    private String title; //标题
    private String content; //内容

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
