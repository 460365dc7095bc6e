/*
 * First sign-in step, where the user enters a mobile number and a medical record number. After
 * checking the inputs, the number's format and the network, it shows a loading animation. It then
 * posts both values, the stored device token and the device type ANDROID to the login endpoint. On
 * code "0000" it saves the returned user fields and token and clears the cached to-do list. A
 * userState of "0" sends the user on to LoginActivity for an SMS code; any other state goes
 * straight to MainActivity and sets isLogoing. The isClick flag blocks a second request while one
 * is running.
 */
package com.wx.elekta.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.MainActivity;
import com.wx.elekta.R;
import com.wx.elekta.bean.SubmitBean;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.ToastUtil;
import com.wx.elekta.utils.VerifyUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述  用户提交进入
 */
public class SubmitActivity extends BaseActivity implements View.OnClickListener {
    // 网络请求路径
    private String mSubmitUrl = Constant.M_SEVER_URL + "login.do";
    // 设备Token
    private String mDevice_token;
    // 电话号码
    private EditText mPhoneEt;
    // 病例号码
    private EditText mNumEt;
    // 提交点击事件
    private TextView mSubmit;
    //电话号码
    private String muserMobile;
    // 病例号码
    private String mUserMrNo;
    /**
     * Last parsed login reply; read only inside the success callback.
     */
    private SubmitBean mSubmitBean;
    // 判断点击事件
    private Boolean isClick = true;

    @Override
    public void initView() {
        // mLodingImg, mLodingDecTv, mLodingLL and mAnimationUtil are not declared in this class,
        // so they come from the base class. This screen binds the three views and creates the
        // animation helper on each submit.
        setContentView(R.layout.activity_submit);
        mPhoneEt = (EditText) findViewById(R.id.submit_phoneet);
        mNumEt = (EditText) findViewById(R.id.submit_numet);
        mSubmit = (TextView) findViewById(R.id.submit_tv);
        // Loding动画
        mLodingImg = (ImageView) findViewById(R.id.progress_bar);
        // Loding 文字描述
        mLodingDecTv = (TextView) findViewById(R.id.progress_dec_tv);
        // Loding 等待动画ll
        mLodingLL = (LinearLayout) findViewById(R.id.progress_ll);
        // 提交点击事件
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String token = (String) SPUtils.get(mContext, Constant.M_TOKEN_KEY, "");
        // 接收退出数据
        String exitLogin = getIntent().getStringExtra("ExitLogin");
        // 判断获取恢复后的数据
        if (null == exitLogin || !exitLogin.equals("isExit")) {
            // Unless the intent carries ExitLogin = "isExit", which the logout in UserCoreActivity
            // sets, both fields are filled with the trimmed values saved by the last successful
            // login.
            muserMobile = (String) SPUtils.get(mContext, "userMobile", "");
            if (muserMobile != null && "" != muserMobile) {
                mPhoneEt.setText(muserMobile.trim());
            }
            mUserMrNo = (String) SPUtils.get(mContext, "userMrNo", "");
            if (mUserMrNo != null && "" != mUserMrNo) {
                mNumEt.setText(mUserMrNo.trim());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:// 提交点击事件
                // Values are trimmed before the checks, so input made only of spaces counts as
                // empty.
                muserMobile = mPhoneEt.getText().toString().trim();
                mUserMrNo = mNumEt.getText().toString().trim();
                // 判断输入框是否为空
                if (muserMobile.isEmpty()) {
                    // Checks run in order: phone empty, record number empty, phone format, then
                    // network. The first failure shows a single toast for 1000 ms and sends
                    // nothing.
                    ToastUtil.show(mContext, "请输入电话号码", 1000);
                } else if (mUserMrNo.isEmpty()) {
                    ToastUtil.show(mContext, "请输入病例号码", 1000);
                } else {
                    // 判断电话号码
                    if (VerifyUtil.checkMobileNumber(muserMobile)) {
                        // 判断网络状态
                        if (CommonUtil.isNetworkAvailable(mContext) == 0) {
                            ToastUtil.show(mContext, mContext.getString(R.string.ek_net_State), 1000);
                        } else {
                            // 判断提交按钮是否可以点击
                            if (isClick) {
                                // Cleared before the request so further taps cannot start a second
                                // one; the callbacks below set it back to true.
                                isClick = false;
                                // 开始播放加载动画
                                mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, R.string.ek_roate_login, mContext);
                                // A new helper is built for each submit, and the callbacks stop
                                // the one started by this tap.
                                mAnimationUtil.startAnimation();
                                // 获取Token
                                mDevice_token = (String) SPUtils.get(mContext, "device_token", "");
                                // 网络请求数据
                                ProRequest();
                            }
                        }

                    } else {
                        // 提示电话号码输入有误
                        ToastUtil.show(mContext, "电话号码有误", 1000);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 网络请求事件
    private void ProRequest() {
        Map<String, String> map = new HashMap<String, String>();
        // Both values were already trimmed in onClick, so trimming again leaves them unchanged.
        map.put("userMobile", muserMobile.trim());
        map.put("userMrNo", mUserMrNo.trim());
        map.put("userDeviceToken", mDevice_token);
        map.put("userDeviceType", "ANDROID");
        // 用户登陆接口
        Xutil.PostTOJson(mSubmitUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 请求数据解析
                mSubmitBean = GsonUtils.json2Bean(result, SubmitBean.class);
                // The animation is cleared before any branch, so every reply code ends it.
                mAnimationUtil.clearAnimation();
                switch (mSubmitBean.code) {
                    case "0000":
                        // 判断是否需要验证码
                        if (mSubmitBean.data.user.userState.equals("0")) {
                            // 跳转到验证码验证
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // A userState of "0" opens LoginActivity without setting isLogoing.
                            // LoginActivity sets that flag after a valid code.
                            startActivity(intent);
                            finish();
                        } else {
                            // 跳转到主界面
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // 已登录：下次启动直接进入主界面
                            SPUtils.put(mContext, "isLogoing", true);
                        }
                        // 存储用户名ID
                        SPUtils.put(mContext, "userName", mSubmitBean.data.user.userName);

                        // These writes run on both branches. LoginActivity reads userId and
                        // userMobile from these same keys.
                        SPUtils.put(mContext, "userMobile", mSubmitBean.data.user.userMobile);
                        SPUtils.put(mContext, "userMrNo", mSubmitBean.data.user.userMrNo);
                        SPUtils.put(mContext, "userId", mSubmitBean.data.user.userId);
                        SPUtils.put(mContext, Constant.M_TOKEN_NAME, mSubmitBean.token);
                        // 删除待办事项缓存
                        SPUtils.put(mContext, Constant.M_ToDoFragment_Save, "");
                        String mJson = (String) SPUtils.get(mContext, Constant.M_SEVER_URL + "exam/list.do", "");
                        break;
                    // "9997" is handled silently: the animation is already cleared and no toast is
                    // shown.
                    case "9997":
                        break;
                    // "1104" and every other code besides "0000" and "9997" show the server's text
                    // field for 1000 ms.
                    case "1104":
                        // 展示错误提示
                        ToastUtil.show(mContext, mSubmitBean.text, 1000);
                        break;
                    default:
                        // 展示错误提示
                        ToastUtil.show(mContext, mSubmitBean.text, 1000);
                        break;
                }
            }

            // A failed request re-enables submit and stops the animation, but shows no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 设置点击事件
                isClick = true;
                // 关闭动画
                mAnimationUtil.clearAnimation();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // 设置点击事件
                isClick = true;

            }

            // Runs after success as well, so the button is re-enabled on every path, including an
            // error code in the reply.
            @Override
            public void onFinished() {
                // 设置点击事件
                isClick = true;

            }
        });
    }

    // 回退键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the "finish" broadcast before closing this screen, the same action the logout
        // in UserCoreActivity sends. The key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent finishIntent = new Intent("finish");
            sendBroadcast(finishIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only references are cleared here; a request in flight can still run its callbacks after
        // this.
        super.onDestroy();
        if (mPhoneEt != null) {
            mPhoneEt = null;
        }
        if (mNumEt != null) {
            mNumEt = null;
        }
        if (mSubmit != null) {
            mSubmit = null;
        }
        if (mSubmitBean != null) {
            mSubmitBean = null;
        }
        if (mLodingDecTv != null) {
            mLodingDecTv = null;
        }
        if (mLodingImg != null) {
            mLodingImg = null;
        }
        if (mLodingLL != null) {
            mLodingLL = null;
        }
    }
}
