/*
 * A title bar view that inflates a fixed layout into itself. It has a centre title, a left slot
 * that holds an icon button, a text button or a round head image, and a right slot that holds an
 * icon or a text button. init hides every side view, so only the title shows until a setter is
 * called. Each setter fills one view, gives it the listener and makes it visible, then hides the
 * other views in the same slot, so the last call on a side decides what it shows.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TitleLayout extends LinearLayout {

    private TextView tvTitleText;
    private ImageView ivTitleLeftIconButton;
    private TextView tvTitleLeftTextButton;
    private ImageView ivTitleRightIconButton;
    private TextView tvTitleRightTextButton;
    /**
     * A round image view from the circleimageview library; it shares the left slot with the two
     * left buttons.
     */
    private CircleImageView ivTitleHead;

    public TitleLayout(Context context) {
        super(context);
        init();
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates with this view as the parent, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        inflate(getContext(), R.layout.view_title, this);

        ivTitleHead = (CircleImageView) findViewById(R.id.ivTitleHead);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        ivTitleLeftIconButton = (ImageView) findViewById(R.id.ivTitleLeftIconButton);
        tvTitleLeftTextButton = (TextView) findViewById(R.id.tvTitleLeftTextButton);
        ivTitleRightIconButton = (ImageView) findViewById(R.id.ivTitleRightIconButton);
        tvTitleRightTextButton = (TextView) findViewById(R.id.tvTitleRightTextButton);

        // Every side view starts GONE. The title text keeps whatever the layout defines.
        ivTitleHead.setVisibility(GONE);
        ivTitleLeftIconButton.setVisibility(GONE);
        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleRightIconButton.setVisibility(GONE);
        tvTitleRightTextButton.setVisibility(GONE);
    }

    /**
     * 设置Title信息
     */
    public void setTitle(String title) {
        // Changes only the text; the side buttons keep their current state.
        tvTitleText.setText(title);
    }

    /**
     * Resource overload; TextView.setText(int) looks the id up as a string resource.
     */
    public void setTitle(int titleResId) {
        tvTitleText.setText(titleResId);
    }

    /**
     * 隐藏掉右边的按钮
     */
    public void setRightAllGone() {
        // The icon becomes INVISIBLE rather than GONE, so it still takes up its space, while the
        // text button is removed from layout.
        ivTitleRightIconButton.setVisibility(INVISIBLE);
        tvTitleRightTextButton.setVisibility(GONE);
    }

    /**
     * 设置右边图片按钮点击事件
     */
    public void setRightIconClickListener(Bitmap icon, OnClickListener listener) {
        // The three right icon overloads differ only in how the image is given; each one also
        // hides the right text button.
        ivTitleRightIconButton.setImageBitmap(icon);
        ivTitleRightIconButton.setOnClickListener(listener);
        ivTitleRightIconButton.setVisibility(VISIBLE);

        tvTitleRightTextButton.setVisibility(GONE);
    }

    /**
     * 设置右边图片按钮点击事件
     */
    public void setRightIconClickListener(@DrawableRes int icon, OnClickListener listener) {
        ivTitleRightIconButton.setImageResource(icon);
        ivTitleRightIconButton.setOnClickListener(listener);
        ivTitleRightIconButton.setVisibility(VISIBLE);

        tvTitleRightTextButton.setVisibility(GONE);
    }

    /**
     * 设置右边图片按钮点击事件
     */
    public void setRightIconClickListener(Drawable icon, OnClickListener listener) {
        ivTitleRightIconButton.setImageDrawable(icon);
        ivTitleRightIconButton.setOnClickListener(listener);
        ivTitleRightIconButton.setVisibility(VISIBLE);

        tvTitleRightTextButton.setVisibility(GONE);
    }

    /**
     * 设置右边文本按钮点击事件
     */
    public void setRightTextClickListener(@StringRes int resid, OnClickListener listener) {
        // Showing the text button hides the right icon, so the right slot never shows both.
        tvTitleRightTextButton.setText(resid);
        tvTitleRightTextButton.setOnClickListener(listener);
        tvTitleRightTextButton.setVisibility(VISIBLE);

        ivTitleRightIconButton.setVisibility(GONE);
    }

    /**
     * 设置右边文本按钮点击事件
     */
    public void setRightTextClickListener(String text, OnClickListener listener) {
        // String overload, with the same hiding of the right icon.
        tvTitleRightTextButton.setText(text);
        tvTitleRightTextButton.setOnClickListener(listener);
        tvTitleRightTextButton.setVisibility(VISIBLE);

        ivTitleRightIconButton.setVisibility(GONE);
    }

    public void setHeadIconClickListener(@DrawableRes int icon, OnClickListener listener) {
        // The head image setters show the circular head and hide both left buttons; the three
        // overloads differ only in how the image is given.
        ivTitleHead.setImageResource(icon);
        ivTitleHead.setOnClickListener(listener);

        ivTitleLeftIconButton.setVisibility(GONE);
        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(VISIBLE);
    }

    public void setHeadIconClickListener(Drawable icon, OnClickListener listener) {
        ivTitleHead.setImageDrawable(icon);
        ivTitleHead.setOnClickListener(listener);

        ivTitleLeftIconButton.setVisibility(GONE);
        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(VISIBLE);
    }

    public void setHeadIconClickListener(Bitmap icon, OnClickListener listener) {
        ivTitleHead.setImageBitmap(icon);
        ivTitleHead.setOnClickListener(listener);

        ivTitleLeftIconButton.setVisibility(GONE);
        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(VISIBLE);
    }

    /**
     * 隐藏掉左边的按钮
     */
    public void setLeftAllGone() {
        ivTitleLeftIconButton.setVisibility(GONE);
        tvTitleLeftTextButton.setVisibility(GONE);
        // Unlike the two buttons, the head image becomes INVISIBLE, so it still takes up its space
        // in the left slot.
        ivTitleHead.setVisibility(INVISIBLE);
    }

    /**
     * 设置左边图片按钮点击事件
     */
    public void setLeftIconClickListener(Bitmap icon, OnClickListener listener) {
        // The left icon setters show the icon and hide both the left text button and the head
        // image.
        ivTitleLeftIconButton.setImageBitmap(icon);
        ivTitleLeftIconButton.setOnClickListener(listener);
        ivTitleLeftIconButton.setVisibility(VISIBLE);

        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

    /**
     * 设置返回，关闭
     */
    public void setLeftIconfinishActivity(final Activity activity) {
        // Uses the built-in back icon and finishes the given activity on click. The listener keeps
        // a reference to that activity for as long as it stays set.
        ivTitleLeftIconButton.setImageResource(R.mipmap.ic_back);
        ivTitleLeftIconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        ivTitleLeftIconButton.setVisibility(VISIBLE);
        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

    /**
     * 设置左边图片按钮点击事件
     */
    public void setLeftIconClickListener(@DrawableRes int icon, OnClickListener listener) {
        ivTitleLeftIconButton.setImageResource(icon);
        ivTitleLeftIconButton.setOnClickListener(listener);
        ivTitleLeftIconButton.setVisibility(VISIBLE);

        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

    /**
     * 设置左边图片按钮点击事件
     */
    public void setLeftIconClickListener(Drawable icon, OnClickListener listener) {
        ivTitleLeftIconButton.setImageDrawable(icon);
        ivTitleLeftIconButton.setOnClickListener(listener);
        ivTitleLeftIconButton.setVisibility(VISIBLE);

        tvTitleLeftTextButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

    /**
     * 设置左边文本按钮点击事件
     */
    public void setLeftTextClickListener(@StringRes int resid, OnClickListener listener) {
        // The left text setters show the text and hide both the left icon and the head image.
        tvTitleLeftTextButton.setText(resid);
        tvTitleLeftTextButton.setOnClickListener(listener);
        tvTitleLeftTextButton.setVisibility(VISIBLE);

        ivTitleLeftIconButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

    /**
     * 设置左边文本按钮点击事件
     */
    public void setLeftTextClickListener(String text, OnClickListener listener) {
        tvTitleLeftTextButton.setText(text);
        tvTitleLeftTextButton.setOnClickListener(listener);
        tvTitleLeftTextButton.setVisibility(VISIBLE);

        ivTitleLeftIconButton.setVisibility(GONE);
        ivTitleHead.setVisibility(GONE);
    }

}
