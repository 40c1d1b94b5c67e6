package com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview;

/**
 * 为每一行创建滑动菜单（向 menu 中添加菜单项）
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
