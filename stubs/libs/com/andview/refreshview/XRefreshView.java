/**
 * Stand-in for the pull-to-refresh library's XRefreshView (not served by any registry): a
 * SwipeRefreshLayout from the support library whose pull calls SimpleXRefreshListener.onRefresh().
 * Pull refresh can be switched off; load-more is not supported (setPullLoadEnable is accepted).
 */
package com.andview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class XRefreshView extends SwipeRefreshLayout {

    /** Callers subclass this and override what they need. */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }
    }

    private SimpleXRefreshListener mXListener;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mXListener != null) mXListener.onRefresh();
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        // no load-more in this stand-in
    }

    /** true: shows the spinner and calls the listener now. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh && mXListener != null) {
            setRefreshing(true);
            mXListener.onRefresh();
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mXListener = listener;
    }

    public void stopRefresh() {
        setRefreshing(false);
    }
}
