/*
 * Shows one doctor's profile (name, summary, photo and an HTML body) loaded from the server, and
 * lets the user like that doctor. initData starts the loading animation and calls proRequest. When
 * proRequest gets code "0000" with a doctor, it fills the views through proDataResult and only
 * then calls proIsGoodRequest, because that request needs the doctorId just parsed into mBean. The
 * like state lives in mIsGoodBean: onClick reads it to refuse a second like locally, and
 * proGoodRequest rewrites its code after a successful like. onDestroy nulls the view fields, and
 * every success callback checks one of them first, so late replies touch nothing.
 */
package com.wx.elekta.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.bean.date.PraiseBean;
import com.wx.elekta.bean.doctor.DoctorDescriptionBean;
import com.wx.elekta.bean.doctor.SubmitResultBean;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.T;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;

public class DoctorDescriptionActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private TextView mDoctorName, mDoctorDec;
    private ImageView mDoctorPhoto, mGoodImg, mBackImg;
    /**
     * Last parsed profile reply. proIsGoodRequest, proGoodRequest and onClick all read the
     * doctorId from it, so proRequest must have filled it first.
     */
    private DoctorDescriptionBean mBean;
    /**
     * The three endpoints are all posted through Xutil.PostTOJson with the userId in the form map.
     */
    private String mUrl = Constant.M_SEVER_URL + "doctor/query.do";
    private String mGoodUrl = Constant.M_SEVER_URL + "doctor/praise.do";
    private String mIsGoodUrl = Constant.M_SEVER_URL + "doctor/isPraise.do";
    /**
     * Reply of the like-state check. It stays null until that check succeeds, and while null
     * onClick lets a like request go to the server.
     */
    private SubmitResultBean mIsGoodBean;

    @Override
    public void initView() {
        setContentView(R.layout.activity_description);
        mWebView = (WebView) findViewById(R.id.webview);
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mGoodImg = (ImageView) findViewById(R.id.dianzuan_img);
        mDoctorName = (TextView) findViewById(R.id.doctor_description_name);
        mDoctorDec = (TextView) findViewById(R.id.doctor_description);
        mDoctorPhoto = (ImageView) findViewById(R.id.doctor_description_photoimg);
        // These loading views are fields inherited from BaseActivity and are what
        // LodingAnimationUtil animates.
        mLodingImg = (ImageView) findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) findViewById(R.id.progress_dec_tv);
        mLodingLL = (LinearLayout) findViewById(R.id.progress_ll);
        mBackImg.setOnClickListener(this);
        mGoodImg.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // onClick later swaps this animator for one with different text, so each callback clears
        // whichever animator is current.
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg,
                mLodingDecTv, R.string.ek_request_login,
                mContext);
        mAnimationUtil.startAnimation();
        proRequest();
    }

    /**
     * 请求医生是否点赞
     */
    private void proIsGoodRequest() {
        // Only called from proRequest after data.doctor was checked non-null, so mBean.data.doctor
        // has a value here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUserId);
        map.put("doctorId", mBean.data.doctor.doctorId);
        Xutil.PostTOJson(mIsGoodUrl, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // mGoodImg is nulled in onDestroy; returning here keeps a late reply from touching
                // a finished screen.
                if (mGoodImg == null) return;
                mIsGoodBean = GsonUtils.json2Bean(result, SubmitResultBean.class);
                if (mIsGoodBean != null) {
                    // Code "1114" (the same code onClick checks before its already-liked toast)
                    // selects the filled dianzan02 icon; any other code selects the outline icon.
                    if (mIsGoodBean.code.equals("1114")) {
                        mGoodImg.setBackgroundResource(R.mipmap.dianzan02_white2x);
                    } else {
                        mGoodImg.setBackgroundResource(R.mipmap.dianzan_white2x);
                    }
                    L.e("tag", result);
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

    private void proRequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUserId);
        Xutil.PostTOJson(mUrl, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // mDoctorName doubles as the activity-alive flag because onDestroy clears it.
                if (mDoctorName == null) return;
                mBean = GsonUtils.json2Bean(result, DoctorDescriptionBean.class);
                // Cleared before the code is checked so the spinner stops for every reply,
                // including non-"0000" ones; onFinished clears it again.
                mAnimationUtil.clearAnimation();
                if (mBean != null) {
                    // Only "0000" with non-null data and doctor fills the screen; "9998" goes to
                    // startSubmitActivity; any other code is only logged.
                    if (mBean.code.equals("0000")) {
                        if (mBean.data == null || mBean.data.doctor == null) {
                            return;
                        }
                        proDataResult(mBean.data.doctor);
                        proIsGoodRequest();
                    } else if (mBean.code.equals("9998")) {
                        startSubmitActivity();
                    }
                    L.e("tag", result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();
            }
        });
    }

    /**
     * The photo URL is the server prefix plus the relative path from the reply, e.g. "img/a.jpg"
     * becomes M_SEVER_URL + "img/a.jpg". The HTML body is loaded with a null base URL, so relative
     * links inside it resolve against about:blank, not the server.
     */
    private void proDataResult(DoctorDescriptionBean.DataEntity.DoctorEntity doctor) {
        mDoctorName.setText(doctor.doctorName);
        mDoctorDec.setText(doctor.doctorSummary);
        Glide.with(mContext).load(Constant.M_SEVER_URL + doctor.doctorPhotoUrl).into(mDoctorPhoto);
        L.e("tag", Constant.M_SEVER_URL + doctor.doctorPhotoUrl);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadDataWithBaseURL(null, doctor.doctorContent, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.dianzuan_img:
                // Taps before the profile arrives, or when it has no doctorId, do nothing.
                if (mBean != null && mBean.data != null && mBean.data.doctor != null) {
                    if (mBean.data.doctor.doctorId != null) {
                        // This local check uses the last known state; if the state check has not
                        // succeeded, mIsGoodBean is null and the server decides.
                        if (mIsGoodBean != null && "1114".equals(mIsGoodBean.code)) {
                            T.show(mContext, "今天已经点过赞了");
                            return;
                        }
                        // Rebuilt with the like-request text so the shared progress area shows a
                        // message about liking, not loading.
                        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg,
                                mLodingDecTv, R.string.ek_request_good, mContext);
                        mAnimationUtil.startAnimation();
                        proGoodRequest();
                    }
                }
                break;
        }
    }

    private void proGoodRequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUserId);
        map.put("doctorId", mBean.data.doctor.doctorId);
        Xutil.PostTOJson(mGoodUrl, map, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mGoodImg == null) return;
                PraiseBean bean = GsonUtils.json2Bean(result, PraiseBean.class);
                mAnimationUtil.clearAnimation();
                if (bean != null) {
                    if (bean.code.equals("0000")) {
                        // Setting "1114" makes the next tap stop at the local check without
                        // another request. If the state check never succeeded, mIsGoodBean stays
                        // null and later taps reach the server again.
                        if (mIsGoodBean != null) {
                            mIsGoodBean.code = "1114";
                        }
                        mGoodImg.setBackgroundResource(R.mipmap.dianzan02_white2x);
                        T.show(mContext, getString(R.string.ek_doctortodo_like));
                    } else if (bean.code.equals("9998")) {
                        startSubmitActivity();
                    } else {
                        // Any code other than "0000" and "9998" shows the server's own text.
                        T.show(mContext, bean.text);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoodImg != null) {
            mGoodImg = null;
        }
        if (mBackImg != null) {
            mBackImg = null;
        }
        if (mDoctorDec != null) {
            mDoctorDec = null;
        }
        if (mDoctorName != null) {
            mDoctorName = null;
        }
        if (mDoctorPhoto != null) {
            mDoctorPhoto = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
