/*
 * List adapter for study items that reuses the notice row layout. A type badge marks current-month
 * (1) and make-up (2) items and is hidden for other types. Title colour shows progress: red when
 * unfinished, dark when finished, and the primary colour when finished but is_exam is not 1.
 */
package com.jaldano.and_drivingsystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.base.BaseViewHolder;
import com.jaldano.and_drivingsystem.adapter.base.MyBaseAdapter;
import com.jaldano.and_drivingsystem.entity.GsonStudy;

public class StudyListAdapter extends MyBaseAdapter<GsonStudy.DataBean> {

    /**
     * Kept to look up the primary colour resource while binding rows.
     */
    private Context mcontext;

    public StudyListAdapter(Context context) {
        super(context);
        mcontext=context;
    }

    @Override
    protected void onItemInflate(int position, GsonStudy.DataBean obj, BaseViewHolder viewHolder, View convertView) {

        int type = obj.getType();
        TextView tvLimitLine = viewHolder.getTextView(R.id.tvLimitLine);

        if (type == 1) {
            tvLimitLine.setVisibility(View.VISIBLE);
            tvLimitLine.setText("当月");

        } else if (type == 2) {
            tvLimitLine.setVisibility(View.VISIBLE);
            tvLimitLine.setText("补学");

        } else {
            tvLimitLine.setVisibility(View.GONE);
        }


        TextView tvNoticeTitle = viewHolder.getTextView(R.id.tvTitle);
        tvNoticeTitle.setText(obj.getTitle());
        // Any non-zero is_finished counts as finished here.
        tvNoticeTitle.setTextColor(obj.getIs_finished() != 0 ? 0xFF333333 : Color.RED);

        // Overrides the colour set above only when is_finished is exactly 1.
        if (obj.getIs_finished() == 1 && obj.getIs_exam() != 1)
            tvNoticeTitle.setTextColor(mcontext.getResources().getColor(R.color.colorPrimary));


        String create_time = obj.getCreate_time();
        // Same trimming as the notice list: the text after the last space is dropped, and a value
        // with no space throws.
        viewHolder.setTextView(R.id.tvTime, create_time.substring(0, create_time.lastIndexOf(" ")));
    }

    @Override
    protected int getItemLayout() {
        // Shares the notice row layout, so that layout must contain tvLimitLine as well as tvTitle
        // and tvTime.
        return R.layout.view_item_notice;
    }

}
