package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a plain list of items. Each row keeps its ListCacheHolder as the view's tag,
 * so a recycled row is only refreshed through updateView and never inflated again.
 */
public abstract class ListCacheAdapter<T> extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<T> list = new ArrayList<T>();

    public ListCacheAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A new holder for a row that has no view yet.
     */
    public abstract ListCacheHolder getHolder();

    /**
     * Fills the holder's views with the item at position.
     */
    public abstract void updateView(ListCacheHolder holder, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Replaces the items and refreshes the list.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListCacheHolder holder;
        if (convertView == null) {
            holder = getHolder();
            convertView = holder.createView(layoutInflater, parent);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListCacheHolder) convertView.getTag();
        }
        updateView(holder, position);
        return convertView;
    }
}
