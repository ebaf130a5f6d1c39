/*
 * Holds a list view's rows as a List of T and splits making a row from filling it. getView calls
 * newView only when no recycled view is offered, and it always calls bindView afterwards. Because
 * of this, bindView must reset every field that a recycled row may still carry.
 */
package com.telretix.browser.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: newView makes a row, bindView fills it.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data = new ArrayList<T>();

    public BaseAdapter2(Context context) {
        this.context = context;
    }

    public abstract View newView(Context context, T item, ViewGroup parent, int position);

    public abstract void bindView(View view, int position, T item);

    public void updateData(List<T> list) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept as given, not copied.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView == null ? newView(context, item, parent, position) : convertView;
        bindView(view, position, item);
        return view;
    }
}
