package com.velvemex.light1712.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvemex.light1712.DeviceListActivity;

/**
 * A fragment of DeviceListActivity that is its own click listener: its view comes from
 * getFragmentLayout, then findView, initListener and initUI run in that order.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected DeviceListActivity mActivity;

    /**
     * The Activity form, which every API level calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (DeviceListActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        findView(view);
        initListener();
        initUI();
        return view;
    }

    protected abstract int getFragmentLayout();

    protected abstract void findView(View view);

    protected abstract void initListener();

    protected abstract void initUI();
}
