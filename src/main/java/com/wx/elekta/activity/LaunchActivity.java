/*
 * Splash screen that waits two seconds, then opens MainActivity if the stored "isLogoing" flag is
 * true, otherwise SubmitActivity, finishing itself either way. The wait is a message posted to
 * handler in initView and removed in onDestroy, so leaving early stops the jump. ProRequest posts
 * the stored mobile, record number and device token to login.do. On code "0000" it routes by
 * userState and saves the returned user fields and token through SPUtils.
 */
package com.wx.elekta.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.wx.elekta.Constant;
import com.wx.elekta.MainActivity;
import com.wx.elekta.R;
import com.wx.elekta.bean.SubmitBean;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动的登陆页面
 */
public class LaunchActivity extends BaseActivity{
    /**
     * The only message code the handler acts on.
     */
    private static final int M_LANCH = 0;
    private String mSubmitUrl = Constant.M_SEVER_URL + "login.do";
    private SubmitBean mSubmitBean;
    PushAgent mPushAgent;

    /**
     * Created on the main thread during activity construction, so navigation runs on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case M_LANCH:
                   //判断 登陆过 ？ 跳转到登陆界面
                    boolean isLogin = (boolean) SPUtils.get(mContext, "isLogoing", false);
                        if (isLogin) {
                            Intent inten = new Intent(mContext, MainActivity.class);
                            startActivity(inten);
                            finish();
                        }else {
                            Intent inten = new Intent(mContext, SubmitActivity.class);
                            startActivity(inten);
                            finish();
                        }
                    break;
            }
        }

    };
    @Override
    public void initView() {
        setContentView(R.layout.activity_launch);
        //延时2s  发送信息
        handler.sendEmptyMessageDelayed(M_LANCH, 2000);
    }

    private void ProRequest() {
        // Each value defaults to "", so with nothing stored the request sends empty strings.
        String userMobile = (String) SPUtils.get(mContext, "userMobile", "");
        String userMrNo = (String) SPUtils.get(mContext, "userMrNo", "");
        String userDeviceToken = (String) SPUtils.get(mContext, "device_token","");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userMobile", userMobile);
        map.put("userMrNo", userMrNo);
        map.put("userDeviceToken", userDeviceToken);
        map.put("userDeviceType", "ANDROID");
        Xutil.PostTOJson(mSubmitUrl, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mSubmitBean = GsonUtils.json2Bean(result, SubmitBean.class);
                switch (mSubmitBean.code) {
                    case "0000":
                                    // A userState of "0" goes to SubmitActivity; any other value
                                    // goes to MainActivity.
                                    if (mSubmitBean.data.user.userState.equals("0")){
                                        // 请跳转提交页面
                                        Intent intent = new Intent(mContext, SubmitActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    // These writes run in the same callback after navigation is
                                    // started. Storing "isLogoing" as true makes the next launch's
                                    // handler go straight to MainActivity.
                                    SPUtils.put(mContext, "userName", mSubmitBean.data.user.userName);
                                    SPUtils.put(mContext, "userMobile", mSubmitBean.data.user.userMobile);
                                    SPUtils.put(mContext,"userMrNo",mSubmitBean.data.user.userMrNo);
                                    SPUtils.put(mContext,"userId",mSubmitBean.data.user.userId);
                                    SPUtils.put(mContext, Constant.M_TOKEN_NAME, mSubmitBean.token);
                                    SPUtils.put(mContext, "isLogoing", true);
                        break;
                    // "1104" and every other non-"0000" code both just show the server's text.
                    case "1104":
                        T.show(mContext, mSubmitBean.text);
                        break;
                    default:
                        T.show(mContext, mSubmitBean.text);
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending jump, e.g. when the user leaves within the two seconds, so no activity
        // starts after this one is gone.
        handler.removeMessages(M_LANCH);
    }
}
