/*
 * Reminder screen with two tabs, messages and recovery progress, that share one fragment
 * container. initData puts a MessageFragment in R.id.remind_fr. Each tab tap hides every fragment
 * created so far, then shows the chosen one or adds it on first use, so both keep their state
 * while hidden. Before switching, a tap stores the reminder type in EApplication ("1" for
 * messages, "2" for progress) and swaps the tab and header styling. The back view finishes the
 * activity.
 */
package com.wx.elekta.activity;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.fragment.remind.MessageFragment;
import com.wx.elekta.fragment.remind.RecoveryFragment;

/**
 * 类描述: 提醒模块
 */

public class RemindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initView. Inside this class it hides the base class's field of the
     * same name.
     */
    private Context mContext;
    private TextView mToDoTv;
    private TextView mHasTv;
    private RelativeLayout mHeadRl;
    private RelativeLayout mBack;
    private TextView mTititTv;
    /**
     * Created in initData, so once that has run the messages tab takes the show branch in onClick.
     */
    private MessageFragment mMessageFragment;
    /**
     * Stays null until the first tap on the progress tab, which creates it and adds it to the
     * container.
     */
    private RecoveryFragment mRecoveryFragment;

    @Override
    public void initView() {
        setContentView(R.layout.actitity_remind);
        mContext = this;
        mToDoTv = (TextView) findViewById(R.id.doctorFragment_todotv);
        mHasTv = (TextView) findViewById(R.id.doctorFragment_hastv);
        mHeadRl = (RelativeLayout) findViewById(R.id.doctorFragment_head_rl);
        mTititTv = (TextView) findViewById(R.id.doctorFragment_tv);
        mTititTv.setText("提醒");
        mToDoTv.setText(R.string.ek_remind_mesage);
        mHasTv.setText(R.string.ek_remind_Progress);
        mBack = (RelativeLayout) findViewById(R.id.ek_head_lef_img);
        mBack.setVisibility(View.VISIBLE);
        // 点击事件添加
        mToDoTv.setOnClickListener(this);
        mHasTv.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 提醒消息Fragment
        mMessageFragment = new MessageFragment();
        // replace clears whatever the container holds before adding the message fragment. Later
        // switches use add, show and hide instead, so both fragments can sit in the container
        // together.
        mBaseFragmentManager.beginTransaction().replace(R.id.remind_fr, mMessageFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // beginTransaction 开始事务
        FragmentTransaction transaction = mBaseFragmentManager.beginTransaction();
        // Hiding both fragments first leaves only the chosen one visible once the transaction
        // commits.
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.doctorFragment_todotv:// 消息
                // 设置提醒类型为消息
                EApplication.setmRemindType("1");
                // 恢复TextView 背景
                mHasTv.setBackgroundResource(R.drawable.textview_bule_shape);
                // The selected tab gets a white background and ek00aef0 text, and the other tab
                // gets the blue shape and white text. The progress case mirrors this.
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mToDoTv.setBackgroundResource(R.color.wihte);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                // 修改头部背景
                mHeadRl.setBackgroundResource(R.mipmap.di_blue2x);
                if (mMessageFragment == null) {
                    // 消息提醒
                    mMessageFragment = new MessageFragment();
                    transaction.add(R.id.remind_fr, mMessageFragment);
                } else {
                    transaction.show(mMessageFragment);
                }
                // 提交事务
                transaction.commit();
                break;
            // This case finishes without committing the transaction opened above, so its hide
            // calls are never applied.
            case R.id.ek_head_lef_img:// 返回健
                finish();
                break;
            case R.id.doctorFragment_hastv:// 康复

                // 设置提醒类型为进展
                EApplication.setmRemindType("2");
                // 恢复TextView 背景
                mToDoTv.setBackgroundResource(R.drawable.textview_bule_shape);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mHasTv.setBackgroundResource(R.color.wihte);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                // 修改头部背景
                mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
                // The first tap creates and adds the recovery fragment; later taps only show it,
                // keeping its view and state.
                if (mRecoveryFragment == null) {
                    // 康复提醒
                    mRecoveryFragment = new RecoveryFragment();
                    transaction.add(R.id.remind_fr, mRecoveryFragment);
                } else {
                    transaction.show(mRecoveryFragment);
                }
                // 提交事务
                transaction.commit();
                break;
            default:
                break;
        }
    }

    // 隐藏所有的Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks skip fragments that have not been created yet, such as the recovery
        // fragment before its first tap.
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mRecoveryFragment != null) {
            transaction.hide(mRecoveryFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only view references are cleared here; both fragment fields keep their values.
        if (mHasTv != null) {
            mHasTv = null;
        }
        if (mToDoTv != null) {
            mToDoTv = null;
        }
        if (mHeadRl != null) {
            mHeadRl = null;
        }
        if (mBack != null) {
            mBack = null;
        }
        if (mTititTv != null) {
            mTititTv = null;
        }
    }
}
