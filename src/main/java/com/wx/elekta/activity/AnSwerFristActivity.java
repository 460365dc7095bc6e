/*
 * Shows the introduction to an exam, filled from the launching intent's extras plus the stored
 * user name, and starts answering on request. Tapping start forwards the same five extras to
 * AnswerActivity and closes this screen. The reminder link opens RemindActivity and also closes
 * it, while the back area just closes it. initView must run before initData, because initData
 * writes into the views that initView finds.
 */
package com.wx.elekta.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.utils.SPUtils;

public class AnSwerFristActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle;
    private TextView mToatl;
    private TextView mWishes;
    private TextView mgood;
    private TextView mgoodDec;
    private TextView mblessing;
    private TextView mdoctorName;
    private TextView mStart;
    private RelativeLayout mBack;
    /**
     * These five values are copied from the intent in initData and forwarded unchanged to
     * AnswerActivity; any missing extra stays null.
     */
    private String mUserExamDoctorName ;
    private String mUserExamTitle ;
    private String mUserExamDoctorWord ;
    private String mUserExamTotal ;
    private String mUserExamId ;
    private String mUserName ;
    private RelativeLayout mMesgRl;
    private TextView mHeadTitle;

    @Override
    public void initView() {
        setContentView(R.layout.activity_answer_frist);
        mHeadTitle = (TextView) findViewById(R.id.head_title);
        mHeadTitle.setText(getString(R.string.ek_doctor_dec));
        mTitle = (TextView) findViewById(R.id.answer_first_titletv);
        mToatl = (TextView) findViewById(R.id.answer_first_totaltv);
        mWishes = (TextView) findViewById(R.id.answer_first_Wishestv);
        mgood = (TextView) findViewById(R.id.answer_first_goodtv);
        mgoodDec = (TextView) findViewById(R.id.answer_first_good_dectv);
        mblessing = (TextView) findViewById(R.id.answer_first_blessingtv);
        mdoctorName = (TextView) findViewById(R.id.answer_first_doctor_nametv);
        mMesgRl = (RelativeLayout) findViewById(R.id.message_rl);
        mBack = (RelativeLayout) findViewById(R.id.back_img_rl);
        mStart = (TextView) findViewById(R.id.answer_first_starttv);
        mStart.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mMesgRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the stored user name and the intent extras feed this screen.
        mUserName = (String) SPUtils.get(mContext,"userName","userName");
        Intent intent  =  getIntent();
        mUserExamDoctorName  = intent.getStringExtra("userExamDoctorName");
        mUserExamTitle  = intent.getStringExtra("userExamTitle");
        mUserExamDoctorWord  = intent.getStringExtra("userExamDoctorWord");
        mUserExamTotal  = intent.getStringExtra("userExamTotal");
        mUserExamId  = intent.getStringExtra("userExamId");
        String mobile = (String) SPUtils.get(mContext, "userMobile", "");
        mgood.setText("张三  你好！");
        mdoctorName.setText(mUserExamDoctorName);
        mTitle.setText(mUserExamTitle);
        // With total "8" the label reads "(共8 项）".
        mToatl.setText("(共"+mUserExamTotal+" 项）");
        mgoodDec.setText(mUserExamDoctorWord);
        mgood.setText(mUserName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_rl:
                Intent remindIn =  new Intent(mContext, RemindActivity.class);
                startActivity(remindIn);
                finish();
                break;
            // Back only closes this screen; unlike the end screen it sends no broadcasts.
            case R.id.back_img_rl:
                finish();
                break;
            case R.id.answer_first_starttv:
                // Extras go out under the same keys they were read with, so the next screen reads
                // them by the same names; a null value is forwarded as null.
                Intent answerIn = new Intent(mContext, AnswerActivity.class);
                answerIn.putExtra("userExamDoctorWord",mUserExamDoctorWord);
                answerIn.putExtra("userExamTitle",mUserExamTitle);
                answerIn.putExtra("userExamDoctorName",mUserExamDoctorName);
                answerIn.putExtra("userExamTotal",mUserExamTotal);
                answerIn.putExtra("userExamId",mUserExamId);
                startActivity(answerIn);
                // Finishing here removes the introduction from the back stack, so returning from
                // AnswerActivity does not land on it again.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the view references once the base class has run its own teardown.
        super.onDestroy();
        if (mTitle != null){
            mTitle =null;
        }
        if (mToatl != null){
            mToatl =null;
        }
        if (mgood != null){
            mgood =null;
        }
        if (mgoodDec != null){
            mgoodDec =null;
        }
        if (mdoctorName != null){
            mdoctorName =null;
        }
        if (mStart != null){
            mStart =null;
        }
        if (mBack != null){
            mBack =null;
        }
        if (mMesgRl != null){
            mMesgRl =null;
        }
        if (mHeadTitle != null){
            mHeadTitle =null;
        }
    }
}
