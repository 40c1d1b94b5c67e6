/*
 * Video details: the url, name and summary, plus a list of picture-and-text blocks.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情 (app_findVedioInfo 的 result.info)
 */
public class VideoDetailVO extends BaseModel {

    private String url; //视频地址
    private String name; //名称
    private String content; //简介
    private List<PicAndTextVO> picList; //图文

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public List<PicAndTextVO> getPicList() {
        // Replaces a missing list with an empty one and stores it, so callers never get null and
        // later calls return that same list.
        if (picList == null) {
            picList = new ArrayList<PicAndTextVO>();
        }
        return picList;
    }
}
