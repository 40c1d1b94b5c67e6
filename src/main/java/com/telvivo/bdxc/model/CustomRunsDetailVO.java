/*
 * Wraps a class's info and its privilege list. Unlike VideoDetailVO.getPicList, getPrivilegeList
 * returns the stored list as it is, even when it is null.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

import java.util.List;

/**
 * 特色班详情 (app_findEspclassInfo 的整个 result)
 */
public class CustomRunsDetailVO extends BaseModel {

    private CustomRunsVO info; //班级信息
    private List<PrivilegeVO> privilegeList; //优惠特权

    public CustomRunsVO getInfo() {
        return info;
    }

    public List<PrivilegeVO> getPrivilegeList() {
        return privilegeList;
    }
}
