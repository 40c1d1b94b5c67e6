package com.telvivo.bdxc.widget.wheeltime;

/**
 * 日期时间选择器（目前只作为 OnOkSelectorListener 的参数类型）
 */
public class WheelMain {
}
