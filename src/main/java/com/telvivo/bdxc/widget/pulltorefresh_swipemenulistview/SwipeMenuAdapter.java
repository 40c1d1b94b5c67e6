package com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装外部的 Adapter：有 SwipeMenuCreator 时把每一行放进 SwipeMenuLayout。
 * 数据观察者直接注册到内部 Adapter 上，所以内部 Adapter 的 notifyDataSetChanged 会刷新列表。
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final Context mContext;
    private final ListAdapter mAdapter;
    private final SwipeMenuCreator mCreator;
    private final SwipeMenuLayout.OnMenuClickListener mMenuClickListener;

    SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuCreator creator,
                     SwipeMenuLayout.OnMenuClickListener menuClickListener) {
        mContext = context;
        mAdapter = adapter;
        mCreator = creator;
        mMenuClickListener = menuClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCreator == null) {
            return mAdapter.getView(position, convertView, parent);
        }
        SwipeMenuLayout layout;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // 复用给别的行时收起菜单
            if (layout.getPosition() != position) layout.closeNow();
            layout.setContentView(mAdapter.getView(position, layout.getContentView(), layout));
        } else {
            SwipeMenu menu = new SwipeMenu();
            mCreator.create(menu);
            layout = new SwipeMenuLayout(mContext, menu, mMenuClickListener);
            layout.setContentView(mAdapter.getView(position, null, layout));
        }
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
