/*
 * Sorts plan entries so that unfinished ones, whose valid minutes are below their stated minutes,
 * come before finished ones. After sorting, it records the first index of each group. addList
 * sorts the list it is given in place before passing it to the base adapter, so the saved indices
 * match the rows shown. onItemInflate compares each row's position with those indices to place the
 * "学习中" and "已完成" labels. It then picks the row's icon and entry arrow from whether the entry is
 * done and whether it expired while unfinished.
 */
package com.jaldano.and_drivingsystem.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonPlanList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanListAdapter extends MyBaseAdapter<GsonPlanList.DataBean> {
    /**
     * Index of the first unfinished entry in the sorted list, or -1 when there is none.
     */
    private int firstLearnningItem = -1;//第一个 学习中 项目
    /**
     * Index of the first finished entry in the sorted list, or -1 when every entry is unfinished
     * or the list is empty.
     */
    private int firstLearnDoneItem = -1;//第一个 已完成 项目

    public PlanListAdapter(Context context) {
        super(context);

    }

    @Override
    public void addList(List<GsonPlanList.DataBean> lists) {
        // Collections.sort is stable, so entries keep their incoming order within each group. For
        // example, done, undone, done becomes undone, done, done.
        Collections.sort(lists, new Comparator<GsonPlanList.DataBean>() {

            @Override
            public int compare(GsonPlanList.DataBean o1, GsonPlanList.DataBean o2) {
                boolean isDone1, isDone2;
                // An entry counts as done once valid minutes reach stated minutes, e.g. 45 of 45.
                // Both strings must parse as integers.
                if (Integer.parseInt(o1.getValid_mins()) >= Integer.parseInt(o1.getStated_mins())) {
                    isDone1 = true;
                } else {
                    isDone1 = false;
                }
                if (Integer.parseInt(o2.getValid_mins()) >= Integer.parseInt(o2.getStated_mins())) {
                    isDone2 = true;
                } else {
                    isDone2 = false;
                }
                // A negative result puts o1 first, so undone entries sort ahead of done ones.
                // Equal status returns 0, which keeps the existing order.
                if (isDone2 && (!isDone1)) {
                    return -1;
                }
                if (isDone1 && (!isDone2)) {
                    return 1;
                }
                return 0;
            }
        });
        // Must run after the sort, since the saved positions refer to the sorted order. Both are
        // found afresh for each list, so a reloaded list moves its labels.
        firstLearnningItem = -1;
        firstLearnDoneItem = -1;
        // Since every undone entry now precedes every done one, firstLearnDoneItem equals the
        // number of undone entries. For example, 2 undone of 5 gives indices 0 and 2.
        for (int i = 0; i < lists.size(); i++) {
            GsonPlanList.DataBean item = lists.get(i);
            boolean isDone;
            if (Integer.parseInt(item.getValid_mins()) >= Integer.parseInt(item.getStated_mins())) {
                isDone = true;
            } else {
                isDone = false;
            }
            if (!isDone) {//学习中
                if (firstLearnningItem == -1)
                    firstLearnningItem = i;
            } else {//已完成
                if (firstLearnDoneItem == -1)
                    firstLearnDoneItem = i;
            }
        }
        super.addList(lists);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_item_plan;
    }

    @Override
    protected void onItemInflate(int position, GsonPlanList.DataBean item,
                                 BaseViewHolder viewHolder, View rootView) {
        TextView tvLimitLine = viewHolder.getTextView(R.id.tvLimitLine);
        TextView ivInto = viewHolder.getTextView(R.id.ivInto);
        ImageView ivStatus = viewHolder.getImageView(R.id.ivStatus);
        View vTopLine = viewHolder.getView(R.id.vTopLine);
        int valid_mins = Integer.parseInt(item.getValid_mins());
        int stated_mins = Integer.parseInt(item.getStated_mins());
        // Only the first row of each group shows a label. The first unfinished row is row 0
        // whenever any unfinished entry exists, and it also hides its top line.
        if (firstLearnningItem == position) {
            vTopLine.setVisibility(View.GONE);
            tvLimitLine.setVisibility(View.VISIBLE);
            tvLimitLine.setText("学习中");
        } else if (firstLearnDoneItem == position) {
            vTopLine.setVisibility(View.VISIBLE);
            tvLimitLine.setVisibility(View.VISIBLE);
            tvLimitLine.setText("已完成");
        } else {
            vTopLine.setVisibility(View.VISIBLE);
            tvLimitLine.setVisibility(View.GONE);
        }

        boolean isDone, isNeedMakeUpStudy;
        if (Integer.parseInt(item.getValid_mins()) >= Integer.parseInt(item.getStated_mins())) {
            isDone = true;
        } else {
            isDone = false;
        }
        // An entry that is expired and still unfinished needs make-up study. It gets its own icon
        // but keeps the entry arrow like other unfinished rows.
        if (item.getIs_expired() == 1 && !isDone) {

            isNeedMakeUpStudy = true;
        } else {
            isNeedMakeUpStudy = false;
        }
        TextView tvNoticeTitle = viewHolder.getTextView(R.id.tvTitle);
        //切换状态和图标
        if (isNeedMakeUpStudy) {
            ivStatus.setImageResource(R.mipmap.train_university);
            ivInto.setVisibility(View.VISIBLE);
        } else {
            // Finished rows are the only ones that hide the entry arrow.
            if (isDone) {
                ivInto.setVisibility(View.GONE);
                ivStatus.setImageResource(R.mipmap.train_complete);
            } else {
                ivInto.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.mipmap.train_study);
            }
        }
        tvNoticeTitle.setText("●" + " " + item.getTitle());
        viewHolder.setTextView(R.id.tvTime, item.getBegin_date() + "-" + item.getEnd_date());
        TextView tvStudyTime = viewHolder.getTextView(R.id.tvStudyTime);
        // For example, 60 stated and 45 valid minutes shows "共60分钟,已学习45分钟".
        tvStudyTime.setText(String.format("共%d分钟,已学习%d分钟", stated_mins, valid_mins));
    }
}
