/*
 * Read-only holder for one video entry: id, cover picture, name and summary. It declares only
 * getters, so nothing in this class assigns the fields.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 视频 (app_findVedioList 的 result.list)
 */
public class VideoVO extends BaseModel {

    private String id; //视频id
    private String banner_pic; //封面
    private String name; //名称
    private String content; //简介

    public String getId() {
        return id;
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
