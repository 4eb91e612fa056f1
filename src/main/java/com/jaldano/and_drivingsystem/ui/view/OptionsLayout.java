/*
 * A vertical radio group that shows the answer options of one exam item and writes the chosen
 * option's value back into that item. setOptions builds one RadioButton per option and tags each
 * button with its option bean and the item. onCheckedChanged reads those tags and stores the value
 * through setCheckValue. Type 2 items get a shared two-option list in place of their own options.
 * Button icons are resource bitmaps, padded in proportion to the text height.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonExam;

import java.util.ArrayList;
import java.util.List;

public class OptionsLayout extends RadioGroup implements CompoundButton.OnCheckedChangeListener {

    /**
     * Tag keys under which each button stores its option bean and its item; onCheckedChanged reads
     * them back.
     */
    public static final int KEY_OPTIONSBEAN = R.id.key_exam_options_bean;
    public static final int KEY_ITEM = R.id.key_exam_item;

    /**
     * Built once in init with the values 1 and 2, and assigned by reference to every type 2 item.
     */
    private ArrayList<GsonExam.DataBean.ItemsBean.OptionsBean> defOptions;

    public OptionsLayout(Context context) {
        super(context);
        init();
    }

    public OptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
        setWillNotDraw(false);

        this.defOptions = new ArrayList<>();
        defOptions.add(new GsonExam.DataBean.ItemsBean.OptionsBean(1, "对"));
        defOptions.add(new GsonExam.DataBean.ItemsBean.OptionsBean(2, "错"));
    }

    public void setOptions(GsonExam.DataBean.ItemsBean item) {
        // Clears the previous item's buttons, so repeated calls do not stack options.
        removeAllViews();
        //是否有选项设置
        int checkValue = item.getCheckValue();

        switch (item.getType()) {
            //判断题使用默认的对/错选项
            case 2:
                // Replaces the item's own options with the shared default list.
                item.setOptions(defOptions);
                break;
            default:
        }

        List<GsonExam.DataBean.ItemsBean.OptionsBean> options = item.getOptions();
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                GsonExam.DataBean.ItemsBean.OptionsBean optionsBean = options.get(i);
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setGravity(Gravity.LEFT | Gravity.TOP);
                radioButton.setTextSize(15);
                // A checkValue of -1 means no answer. Otherwise the button whose value equals
                // checkValue starts checked; for example, checkValue 2 on a type 2 item checks the
                // second default option.
                if (checkValue == -1) {
                    //没有选项(删除选项)
                    radioButton.setChecked(false);
                } else {
                    //判断是否被选中
                    radioButton.setChecked(optionsBean.getValue() == checkValue);
                }

                //去除背景
                radioButton.setBackgroundDrawable(null);
                //用自定义的Bitmap来代替Bitmap进行显示
                @NonNull StateListDrawable stateListDrawable = getStateListDrawable(radioButton);
                radioButton.setButtonDrawable(stateListDrawable);

                radioButton.setText("\t" + optionsBean.getContent());
                radioButton.setTextColor(0xFF666666);

                // The position index becomes the id, so ids run from 0 to size - 1 within this
                // group.
                radioButton.setId(i);
                //存入属性
                radioButton.setTag(KEY_OPTIONSBEAN, optionsBean);
                radioButton.setTag(KEY_ITEM, item);
                //设置监听
                radioButton.setOnCheckedChangeListener(this);

                addView(radioButton);
            }
        }
    }

    @NonNull
    private StateListDrawable getStateListDrawable(RadioButton radioButton) {
        final Drawable chechTrue = createDrawable(radioButton, R.mipmap.ic_check_true);
        final Drawable chechFalse = createDrawable(radioButton, R.mipmap.ic_check_false);
        //设置图片效果
        StateListDrawable sd = new StateListDrawable();
        // States are matched in order, and the empty set matches anything, so the unchecked
        // default has to come last.
        sd.addState(new int[]{android.R.attr.state_pressed}, chechTrue);
        sd.addState(new int[]{android.R.attr.state_checked}, chechTrue);
        sd.addState(new int[]{}, chechFalse);
        return sd;
    }

    /**
     * Pads a resource icon by an amount derived from the button's text height, so the icon grows
     * with the text size.
     */
    @NonNull
    private Drawable createDrawable(RadioButton radioButton, @DrawableRes int resid) {
        //创建rect对象
        Rect mBound = new Rect();
        //获取文字的边界,将值存储到mBound中,方法中的参数是文本和起止位置
        radioButton.getPaint().getTextBounds("测试", 0, 1, mBound);
        //按文本高度算出调节值
        int top = Math.round(Math.abs(mBound.top) * 0.7f);

        //将资源图片转成Bitmap
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resid);
        //用top来当作宽和高的调节值
        int newWidth = mBitmap.getWidth() + top;
        int newHeight = mBitmap.getHeight() + top;

        //将Bitmap进行调节大小
        Bitmap newBm = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        //绘制Bitmap
        Canvas c = new Canvas(newBm);
        //重新调整left,top,right,bottom,将Bitmap的大小居中放置到调节过的Bitmap中
        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // The icon keeps its own size and is offset by half the padding. For example, a
        // text-bounds top of -20 gives a padding of round(20 × 0.7) = 14, which turns a 40×40 icon
        // into a 54×54 bitmap with the icon drawn from 7,7 to 47,47.
        Rect des = new Rect(0 + (0 + top / 2), 0 + (0 + top / 2), mBitmap.getWidth() + top / 2, mBitmap.getHeight() + top / 2);
        //绘制上去
        c.drawBitmap(mBitmap, src, des, null);
        //生成Drawable对象
        return new BitmapDrawable(getResources(), newBm);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GsonExam.DataBean.ItemsBean.OptionsBean optionsBean = (GsonExam.DataBean.ItemsBean.OptionsBean) buttonView.getTag(KEY_OPTIONSBEAN);
        GsonExam.DataBean.ItemsBean item = (GsonExam.DataBean.ItemsBean) buttonView.getTag(KEY_ITEM);

        // Only a newly checked button writes its value. Unchecking leaves the item's checkValue as
        // it is, and the button checked next overwrites it.
        if (isChecked) {
            int value = optionsBean.getValue();
            //给题目赋值
            item.setCheckValue(value);
        }

        System.out.println("onCheckedChanged=" + isChecked);

        final Drawable chechTrue = createDrawable((RadioButton) buttonView, R.mipmap.ic_check_true);
        final Drawable chechFalse = createDrawable((RadioButton) buttonView, R.mipmap.ic_check_false);

        // Replaces the state list with one fixed bitmap that matches the new checked state. From
        // then on, this listener sets the icon on each change.
        buttonView.setButtonDrawable(isChecked ? chechTrue : chechFalse);
    }

}
