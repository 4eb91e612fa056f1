/*
 * Holds the adapter's items in one list that the adapter owns, and turns each item into a ListView
 * row. getView inflates the subclass's layout only when no reused row is passed in, and tags the
 * new row with a BaseViewHolder. It then hands the position, item, holder and row to onItemInflate
 * for binding. setList, addList and clear change the list and then call notifyDataSetChanged, so
 * the ListView redraws after each change.
 */
package com.jaldano.and_drivingsystem.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: keeps the items, inflates getItemLayout() once per row and lets the subclass
 * bind each item through a BaseViewHolder. Every change redraws the list.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> list = new ArrayList<>();

    public MyBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract void onItemInflate(int position, T item, BaseViewHolder viewHolder, View convertView);

    protected abstract int getItemLayout();

    /**
     * Goes through addList, so a null argument leaves the adapter empty and still triggers a
     * redraw.
     */
    public void setList(List<T> lists) {
        list.clear();
        addList(lists);
    }

    public void addList(List<T> lists) {
        if (lists != null) {
            list.addAll(lists);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so changes made through it show only after
     * notifyDataSetChanged is called.
     */
    public List<T> getList() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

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
        // The position serves as the id, so ids shift whenever items are added or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayout(), parent, false);
            viewHolder = new BaseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused row was inflated by the branch above, which set its tag to the holder
            // before returning it.
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        onItemInflate(position, getItem(position), viewHolder, convertView);
        return convertView;
    }
}
