package com.telvivo.bdxc.widget.wheeltime;

/**
 * 选择器点击"确定"后的回调，按选择器类型重载
 */
public interface OnOkSelectorListener {
    void onOkSelector(WheelMain wheelMain);

    void onOkSelector(EmotionMain wheelMain);

    void onOkSelector(CityMain wheelMain);
}
