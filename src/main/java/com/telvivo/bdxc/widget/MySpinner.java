/*
 * Turns an anchor view into a dropdown list. The constructor registers itself as the anchor's
 * click listener. Each click then builds a fresh ListView and PopupWindow from the adapter and
 * item listener stored at that moment, and shows the popup under the anchor. The setters must
 * therefore run before the user clicks, and later calls only affect the next popup built.
 */
package com.telvivo.bdxc.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvivo.bdxc.R;

/**
 * 自定义下拉框
 */
public class MySpinner implements OnClickListener {
    private Context context;
    /**
     * 下拉框依附组件
     */
    private View anchorView;
    /**
     * 下拉框
     */
    private PopupWindow popWindow;
    /**
     * 下拉框的高度
     */
    private int popWindowheight = 400;
    /**
     * 下拉框选项适配器
     */
    private BaseAdapter adapter;

    private ListView list;

    private OnItemClickListener listener;

    public MySpinner(Context context, View view) {
        this.context = context;
        this.anchorView = view;
        view.setOnClickListener(this);
    }

    /**
     * 实现OnClickListener接口重写的方法
     */
    @Override
    public void onClick(View v) {
        initPopupWindow();
    }

    /**
     * 初始化popWindow
     */
    private void initPopupWindow() {

        initListView();
        // This overwrites the initial 400, so every popup is 200 px tall whatever the field
        // started as.
        popWindowheight = 200;
        // Width follows the anchor's current measured width, which is 0 if the anchor has not been
        // laid out yet.
        popWindow = new PopupWindow(list, anchorView.getWidth(), popWindowheight);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background is set so that, with focusable and outside-touchable, a tap outside
        // dismisses the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The -12 y offset raises the popup 12 px so that it overlaps the anchor's bottom edge.
        popWindow.showAsDropDown(anchorView, 0, -12);
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSpinnerListAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        list = new ListView(context);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setCacheColorHint(context.getResources().getColor(R.color.transparent));
        list.setSelector(R.color.biu_background_gray);
        list.setVerticalScrollBarEnabled(false);
        list.setBackgroundResource(R.drawable.spinner_listview_bg);
        // The listener and adapter are read here at build time, so a null adapter shows an empty
        // list.
        list.setOnItemClickListener(listener);
        list.setAdapter(adapter);
    }

    /**
     * 显示下拉框
     */
    public void showSpinner() {

        if (popWindow == null) {
            initPopupWindow();
        }
        // On the first call, initPopupWindow has already shown the popup before this line runs.
        popWindow.showAsDropDown(anchorView, 0, -12);
    }

    public void setSpinnerDismiss() {
        // Throws NullPointerException if no popup has been built yet.
        popWindow.dismiss();
    }

    public void notifyDataChanged() {
        // Needs an adapter set first. An open list updates because it holds this same adapter.
        adapter.notifyDataSetChanged();
    }

}
