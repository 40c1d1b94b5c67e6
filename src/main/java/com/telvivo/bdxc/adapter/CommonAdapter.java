/*
 * Generic list adapter: getView gets a reused or new ViewHolder for the single item layout and
 * hands it, with the row's item, to the subclass's convert.
 */
package com.telvivo.bdxc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器，子类在 convert 中填充一行。
 * 字段为私有且命名为 mXxx，匿名子类中可直接使用外部界面的 context、datas 等成员。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 填充一行
     */
    public abstract void convert(ViewHolder helper, T item);

    /**
     * 换成新的数据并刷新
     */
    public void onDateChange(List<T> datas) {
        // Swaps the list reference. Changing the original list in place and then calling
        // notifyDataSetChanged also works, since the adapter keeps that reference and reads it on
        // each call.
        mDatas = datas;
        notifyDataSetChanged();
    }
}
