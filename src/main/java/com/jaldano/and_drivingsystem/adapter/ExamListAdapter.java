/*
 * List adapter for exam questions. Each row shows a Chinese-numeral index and question type, then
 * the question with its score, drawn in red with a ✘ when its item id is in the error list. Answer
 * options are rendered by OptionsLayout. ToCH turns the row number into Chinese numerals.
 */
package com.jaldano.and_drivingsystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.base.BaseViewHolder;
import com.jaldano.and_drivingsystem.adapter.base.MyBaseAdapter;
import com.jaldano.and_drivingsystem.entity.GsonExam;
import com.jaldano.and_drivingsystem.ui.view.OptionsLayout;

import java.util.List;

public class ExamListAdapter extends MyBaseAdapter<GsonExam.DataBean.ItemsBean> {

    /**
     * Item ids of wrongly answered questions; null means no question is marked.
     */
    private List<String> errors;

    /**
     * Replaces the error list and redraws every row so the marks update.
     */
    public void setErrorItems(List<String> errors) {
        this.errors = errors;
        notifyDataSetChanged();
    }

    public ExamListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, GsonExam.DataBean.ItemsBean obj, BaseViewHolder viewHolder, View convertView) {
        // Row numbers start at 1, so position 11 is shown as "十二、" followed by the type.
        viewHolder.setTextView(R.id.tvType, ToCH(position + 1) + "、" + getTypeString(obj.getType()));
        TextView tvQuestion = viewHolder.getTextView(R.id.tvQuestion);

        if (errors != null && errors.contains(obj.getItem_id())) {
            // %d needs an integral score, otherwise String.format throws
            // IllegalFormatConversionException.
            tvQuestion.setText(String.format("%s(%d分)%s", obj.getQuestion(), obj.getScore(), "✘"));
            tvQuestion.setTextColor(Color.RED);
        } else {
            tvQuestion.setText(String.format("%s(%d分)", obj.getQuestion(), obj.getScore()));
            tvQuestion.setTextColor(0xFF333333);
        }


        OptionsLayout optionsLayout = (OptionsLayout) viewHolder.getView(R.id.mOptionsLayout);
        optionsLayout.setOptions(obj);

    }

    private CharSequence getTypeString(int type) {
        // Any type other than 1 is shown as a true/false question.
        return type == 1 ? "选择题" : "判断题";
    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_item_exam;
    }


    // 数字转为大写
    public static String ToCH(int intInput) {
        // Works by digit count, from 1 to 5 digits, recursing on the remainder; 0 yields ""
        // because GetCH(0) is empty, so 20 becomes "二十". Values with more than five digits yield
        // "".
        String si = String.valueOf(intInput);
        String sd = "";
        if (si.length() == 1) {// 个
            sd += GetCH(intInput);
        } else if (si.length() == 2) {// 十
            // A leading 1 in two digits drops the "一", so 15 becomes "十五" while 25 becomes "二十五".
            if (si.substring(0, 1).equals("1"))
                sd += "十" + ToCH(intInput % 10);
            else
                sd += GetCH(intInput / 10) + "十" + ToCH(intInput % 10);

        } else if (si.length() == 3) {// 百
            sd += GetCH(intInput / 100) + "百";
            // A remainder of one digit needs "零", so 105 becomes "一百零五"; a tens digit of 1 adds
            // "一", so 115 becomes "一百一十五"; 100 becomes "一百".
            if (intInput % 100 != 0 && String.valueOf(intInput % 100).length() < 2)
                sd += "零";
            else if (intInput % 100 / 10 == 1)
                sd += "一";
            sd += ToCH(intInput % 100);
        } else if (si.length() == 4) {// 千
            sd += GetCH(intInput / 1000) + "千";
            // The remainder 5 of 1005 has fewer than three digits, so the result is "一千零五".
            if (intInput % 1000 != 0 && String.valueOf(intInput % 1000).length() < 3)
                sd += "零";
            sd += ToCH(intInput % 1000);
        } else if (si.length() == 5) {// 万
            sd += GetCH(intInput / 10000) + "萬";
            if (intInput % 10000 != 0 && String.valueOf(intInput % 10000).length() < 4)
                sd += "零";
            sd += ToCH(intInput % 10000);
        }
        return sd;
    }

    /**
     * Maps the digits 1 to 9 to Chinese numerals; any other value, including 0, yields an empty
     * string.
     */
    private static String GetCH(int input) {
        String sd = "";
        switch (input) {
            case 1:
                sd = "一";
                break;
            case 2:
                sd = "二";
                break;
            case 3:
                sd = "三";
                break;
            case 4:
                sd = "四";
                break;
            case 5:
                sd = "五";
                break;
            case 6:
                sd = "六";
                break;
            case 7:
                sd = "七";
                break;
            case 8:
                sd = "八";
                break;
            case 9:
                sd = "九";
                break;
        }
        return sd;
    }
}
