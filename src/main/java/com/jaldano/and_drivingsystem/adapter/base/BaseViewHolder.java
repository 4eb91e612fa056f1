/*
 * Looks up a row's child views by id once and keeps them in a SparseArray, so binding a reused row
 * skips findViewById. The typed getters and setTextView all go through getView and share that
 * cache.
 */
package com.jaldano.and_drivingsystem.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Finds the views of one row by id and keeps them for the row's reuse.
 */
public class BaseViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id that is not in the row gives null, is stored as null, and is searched for again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public void setTextView(int id, CharSequence text) {
        getTextView(id).setText(text);
    }
}
