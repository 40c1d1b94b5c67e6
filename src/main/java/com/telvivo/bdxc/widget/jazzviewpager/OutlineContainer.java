/*
 * A FrameLayout with only the two standard constructors and no behaviour of its own.
 */
package com.telvivo.bdxc.widget.jazzviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包裹一页内容的容器，页面对象是它的第一个子 View
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
