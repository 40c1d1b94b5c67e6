/*
 * Details of one special class, held as nine string fields. id is the only one with a setter, so
 * callers can assign an id to an object that was built elsewhere.
 */
package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 特色班 (CustomRunsDetailVO.info)
 */
public class CustomRunsVO extends BaseModel {

    private String id; //班级id
    private String img; //图片
    private String title; //标题
    private String content; //内容
    /**
     * Price, donation and insurance are all kept as text.
     */
    private String money; //价格
    private String donation; //赠送
    private String money_content; //费用说明
    private String remark; //特别说明
    private String insurance; //保险

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public String getDonation() {
        return donation;
    }

    public String getMoney_content() {
        return money_content;
    }

    public String getRemark() {
        return remark;
    }

    public String getInsurance() {
        return insurance;
    }
}
