/*
 * Hosts the schedule, doctor, consult and remind tabs in one container, creating each fragment the
 * first time its tab is picked and afterwards only hiding and showing it, so a fragment's state
 * survives tab switches. Red dots are recomputed from SharedPreferences counters on every resume.
 * A broadcast with action "finish" closes the page; the receiver registered in initView is
 * unregistered in onDestroy.
 */
package com.wx.elekta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.wx.elekta.activity.BaseActivity;
import com.wx.elekta.fragment.ConsultFragment;
import com.wx.elekta.fragment.DateFragment;
import com.wx.elekta.fragment.DoctorFragment;
import com.wx.elekta.fragment.RemindFragment;
import com.wx.elekta.utils.SPUtils;

/**
 * 主页面：日程、医生、资讯、提醒四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] mTabs;
    /**
     * Slots follow the order of mTabs and newFragment: 0 schedule, 1 doctor, 2 consult, 3 remind;
     * a null slot means that tab was never opened.
     */
    private Fragment[] mFragments = new Fragment[4];
    // 医生、资讯、提醒标签上的红点
    private TextView mDoctorDot;
    private TextView mConsultDot;
    private TextView mRemindDot;
    // 退出登录或登录页返回时关闭主页面
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        mTabs = new TextView[]{(TextView) findViewById(R.id.main_date_tv), (TextView) findViewById(R.id.main_doctor_tv),
                (TextView) findViewById(R.id.main_consult_tv), (TextView) findViewById(R.id.main_remind_tv)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mDoctorDot = (TextView) findViewById(R.id.main_doctor_dot);
        mConsultDot = (TextView) findViewById(R.id.main_consult_dot);
        mRemindDot = (TextView) findViewById(R.id.main_remind_dot);
        EApplication.setTabDots(mDoctorDot, mConsultDot, mRemindDot);
        // Any broadcast with the action "finish" ends this activity.
        registerReceiver(mFinishReceiver, new IntentFilter("finish"));
    }

    @Override
    public void initData() {
        // The schedule tab is created and shown first.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keys type3, type4 and type2 feed the doctor, consult and remind dots; rereading them on
        // resume shows counts changed while another screen was in front.
        showDot(mDoctorDot, "type3");
        showDot(mConsultDot, "type4");
        showDot(mRemindDot, "type2");
    }

    private void showDot(View dot, String key) {
        // The stored count defaults to 0, so a missing key hides the dot; for example type2 = 3
        // shows the remind dot, type2 = 0 removes it with GONE.
        dot.setVisibility((int) SPUtils.get(mContext, key, 0) > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Matching is by view identity; tapping the current tab again runs selectTab, which only
        // shows the same fragment.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * index must be 0..3; every other created fragment is hidden in the same transaction, so only
     * one is visible after commit.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = mBaseFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSelected(i == index);
            if (i != index && mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        // First visit adds the new fragment to main_content; later visits reuse the instance.
        if (mFragments[index] == null) {
            mFragments[index] = newFragment(index);
            transaction.add(R.id.main_content, mFragments[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        transaction.commit();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new DateFragment();
            case 1:
                return new DoctorFragment();
            case 2:
                return new ConsultFragment();
            default:
                return new RemindFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mFinishReceiver);
    }
}
