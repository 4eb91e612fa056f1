/*
 * Base for fragments that only supply a layout id and a setup hook. onCreateView inflates the
 * layout from onFragmentInflate, passes the view to onFragmentCreate, and then returns it, so
 * subclasses never override onCreateView.
 */
package com.jaldano.and_drivingsystem.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before the hook runs, so that onFragmentCreate can already use context.
        this.context = getActivity();
        View inflate = inflater.inflate(onFragmentInflate(), null, false);
        onFragmentCreate(inflate);
        return inflate;
    }

    /**
     * Fragment 创建完成,类似BaseActivity的onCreate()
     */
    protected abstract void onFragmentCreate(@Nullable View view);

    /**
     * 实现该接口方法返回fragment需要的布局，代替了onCreateView方法。
     */
    @LayoutRes
    protected abstract int onFragmentInflate();
}
