/*
 * Shows the closing screen of an exam. As soon as data is bound, it posts the exam id to the
 * submit endpoint and renders the returned feedback HTML in a WebView, under the exam title, item
 * count and a greeting. Finishing, tapping the back image or pressing the back key each send the
 * same two broadcasts: "fishAnswerActivity", and "doctorrefresh" with doctorFragmentType "1". Each
 * then closes the screen, and the finish button also wipes the exam's locally stored answer rows
 * when the network check passes. initView must run before initData, which writes into the views
 * that initView looks up.
 */
package com.wx.elekta.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.bean.doctor.EndSubmitBean;
import com.wx.elekta.db.AddAnswerImgTab;
import com.wx.elekta.db.AddAnswerTextTab;
import com.wx.elekta.db.AddAnswerTime;
import com.wx.elekta.db.AddAnswerVoiceTab;
import com.wx.elekta.db.AddImgCount;
import com.wx.elekta.db.AnswerCountTab;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.AnswreUnSubmit;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.db.ExamQuestionCunt;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.ToastUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class AnSwerEndActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTitle;
    private TextView mToatl;
    private TextView mblessing;
    /**
     * Last parsed submit response, replaced on each success of the no-argument proRequest.
     */
    private EndSubmitBean mBean;
    /**
     * Submit endpoint shared by both proRequest overloads; the path is appended to the server base
     * from Constant.
     */
    private String mUrl =Constant.M_SEVER_URL +"exam/submitExam.do";
    private TextView mStart;
    private ImageView mBack;
    private String mUserExamTitle ;
    private String mUserExamTotal ;
    /**
     * Key for the submit request, every local table delete and the examId preference; it stays
     * null if the launching intent lacked the extra.
     */
    private String mUserExamId ;
    private String mUserName ;
    private RelativeLayout mMesgRl;
    private TextView mHeadTitle;
    private WebView mWebView;
    private TextView mEndTv;

    @Override
    public void initView() {
        setContentView(R.layout.activity_answer_end);
        mWebView =  (WebView) findViewById(R.id.webview);
        // A transparent background lets the layout behind show through until the feedback HTML is
        // drawn.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mHeadTitle  = (TextView) findViewById(R.id.head_title);
        mEndTv  = (TextView) findViewById(R.id.answer_end_tv);
        mHeadTitle.setText(getString(R.string.ek_doctor_dec));
        mTitle  = (TextView) findViewById(R.id.answer_first_titletv);
        mToatl  = (TextView) findViewById(R.id.answer_first_totaltv);
        mblessing   = (TextView) findViewById(R.id.answer_first_blessingtv);
        mMesgRl     = (RelativeLayout) findViewById(R.id.message_rl);
        mStart  = (TextView) findViewById(R.id.answer_first_starttv);
        mStart.setText(getString(R.string.ek_answerfgsubmit_end));
        mBack   = (ImageView) findViewById(R.id.back_img);

        mStart.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mMesgRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Read once here and used only for the greeting text.
        mUserName = (String) SPUtils.get(mContext,"userName","userName");
        Intent intent  =  getIntent();
        mUserExamTitle  = intent.getStringExtra("userExamTitle");
        mUserExamTotal  = intent.getStringExtra("userExamTotal");
        mUserExamId  = intent.getStringExtra("userExamId");

        String mobile = (String) SPUtils.get(mContext, "userMobile", "");
        mTitle.setText(mUserExamTitle);
        // With total "12" the label reads "(共12 项）"; a missing extra makes Java concatenation
        // print "null" inside it.
        mToatl.setText("(共"+mUserExamTotal+" 项）");
        mEndTv.setText(mUserName+" 您好");
        // The submit request fires as soon as the fields are bound, so the exam is submitted each
        // time this activity is created.
        proRequest();
    }

    private void proRequest() {
        Map<String,String> map = new HashMap<>();
        map.put("userExamId",mUserExamId);
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mBean = GsonUtils.json2Bean(result,EndSubmitBean.class);
                // If no bean was produced, nothing happens at all: no toast, no log and no
                // feedback.
                if (mBean!=null){
                    // Only code "0000" renders feedback; "9998" hands off to startSubmitActivity
                    // from the base class, and any other code shows the server's text with a
                    // duration argument of 1000.
                    if ("0000".equals(mBean.code)){
                        // A "0000" response without data or without a feedback string returns
                        // early, which also skips the log below.
                        if (mBean.data == null)
                            return;
                        if (mBean.data.userExamFeedback == null)
                            return;
                        proData(mBean.data.userExamFeedback);

                    }else if ("9998".equals(mBean.code)){
                        startSubmitActivity();
                    }else {
                        ToastUtil.show(mContext,mBean.text,1000);
                    }

                    // Logs the raw body for every parsed response that did not return early.
                    L.e("tag",result);
                }
            }

            // A network error shows the same message as the other overload; the WebView stays
            // empty. Cancellation changes nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(mContext,getString(R.string.ek_net_State1),1000);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Applies the WebView settings and then renders the feedback string as inline HTML; it is
     * reached only after the server returned a non-null feedback string.
     */
    private void proData(String userExamDoctorWord) {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置是否支持缩放，需要提供缩放控件
        webSettings.setSupportZoom(true);
        //设置默认缩放密度
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置是否优先使用广域模式
        webSettings.setUseWideViewPort(true);
        //设置是否可加载页面格式
        webSettings.setLoadWithOverviewMode(true);
        //设置是否打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setNeedInitialFocus(true);

        //是否自动载入图片
        webSettings.setLoadsImagesAutomatically(true);

        //设置插件状态
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setUseWideViewPort(false);

        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();

        // A null base URL and null history URL load the string directly as a UTF-8 HTML document
        // rather than fetching a page.
        mWebView.loadDataWithBaseURL(null,userExamDoctorWord, "text/html", "UTF-8",null);
        mWebView.setWebViewClient(new WebViewClient()
        {
            /**
             *  在当前 WebView 内打开链接
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps link taps inside this WebView
                // instead of handing them to another app.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_rl:
                // Opening reminders replaces this screen, because finish removes it from the back
                // stack.
                Intent remindIn =  new Intent(mContext, RemindActivity.class);
                startActivity(remindIn);
                finish();
                break;
            case R.id.back_img:
                // Same pair of broadcasts as finshAnswer and the back key, but without clearing
                // any local answer data.
                Intent intent = new Intent("fishAnswerActivity");
                sendBroadcast(intent);
                Intent mainIntent = new Intent();
                mainIntent.putExtra("doctorFragmentType","1");
                mainIntent.setAction("doctorrefresh");
                sendBroadcast(mainIntent);

                finish();
                break;
            case R.id.answer_first_starttv:
                finshAnswer();
                break;
        }
    }
    private void finshAnswer() {
        // Local cleanup runs only when the helper returns exactly 1; any other value leaves all
        // stored answers in place, yet the broadcasts and finish below still happen.
        int networkAvailable  = CommonUtil.isNetworkAvailable(mContext);
        if (networkAvailable ==1){
            // Deletes this exam's rows from ten local tables, each call keyed by the same exam id.
            ElektaCRUDDb.delete(AddAnswerImgTab.class,mUserExamId);
            ElektaCRUDDb.delete(AddAnswerTextTab.class,mUserExamId);
            ElektaCRUDDb.delete(AddAnswerTime.class,mUserExamId);
            ElektaCRUDDb.delete(AddAnswerVoiceTab.class,mUserExamId);
            ElektaCRUDDb.delete(AddImgCount.class,mUserExamId);
            ElektaCRUDDb.delete(AnswerCountTab.class,mUserExamId);
            ElektaCRUDDb.delete(AnswerMoreTab.class,mUserExamId);
            ElektaCRUDDb.delete(AnswerTab.class,mUserExamId);

            ElektaCRUDDb.delete(AnswreUnSubmit.class,mUserExamId);
            ElektaCRUDDb.delete(ExamQuestionCunt.class,mUserExamId);
            // The preference key is the exam id with "examId" appended, so id "42" stores "false"
            // under "42examId".
            SPUtils.put(mContext,mUserExamId+ "examId","false");
        }
        // Sent whether or not the cleanup above ran.
        final Intent intent = new Intent("fishAnswerActivity");
        sendBroadcast(intent);
        Intent mainIntent = new Intent();
        mainIntent.putExtra("doctorFragmentType","1");
        mainIntent.setAction("doctorrefresh");
        sendBroadcast(mainIntent);
        finish();
    }


    /**
     * Posts userExamId to submitExam.do. On success it clears the same tables as
     * finshAnswer except ExamQuestionCunt, and it does not touch the "examId" preference.
     *
     * @param userExamId id of the exam to submit
     */
    private void proRequest(final String userExamId) {
        Map<String,String> map = new HashMap<>();
        map.put("userExamId",userExamId);
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any successful response, whatever its body, broadcasts first and then clears
                // nine of the tables; this path does not finish the screen.
                Intent intent = new Intent("fishAnswerActivity");
                sendBroadcast(intent);
                Intent mainIntent = new Intent();
                mainIntent.putExtra("doctorFragmentType","1");
                mainIntent.setAction("doctorrefresh");
                sendBroadcast(mainIntent);
                ElektaCRUDDb.delete(AddAnswerImgTab.class,userExamId);
                ElektaCRUDDb.delete(AddAnswerTextTab.class,userExamId);
                ElektaCRUDDb.delete(AddAnswerTime.class,userExamId);
                ElektaCRUDDb.delete(AddAnswerVoiceTab.class,userExamId);
                ElektaCRUDDb.delete(AddImgCount.class,userExamId);
                ElektaCRUDDb.delete(AnswerCountTab.class,userExamId);
                ElektaCRUDDb.delete(AnswerMoreTab.class,userExamId);
                ElektaCRUDDb.delete(AnswerTab.class,userExamId);
                ElektaCRUDDb.delete(AnswreUnSubmit.class,userExamId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only the "fishAnswerActivity" broadcast goes out, with no refresh
                // broadcast and no cleared rows.
                ToastUtil.show(mContext,getString(R.string.ek_net_State1),1000);
                Intent intent = new Intent("fishAnswerActivity");
                sendBroadcast(intent);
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
        // The back key mirrors the back image, sending both broadcasts and then finishing; the
        // event is still passed to the base handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Intent intent = new Intent("fishAnswerActivity");
            sendBroadcast(intent);
            Intent mainIntent = new Intent();
            mainIntent.putExtra("doctorFragmentType","1");
            mainIntent.setAction("doctorrefresh");
            sendBroadcast(mainIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's references to its views after the base class has run its own
        // teardown.
        super.onDestroy();
        if (mTitle != null){
            mTitle =null;
        }
        if (mToatl != null){
            mToatl =null;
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
