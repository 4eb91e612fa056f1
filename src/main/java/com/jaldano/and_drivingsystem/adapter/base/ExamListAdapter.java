/*
 * Binds each exam-list entry to a row of the shared notice layout. Each row shows the entry's
 * title and its creation time cut off before the last space.
 */
package com.jaldano.and_drivingsystem.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonExamlist;

/**
 * 考试列表 适配器
 */
public class ExamListAdapter extends MyBaseAdapter<GsonExamlist.DataBean> {

    public ExamListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_item_notice;
    }

    @Override
    protected void onItemInflate(int position, GsonExamlist.DataBean item,
                                 BaseViewHolder viewHolder, View rootView) {
        TextView tvNoticeTitle = viewHolder.getTextView(R.id.tvTitle);
        tvNoticeTitle.setText(item.getTitle());
        String create_time = item.getCreate_time();
        // The creation time must contain a space, and only the text before the last space is
        // shown. For example, "day 10:20" shows "day".
        viewHolder.setTextView(R.id.tvTime, create_time.substring(0, create_time.lastIndexOf(" ")));

    }
}
