package com.telvivo.bdxc.widget.wheeltime;

/**
 * 城市选择器（目前只作为 OnOkSelectorListener 的参数类型）
 */
public class CityMain {
}
