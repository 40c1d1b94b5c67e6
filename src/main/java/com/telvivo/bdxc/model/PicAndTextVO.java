/*
 * One picture-and-text block. img may hold several addresses, so split it on commas; a single
 * address has no comma and gives one element.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 视频详情的图文 (VideoDetailVO.picList)
 */
public class PicAndTextVO extends BaseModel {

    private String type; //"1":只有文字
    private String img; //图片地址, 多张用逗号分隔
    private String description; //文字说明

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }
}
