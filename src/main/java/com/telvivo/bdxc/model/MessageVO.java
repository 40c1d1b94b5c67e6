/*
 * One message with its id, text and time, held as three strings with getters only.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 消息 (app_hp_messageList 的 result.list)
 */
public class MessageVO extends BaseModel {

    private String message_id; //消息id
    private String message_content; //消息内容
    private String message_time; //消息时间

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_content() {
        return message_content;
    }

    public String getMessage_time() {
        return message_time;
    }
}
