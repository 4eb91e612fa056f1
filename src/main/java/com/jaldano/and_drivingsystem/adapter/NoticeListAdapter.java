/*
 * List adapter for notices: it shows each notice title, grey once read and dark otherwise, and the
 * creation time without its last space-separated part.
 */
package com.jaldano.and_drivingsystem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.base.BaseViewHolder;
import com.jaldano.and_drivingsystem.adapter.base.MyBaseAdapter;
import com.jaldano.and_drivingsystem.entity.GsonNotice;

public class NoticeListAdapter extends MyBaseAdapter<GsonNotice.Notice> {

    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, GsonNotice.Notice obj, BaseViewHolder viewHolder, View convertView) {
        TextView tvNoticeTitle = viewHolder.getTextView(R.id.tvTitle);
        tvNoticeTitle.setText(obj.getTitleX());
        tvNoticeTitle.setTextColor(obj.isRead() ? 0xFFB4B4B4 : 0xFF333333);

        String create_time = obj.getCreate_time();
        // Keeps the text before the last space, so "<day> <time>" shows only "<day>"; a value with
        // no space makes substring(0, -1) throw StringIndexOutOfBoundsException.
        viewHolder.setTextView(R.id.tvTime, create_time.substring(0, create_time.lastIndexOf(" ")));

    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_item_notice;
    }


}
