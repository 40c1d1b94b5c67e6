package com.telvivo.bdxc.model;

import com.telvivo.bdxc.base.BaseModel;

/**
 * 头条 (app_findTopList 的 result.list 的一项)。
 * 头条列表以 JSON 文本广播出去，代码里没有读取它的任何字段。
 */
public class TopVO extends BaseModel {
}
