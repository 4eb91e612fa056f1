/*
 * List adapter that shows each row as a name and value pair taken from a two-element string array.
 */
package com.jaldano.and_drivingsystem.adapter;

import android.content.Context;
import android.view.View;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.base.BaseViewHolder;
import com.jaldano.and_drivingsystem.adapter.base.MyBaseAdapter;

public class AboutAdapter extends MyBaseAdapter<String[]> {

    public AboutAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, String[] obj, BaseViewHolder viewHolder, View convertView) {
        // Index 0 fills the name and index 1 the value; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.setTextView(R.id.name,obj[0]);
        viewHolder.setTextView(R.id.value,obj[1]);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.listview_about_item;
    }
}
