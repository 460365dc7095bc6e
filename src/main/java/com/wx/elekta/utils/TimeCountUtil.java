/*
 * Counts down on a text view: while the timer runs the view cannot be clicked and shows the
 * seconds left, and when it ends the view is enabled again with a resend prompt.
 */
package com.wx.elekta.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * 自定义的一个倒计时的用于限制"获取验证码"按钮的工具类
 * 
 */
public class TimeCountUtil extends CountDownTimer {

    private TextView mView;
    /**
     * Stays false from construction until onFinish runs, so it is also false before start() is
     * called.
     */
    public boolean isCanClick;
    private Context mContext;

    /**
     * @param millisInFuture
     *            倒计时时长 -单位：毫秒
     * @param countDownInterval
     *            倒计时间隔 -单位：毫秒
     * @param context
     *            使用创建一个倒计时的Activity
     * @param tv
     *            使用的倒计时的控件
     */
    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        mView = tv;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        mView.setClickable(false);
        // Integer division truncates, so 59500 ms left shows 59.
        mView.setText((millisUntilFinished / 1000) + "秒后可重新发送");// 按钮上面的显示
        isCanClick = false;

        Spannable span = new SpannableString(mView.getText().toString());
        mView.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        isCanClick = true;
        mView.setText("重新获取验证码");
        mView.setClickable(true);
    }
}
