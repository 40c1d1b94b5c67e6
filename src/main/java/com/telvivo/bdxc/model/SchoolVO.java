/*
 * One driving school, held as an id and name pair; both are strings with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 驾校 (app_findSchoolList 的 result.list)
 */
public class SchoolVO extends BaseModel {

    private String school_id; //驾校id
    private String school_name; //驾校名称

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }
}
