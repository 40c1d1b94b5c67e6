package com.telvivo.bdxc.base;

import java.io.Serializable;

/**
 * 所有数据模型的基类。只实现 Serializable（可直接 putExtra），不声明任何字段，
 * 以免与子类同名字段在 Gson 解析时冲突。
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
