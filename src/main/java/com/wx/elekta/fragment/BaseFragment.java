/*
 * Base for the app's tab fragments. onCreate captures the host activity as context, the fragment
 * manager, a month-day time formatter and the stored user id. Android then calls onCreateView,
 * which builds and keeps the view through initView, before onActivityCreated, which runs initData.
 * A subclass can therefore rely on its views existing when it loads data.
 */
package com.wx.elekta.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.activity.SubmitActivity;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {
    public ImageView mLodingImg;
    public TextView mLodingDecTv;
    public LinearLayout mLodingLL;
    protected View mBaseView;
    public FragmentManager mBaseFragmentManager;
    public Context mContext;
    public String mUserId;
    public LodingAnimationUtil mAnimationUtil;
    private SimpleDateFormat mDateFormat;
    public View getmBaseView() {
        return mBaseView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        mBaseFragmentManager=getFragmentManager();
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // Read from shared preferences through SPUtils with an empty string as the default
        // argument; the cast assumes a String is stored under userId.
        mUserId = (String) SPUtils.get(mContext,"userId","");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = initView(inflater);
        return mBaseView;
    }

    public abstract void initData();
    public abstract View initView(LayoutInflater inflater);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    public String formatDateTime(long time) {
        // Zero is treated as no time and yields an empty string. Any other value is formatted in
        // local time, e.g. a timestamp on 3 March at 14:05 becomes 03-03 14:05.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    public void startSubmitActivity(){
        Intent intent = new Intent(mContext, SubmitActivity.class);
        startActivity(intent);
    }
}
