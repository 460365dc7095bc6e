/*
 * Generic base for list adapters. It holds a context and a list, and derives the row count, item
 * and id from that list. Subclasses supply only getView and read the public fields directly.
 */
package com.wx.elekta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/******************************************************
* <p/>抽取Adapter
******************************************************/
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public Context mContext;
    /**
     * Holds the caller's list reference itself, so later changes to that list show up in the
     * counts and items here.
     */
    public List<T> mAdapterDatas;

    public MyBaseAdapter(Context ctx, List<T> datas) {
        mContext = ctx;
        mAdapterDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return mAdapterDatas == null ? 0 : mAdapterDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdapterDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
