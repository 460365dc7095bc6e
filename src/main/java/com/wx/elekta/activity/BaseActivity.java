/*
 * Base for the app's activities: onCreate sets mContext, the support fragment manager and the
 * saved user id, then calls initView and initData in that order, so both hooks can use those
 * fields and initData can rely on the views initView set up.
 */
package com.wx.elekta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;

/**
 * 所有页面的父类：onCreate 先调 initView，再调 initData
 */
public abstract class BaseActivity extends FragmentActivity {
    public Context mContext;
    public String mUserId;
    public FragmentManager mBaseFragmentManager;
    // Loding 动画
    public ImageView mLodingImg;
    // Loding 文字描述
    public TextView mLodingDecTv;
    // Loding 等待动画ll
    public LinearLayout mLodingLL;
    public LodingAnimationUtil mAnimationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mBaseFragmentManager = getSupportFragmentManager();
        // Empty string when no userId has been stored.
        mUserId = (String) SPUtils.get(mContext, "userId", "");
        initView();
        initData();
    }

    public abstract void initView();

    public abstract void initData();

    /**
     * Opens SubmitActivity with no extras.
     */
    public void startSubmitActivity() {
        Intent intent = new Intent(mContext, SubmitActivity.class);
        startActivity(intent);
    }
}
