/*
 * Profile screen built entirely in onCreate; initView and initData are left empty. It shows the
 * stored user name, mobile number and record number with the app's version name, hides the message
 * area and finishes when the back view is tapped. Logout clears the login flag and the stored
 * mobile and record number, then opens SubmitActivity with ExitLogin = "isExit" so its form starts
 * empty. It also broadcasts "finish" and clears the cached to-do list.
 */
package com.wx.elekta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.utils.SPUtils;

public class UserCoreActivity extends BaseActivity {


    private RelativeLayout back_img;
    private RelativeLayout mMessageRl;

    private TextView user_version;//版本
    private TextView user_name;//用户名称
    private TextView user_number;
    private TextView user_phone;
    private TextView user_logout;

    private TextView head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercore);
        mMessageRl = (RelativeLayout) findViewById(R.id.message_rl);
        // INVISIBLE hides the message area but keeps its space in the layout.
        mMessageRl.setVisibility(View.INVISIBLE);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("我的");
        back_img = (RelativeLayout) findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_version = (TextView) findViewById(R.id.user_version);
        user_name = (TextView) findViewById(R.id.user_name);
        user_number = (TextView) findViewById(R.id.user_number);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_logout = (TextView) findViewById(R.id.user_logout);
        user_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the isLogoing flag set on a successful login. userId, userName and the
                // token are not cleared here.
                SPUtils.put(mContext, "isLogoing", false);
                SPUtils.put(mContext, "userMobile", "");
                SPUtils.put(mContext, "userMrNo", "");
                Intent intent = new Intent(UserCoreActivity.this, SubmitActivity.class);
                // The extra makes SubmitActivity skip its prefill, on top of the two values being
                // blanked just above.
                intent.putExtra("ExitLogin", "isExit");
                startActivity(intent);
                finish();
                // Sent after finish(), with the same "finish" action SubmitActivity broadcasts on
                // back.
                Intent finishIntent = new Intent("finish");
                sendBroadcast(finishIntent);
                // 删除待办事项缓存
                SPUtils.put(mContext, Constant.M_ToDoFragment_Save, "");
                String msJson = (String) SPUtils.get(mContext, Constant.M_SEVER_URL + "exam/list.do", "");

            }
        });
        // The label is the fixed name, two spaces, V, then the version name; for a versionName of
        // 1.0 it ends in "  V1.0".
        user_version.setText("医科树" + "  V" + getVersion(this));
        user_name.setText((String) SPUtils.get(this, "userName", ""));
        // user_number shows the stored mobile and user_phone the record number, matching the keys
        // read.
        user_number.setText((String) SPUtils.get(this, "userMobile", ""));
        user_phone.setText((String) SPUtils.get(this, "userMrNo", ""));

    }

    public void initView() {

    }

    public void initData() {

    }

    public static String getVersion(Context context) {// 获取版本号
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            // Looks up this app's own package. The flag adds configuration data only and does not
            // change versionName.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
