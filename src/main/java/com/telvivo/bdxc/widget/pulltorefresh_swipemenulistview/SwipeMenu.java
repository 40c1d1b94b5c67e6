package com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单，菜单项从左到右排列
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
