package com.telvivo.bdxc.widget.wheeltime;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.telvivo.bdxc.R;

/**
 * 单列选择器：用 R.layout.wheel_emotion_layout 中的 wheel_emotion 显示一组文字
 */
public class EmotionMain {
    private final NumberPicker mWheel;
    private String[] mItems = new String[0];

    public EmotionMain(Context context, View view) {
        mWheel = (NumberPicker) view.findViewById(R.id.wheel_emotion);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setWrapSelectorWheel(false);
    }

    /** 用 items 填充滚轮，默认选中第一项 */
    public void initPicker(String[] items) {
        mItems = items == null ? new String[0] : items;
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(0, mItems.length - 1));
        if (mItems.length > 0) {
            mWheel.setDisplayedValues(mItems);
        }
        mWheel.setValue(0);
        mWheel.setWrapSelectorWheel(false);
    }

    /** 选中项在数组中的下标 */
    public int getCurrentPosition() {
        return mWheel.getValue();
    }

    /** 选中项的文字 */
    public String getOneName() {
        int position = getCurrentPosition();
        return position < mItems.length ? mItems[position] : "";
    }
}
