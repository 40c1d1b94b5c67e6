/*
 * Share content for an invitation: a title, body text and link, all strings with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 邀请好友的分享内容 (app_hp_findInviteMessage 的 result.info)
 */
public class ShareInfoVO extends BaseModel {

    private String title; //标题
    private String content; //内容
    private String url; //链接

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
