package com.telvivo.bdxc.widget.mydialog;

import android.app.Dialog;
import android.view.View;

/**
 * DialogFactory.showDialog 的回调：先填充内容，再设置点击事件
 */
public interface DialogListener {

    /** 填充对话框中的内容，v 为对话框布局 */
    void OnInitViewListener(View v);

    /** 设置对话框中按钮的点击事件 */
    void OnViewClickListener(View v, Dialog dialog);
}
