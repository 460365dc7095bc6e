/*
 * Second sign-in step, where the user enters an SMS verification code. The screen reads the userId
 * stored in shared preferences, shows the stored mobile number, and starts a three-minute resend
 * countdown bound to the resend view. Submit posts userId and the trimmed code to the validation
 * endpoint; on code "0000" it opens MainActivity, saves the returned user fields and token, sets
 * isLogoing and finishes. Resend works only when the countdown allows it: it restarts the
 * countdown and posts userId to the send endpoint. Both requests write their parsed reply into the
 * shared mLoginBean field.
 */
package com.wx.elekta.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.MainActivity;
import com.wx.elekta.R;
import com.wx.elekta.bean.LoginBean;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.utils.TimeCountUtil;
import com.wx.elekta.utils.ToastUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 网络请求路径
    private String mUrl = Constant.M_SEVER_URL + "user/validSms.do";
    /**
     * Endpoint that asks the server to send a new SMS code; only ProCodeRequest calls it, and only
     * the resend button reaches that method.
     */
    private String mSenUrl = Constant.M_SEVER_URL + "user/sendVerifyCode.do";
    private EditText mLoginCodeEt;
    private TextView mLoginPhonetv;
    private TextView mLoginSubmitAgainTv;
    private TextView mLoginSubmitTv;
    /**
     * Holds the last parsed reply from either endpoint; each success callback overwrites it before
     * branching on its code.
     */
    private LoginBean mLoginBean;
    /**
     * Read once in initView and sent as userId with both the resend and the validation request.
     */
    private String mUserId;
    /**
     * Created in initData; onClick reads its isCanClick flag to gate resends, and onDestroy
     * cancels it.
     */
    private TimeCountUtil mCountUtil;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        // 获取用户ID
        mUserId = (String) SPUtils.get(mContext, "userId", "");
        mLoginPhonetv = (TextView) findViewById(R.id.login_phonetv);
        mLoginCodeEt = (EditText) findViewById(R.id.login_codeet);
        mLoginSubmitTv = (TextView) findViewById(R.id.login_submittv);
        mLoginSubmitAgainTv = (TextView) findViewById(R.id.login_submitagintv);
        // 验证码再次提交点击事件
        mLoginSubmitAgainTv.setOnClickListener(this);
        // 验证码提交点击事件
        mLoginSubmitTv.setOnClickListener(this);
    }

    /**
     * Needs mLoginSubmitAgainTv from initView, because the countdown is handed that view. The
     * countdown runs 3 * 60 * 1000 = 180000 ms with a 1000 ms tick, so 180 ticks. Without a
     * network connection the screen only shows a toast and stays usable.
     */
    @Override
    public void initData() {
        // 计时器初始化
        mCountUtil = new TimeCountUtil(mContext, 3 * 60 * 1000, 1000, mLoginSubmitAgainTv);
        // 计时器开始计时
        mCountUtil.start();
        // 获取存储的电话号码
        String userMobile = (String) SPUtils.get(mContext, "userMobile", "");
        // Shows the number saved by the earlier submit step, so the user can see where the code
        // was sent.
        mLoginPhonetv.setText(userMobile);
        // 判断网络状态
        if (CommonUtil.isNetworkAvailable(mContext) == 0) {
            // 提示网络错误
            T.show(mContext, mContext.getString(R.string.ek_net_State));
        }
    }

    // 验证码请求事件
    private void ProCodeRequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUserId);
        // 验证码发送接口
        Xutil.PostTOJson(mSenUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 请求数据解析
                mLoginBean = GsonUtils.json2Bean(result, LoginBean.class);
                // A null parse result or a cancel shows nothing to the user; a network error shows
                // a toast in onError.
                if (mLoginBean != null) {
                    // Only "0000" counts as sent; any other code shows the server's text field
                    // instead.
                    if (mLoginBean.code.equals("0000")) {
                        T.show(mContext, "验证码发送成功");
                    } else {
                        T.show(mContext, mLoginBean.text);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures reach this callback, not onSuccess, so this generic message
                // replaces the server's text.
                T.show(mContext, "验证码发送失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 网络请求事件
    private void ProLoginRequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUserId);
        // The code is trimmed the same way onClick checked it, so input made only of spaces never
        // reaches this request.
        map.put("userMobileSmsCode", mLoginCodeEt.getText().toString().trim());
        // 验证码登陆接口
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 请求数据解析
                mLoginBean = GsonUtils.json2Bean(result, LoginBean.class);
                if (mLoginBean != null) {
                    // Only "0000" stores the new token and user fields and sets isLogoing to true.
                    // SubmitActivity sets the same flag when no code is needed.
                    if (mLoginBean.code.equals("0000")) {
                        // 跳转到主界面
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // MainActivity is started before the preferences are written. finish()
                        // then drops this screen from the back stack.
                        startActivity(intent);
                        // 存储用户名ID
                        SPUtils.put(mContext, "userMobile", mLoginBean.data.user.userMobile);
                        SPUtils.put(mContext, "userMrNo", mLoginBean.data.user.userMrNo);
                        SPUtils.put(mContext, "userId", mLoginBean.data.user.userId);
                        SPUtils.put(mContext, Constant.M_TOKEN_NAME, mLoginBean.token);
                        SPUtils.put(mContext, "isLogoing", true);
                        finish();
                    } else if (mLoginBean.code.equals("1105")) {
                        // 提示验证码错误
                        ToastUtil.show(mContext, "您输入的验证码有误,请重新输入!", 1000);
                    } else {
                        // Any code other than "0000" and "1105" shows the server's text field.
                        T.show(mContext, mLoginBean.text);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.show(mContext, "登录失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the base handling, including the
        // back key, does not run on this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty or all-space code is rejected locally with a toast, and no request is sent.
            case R.id.login_submittv:// 登陆点击事件

                // 判断用户是否输入的有验证码
                if (mLoginCodeEt.getText().toString().trim().isEmpty()) {
                    T.show(mContext, "请输入验证码");
                } else {
                    // 请求登陆网络
                    ProLoginRequest();
                }
                break;
            // Taps while isCanClick is false are ignored. An accepted tap restarts the 180-second
            // countdown before the new send request goes out.
            case R.id.login_submitagintv:// 再次发验证码点击事件
                // 是否可以点击
                if (mCountUtil.isCanClick) {
                    // 计时器开始计时
                    mCountUtil.start();
                    // 再次请求验证码
                    ProCodeRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the countdown and drops references. A request still in flight can run its callback
     * after this and write mLoginBean again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginCodeEt != null) {
            mLoginCodeEt = null;
        }
        if (mLoginPhonetv != null) {
            mLoginPhonetv = null;
        }
        if (mLoginSubmitAgainTv != null) {
            mLoginSubmitAgainTv = null;
        }
        if (mLoginSubmitTv != null) {
            mLoginSubmitTv = null;
        }
        // Cancelling stops the countdown that was handed the resend view, since that view
        // reference is being dropped.
        if (mCountUtil != null) {
            mCountUtil.cancel();
            mCountUtil = null;
        }
        if (mLoginBean != null) {
            mLoginBean = null;
        }
    }
}
