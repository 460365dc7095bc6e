/*
 * Runs one exam questionnaire as a swipeable pager of question pages and sends the answers to the
 * server one question at a time. Questions come first from a cached JSON copy keyed by the exam
 * id, then from a fresh request. For each load, proResultData builds one fragment per word, pic or
 * desc question, records the question count and, on first load, marks every position as
 * unsubmitted. SubMitAnswerReques does not read answers from the fragments: it reads the answer,
 * extra text, voice and image rows stored in the local database for that question and uploads
 * them. The flags isSlide, isSlideToo and isSubmitOk are shared by the page listener, the submit
 * button and the handler messages, and decide which page a submit targets and whether the pager
 * moves after the reply.
 */
package com.wx.elekta.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.bean.doctor.SubmitResultBean;
import com.wx.elekta.db.AddAnswerImgTab;
import com.wx.elekta.db.AddAnswerTextTab;
import com.wx.elekta.db.AddAnswerVoiceTab;
import com.wx.elekta.db.AnswerCountTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.AnswreUnSubmit;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.db.ExamQuestionCunt;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.fragment.doctor.AnswerFarment;
import com.wx.elekta.fragment.doctor.SelectionImageFragment;
import com.wx.elekta.fragment.doctor.SelectionWordFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.popwindows.FirstAnswerPop;
import com.wx.elekta.popwindows.ProessPopwindows;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.utils.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * All five clickable header and footer views report to onClick, which switches on the view id.
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private String mUserExamStatus;
    private String mUserExamDoctorName;
    private String mUserExamId;
    /**
     * listQuestion returns the question list for a user and exam; answer receives one question's
     * answer as jsonData plus its voice and image files.
     */
    private String mUrl = Constant.M_SEVER_URL + "exam/listQuestion.do";
    private String mSubmitUrl = Constant.M_SEVER_URL + "exam/answer.do";

    private TextView mCurrentProblem;
    private TextView mTotalProblem;
    private String mUserExamTitle;
    private String mUserExamDoctorWord;
    private ProessPopwindows mPopWindows;
    private Context mContext;


    /**
     * Read from the intent and only forwarded to the end screen; the page total shown comes from
     * the fragment count instead.
     */
    private String mUserExamTotal;
    /**
     * Backs ViewPagerAdpter by index; rebuilt by proResultData on each load, where a question of a
     * null or unknown type adds no page.
     */
    List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private AnswerTab answerTab;

    /**
     * Set from onPageSelected to the page now shown; the click position copies it on every
     * selection, and the slide position is derived from it as the page just left.
     */
    private int mCrrentPostionFragment = 0;
    private int mCrrentSlidePostionFragment = 0;
    private int mCrrentClickPostionFragment = 0;
    /**
     * Message codes for handler: M_FIRST shows the first-time tip, M_ANSWWER_POP builds the
     * progress popup, and S_OK, S_Fail and S_NULL follow a submit that succeeded, failed or had no
     * answer.
     */
    private final int M_FIRST = 0;
    private final int M_ANSWWER_POP = 4;
    private final int S_OK = 1;
    private final int S_Fail = 2;
    private final int S_NULL = 3;
    private TextView mAddAnswerTv;
    private TextView mSubmitTv;
    private AnswerBean mBean;
    private RelativeLayout mBack;
    private RelativeLayout mMesgRel;
    private TextView mMapTv;
    private TextView mAnswerTitle;
    /**
     * The page index from the previous onPageSelected; starting at -1 makes the first selection
     * count as a forward move.
     */
    private int lastValue = -1;
    /**
     * isSlide records whether the last submit came from a swipe rather than the button; a swipe
     * while a submit is pending sets it too. isSlideToo decides whether a forward swipe submits.
     */
    private boolean isSlide = false;
    private boolean isSlideToo = false;
    private boolean isSubmitOk = true;
    /**
     * Used only by initData to decide whether to jump straight to the end screen.
     */
    private boolean isSubmitAll = false;
    private int mSubmitCount = 0;

    @Override
    public void initView() {
        // Binds the views only; the three loading views are handed to LodingAnimationUtil later,
        // in initData and again on each submit.
        setContentView(R.layout.activity_answer);
        mContext = this;
        mViewPager = (ViewPager) findViewById(R.id.doctoranswer_viewpager);
        mCurrentProblem = (TextView) findViewById(R.id.doctoranswer_currenttv);
        mTotalProblem = (TextView) findViewById(R.id.doctoranswer_counttv);
        mAddAnswerTv = (TextView) findViewById(R.id.doctoranswer_addtv);
        mSubmitTv = (TextView) findViewById(R.id.doctoranswer_submittv);
        mBack = (RelativeLayout) findViewById(R.id.back_img_rl);
        mMesgRel = (RelativeLayout) findViewById(R.id.message_rl);
        mMapTv = (TextView) findViewById(R.id.doctorFragment_todotv);

        mLodingImg = (ImageView) findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) findViewById(R.id.progress_dec_tv);
        mLodingDecTv.setVisibility(View.GONE);
        mLodingLL = (LinearLayout) findViewById(R.id.progress_ll);
        mAnswerTitle = (TextView) findViewById(R.id.doctoranswer_titletv);
        mAddAnswerTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mMesgRel.setOnClickListener(this);
        mMapTv.setOnClickListener(this);

    }


    /**
     * 处理网络获取结果
     *
     * @param questionList
     */
    private void proResultData(List<AnswerBean.DataEntity.QuestionListEntity> questionList) {
        // Clearing is required because proResultData runs twice, once from the cache in initData
        // and again when the request returns, and each run sets a new adapter.
        mFragments.clear();

        /**
         * 再次进来计算所有题目
         */
        ExamQuestionCunt questionCunt = new ExamQuestionCunt();
        // Stores the full server list size, which includes any question whose type gets no page;
        // initData compares the number of submitted rows against it.
        questionCunt.setExamCount(questionList.size());
        questionCunt.setExamId(mUserExamId);
        questionCunt.setUserId(mUserId);
        ElektaCRUDDb.saveOrUpdate(questionCunt);
        for (int i = 0; i < questionList.size(); i++) {

            /**
             * 首次加载时保存所有未提交的题目位置
             */
            if (((String) SPUtils.get(mContext, mUserExamId + "examId", "false")).equals("false")) {
                AnswreUnSubmit unSubmit = new AnswreUnSubmit();
                unSubmit.setUserId(mUserId);
                unSubmit.setExamId(mUserExamId);
                // Positions are 1-based strings; a successful submit deletes the row whose
                // position equals the answer row's question position.
                unSubmit.setPostion("" + (i + 1));
                ElektaCRUDDb.save(unSubmit);
            }
            String userQuestionType = questionList.get(i).userQuestionType;
            if (userQuestionType != null) {
                // A null type, or any type other than word, pic and desc, adds no page, so
                // mFragments can be shorter than the question list.
                switch (userQuestionType) {
                    case "word":
                        SelectionWordFragment wordFragment = new SelectionWordFragment();
                        wordFragment.setmQuestionList(questionList.get(i), (i + 1));
                        wordFragment.setmUserExamStatus(mUserExamStatus);
                        mFragments.add(wordFragment);
                        break;
                    case "pic":
                        SelectionImageFragment imageFragment = new SelectionImageFragment();
                        imageFragment.setmQuestionList(questionList.get(i), (i + 1));
                        imageFragment.setmUserExamStatus(mUserExamStatus);
                        mFragments.add(imageFragment);
                        break;

                    case "desc":
                        AnswerFarment descFragment = new AnswerFarment();
                        descFragment.setmQuestionList(questionList.get(i), (i + 1));
                        descFragment.setmUserExamStatus(mUserExamStatus);
                        mFragments.add(descFragment);
                        break;
                }
            }
        }
        SPUtils.put(mContext,mUserExamId+"examId","true");
        // The total shown is the page count, not the userExamTotal extra.
        mTotalProblem.setText("" + mFragments.size());
        mViewPager.setAdapter(new ViewPagerAdpter(getSupportFragmentManager()));
        int viewPageCrrent = 0;
        // A null status is the only case in which answers are submitted (see onClick and
        // onPageSelected); it also resumes at the page saved by onPageSelected and arms isSlideToo
        // so that a forward swipe submits.
        if (mUserExamStatus == null) {
            isSlideToo = true;
            viewPageCrrent = (int) SPUtils.get(mContext, mUserExamId + "viewpageCurrent", 0);
        }
        mViewPager.setCurrentItem(viewPageCrrent);
    }

    @Override
    public void initData() {
        // The "fishAnswerActivity" broadcast closes this screen through receiver; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fishAnswerActivity");
        registerReceiver(receiver, filter);
        /**
         * 是否是第一次答题 弹出第一次答题提示
         */
        String onceAnswer = (String) SPUtils.get(mContext, "onceAnswer", "");
        // The key is written right after this check and is not tied to an exam, so the tip shows
        // only on the first entry to any exam.
        if (onceAnswer.isEmpty()) {
            handler.sendEmptyMessageDelayed(M_FIRST, 500);
        }
        // The progress popup is built by the handler 500 ms from now, not here; SubMitAnswerReques
        // shows it and its callbacks dismiss it.
        handler.sendEmptyMessageDelayed(M_ANSWWER_POP, 500);
        SPUtils.put(mContext, "onceAnswer", "onceAnswer");

        /**
         * 获取Intent 数据
         */
        mUserExamDoctorName = getIntent().getStringExtra("userExamDoctorName");
        mUserExamTitle = getIntent().getStringExtra("userExamTitle");
        mUserExamDoctorWord = getIntent().getStringExtra("userExamDoctorWord");
        mUserExamTotal = getIntent().getStringExtra("userExamTotal");
        // The exam id keys the cached JSON, the first-load flag, the saved page and every database
        // lookup in this class.
        mUserExamId = getIntent().getStringExtra("userExamId");
        mUserExamStatus = getIntent().getStringExtra("userExamStatus");

        //从缓存拿取数据 创建示图
        String result = (String) SPUtils.get(mContext, mUserExamId, "");
        // An empty string means there is no cached copy, so pages are built only when proRequest
        // returns; until then mBean has no list for onPageSelected or the click handlers to index.
        if (!result.isEmpty()) {
            mBean = GsonUtils.json2Bean(result, AnswerBean.class);
            proResultData(mBean.data.questionList);
        }

        /**
         * 是否提交完 跳转到答卷完成介面
         */
        if (mUserExamStatus == null) {
            List<AnswerTab> answerTabs = ElektaCRUDDb.selectorAll(AnswerTab.class, mUserExamId, mUserId);
            ExamQuestionCunt questionCunt = ElektaCRUDDb.selector(ExamQuestionCunt.class, mUserExamId,
                    mUserId);
            if (answerTabs != null) {

                // isSubmitAll ends up holding the flag of the last row read, while mSubmitCount
                // counts every submitted row.
                for (int i = 0; i < answerTabs.size(); i++) {
                    if (answerTabs.get(i).isAnswerSubmit()) {
                        isSubmitAll = true;
                        mSubmitCount = mSubmitCount + 1;
                    } else {
                        isSubmitAll = false;
                    }
                }
                // For example, with a saved count of 5, the end screen opens when the last row is
                // submitted and five rows are submitted in all; 4 of 5 falls through to the normal
                // load.
                if (isSubmitAll) {
                    if (questionCunt != null && mSubmitCount == questionCunt.getExamCount()) {
                        Intent intent = new Intent(mContext, AnSwerEndActivity.class);
                        intent.putExtra("userExamDoctorWord", mUserExamDoctorWord);
                        intent.putExtra("userExamTitle", mUserExamTitle);
                        intent.putExtra("userExamDoctorName", mUserExamDoctorName);
                        intent.putExtra("userExamTotal", mUserExamTotal);
                        intent.putExtra("userExamId", mUserExamId);
                        startActivity(intent);
                        // Returning skips the request, the loading animation and the page listener
                        // set up below.
                        return;
                    }
                }
            }
        }


        // The animation stays until the request ends; each request callback clears it.
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, mContext);
        mAnimationUtil.startAnimation();
        proRequest();
        // Shows "1" before any page is selected; onPageSelected then writes position + 1.
        mCurrentProblem.setText("1");
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both positions follow every selection, so a later button tap submits the page
                // now shown.
                mCrrentPostionFragment = position;
                mCrrentClickPostionFragment = mCrrentPostionFragment;
                // The title depends on the question type at the same index in mBean's list.
                switch (mBean.data.questionList.get(mCrrentPostionFragment).userQuestionType) {
                    case "word":
                    case "pic":
                        mAnswerTitle.setText(getString(R.string.ek_answertitle));
                        break;
                    case "desc":
                        mAnswerTitle.setText(getString(R.string.ek_answerAsk));
                        break;
                }
                // The button text doubles as state: the submit reply and onError compare it with
                // "提交问卷" to detect the last page.
                if (position == mBean.data.questionList.size() - 1) {
                    mSubmitTv.setText("提交问卷");
                } else {
                    mSubmitTv.setText("下一题");
                }
                mCurrentProblem.setText(position + 1 + "");
                // A backward move only arms isSlideToo; it never submits.
                if (lastValue > position) {//由右向左滑动
                    isSlideToo = true;
                } else if (lastValue < position) {//由左向右滑动
                    // With the shown transitions, every forward move while the status is null ends
                    // in a submit, unless one is still pending (isSubmitOk false). A false isSlide
                    // always arms isSlideToo, and isSlide only turns true after isSlideToo is set.
                    if (mUserExamStatus == null) {
                        if (!isSlideToo && position == 1) {
                            isSlideToo = true;
                        }
                        if (!isSlide) {
                            isSlideToo = true;
                        }
                        if (isSlideToo) {
                            // isSlide true makes SubMitAnswerReques pick the page just left
                            // (position - 1). For example, swiping from index 1 to index 2 submits
                            // questionList[1] and deletes unsubmitted position "2". While a submit
                            // is pending, isSlide only stops its reply from moving the page.
                            isSlide = true;
                            if (isSubmitOk) {
                                SubMitAnswerReques();
                            }
                        }
                        // Counts forward moves made with a null status; the value is only logged.
                        mForwardMoveCount++;
                        L.e("tag", mForwardMoveCount + "");
                    }

                } else if (lastValue == position) {
                }
                // Updated after the comparison so that the next selection is compared with this
                // one.
                lastValue = position;
                // Hides the soft keyboard when a focused view is attached to a window.
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) AnswerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(AnswerActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Saved on every selection, so proResultData can reopen at this page when the
                // status is null.
                SPUtils.put(mContext, mUserExamId + "viewpageCurrent", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    int mForwardMoveCount = 0;

    /**
     * 网络请求
     */
    private void proRequest() {
        // Asks for this exam's question list for the current user.
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUserId);
        map.put("userExamId", mUserExamId);
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mBean = GsonUtils.json2Bean(result, AnswerBean.class);
                if (mBean != null) {
                    // Only "0000" with a non-empty list replaces the cache and rebuilds the pages;
                    // an empty list returns early and leaves the loading animation to onFinished.
                    if (mBean.code.equals("0000")) {
                        if (mBean.data == null || (mBean.data.questionList == null ||
                                mBean.data.questionList.size() == 0)) return;
                        // The raw reply is cached under the exam id, which initData reads on the
                        // next entry.
                        SPUtils.put(mContext, mUserExamId, result);
                        proResultData(mBean.data.questionList);
                        L.e("tag", "用户id" + mUserId);
                        AnswerCountTab countTab = ElektaCRUDDb.selector(AnswerCountTab.class, mUserExamId,
                                mUserId);
                        if (countTab == null) {
                            countTab = new AnswerCountTab();
                            countTab.setTotalCount(mBean.data.questionList.size());
                        }
                    } else if (mBean.code.equals("9998")) {
                        startSubmitActivity();
                    } else {
                        T.show(mContext, mBean.text);
                    }
                    mAnimationUtil.clearAnimation();
                    L.e("tag", result);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Like the hardware back key in onKeyDown, this broadcasts "doctorrefresh" with type
            // "1" before finishing.
            case R.id.back_img_rl:
                Intent intent = new Intent();
                intent.putExtra("doctorFragmentType", "1");
                intent.setAction("doctorrefresh");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.message_rl:
                intent = new Intent(mContext, RemindActivity.class);
                startActivity(intent);
                break;
            // Opens the example content of the question last selected; hasQuestions ignores taps
            // made before the list loads.
            case R.id.doctorFragment_todotv:
                if (!hasQuestions()) return;
                AnswerBean.DataEntity.QuestionListEntity currentQuestion = mBean.data
                        .questionList.get(mCrrentClickPostionFragment);
                L.e("tag", "mCrrentClickPostionFragment=" + mCrrentClickPostionFragment);
                intent = new Intent(mContext, LegendActivity.class);
                intent.putExtra("userQuestionExampleContent", currentQuestion.userQuestionExampleContent);
                startActivity(intent);
                break;
            // Passes the question's stored extra text, voice and pictures, with their times and
            // the status, to the add-answer screen; a question with a null id does nothing.
            case R.id.doctoranswer_addtv:
                if (!hasQuestions()) return;

                AnswerBean.DataEntity.QuestionListEntity questionListEntity = mBean.data
                        .questionList.get(mCrrentClickPostionFragment);
                String questionId = questionListEntity.userQuestionId;
                if (questionId == null) return;
                Intent addAnswerIntent = new Intent(mContext, AnswerAddActivity.class);
                addAnswerIntent.putExtra("questionId", questionId);
                addAnswerIntent.putExtra("examId", mUserExamId);
                addAnswerIntent.putExtra("userExamStatus", mUserExamStatus);
                addAnswerIntent.putExtra("userQuestionAdditionalText",
                        questionListEntity.userQuestionAdditionalText);
                addAnswerIntent.putExtra("userQuestionAdditionalVoiceUrl",
                        questionListEntity.userQuestionAdditionalVoiceUrl);
                addAnswerIntent.putExtra("userQuestionAdditionalTextTime",
                        questionListEntity.userQuestionAdditionalTextTime);
                addAnswerIntent.putExtra("userQuestionAdditionalVoiceTime",
                        questionListEntity.userQuestionAdditionalVoiceTime);
                // The cast selects the Serializable overload of putExtra.
                addAnswerIntent.putExtra("questionAdditionaPics", (Serializable) questionListEntity.questionAdditionaPics);
                addAnswerIntent.putExtra("userQuestionAdditionalPicTime",
                        questionListEntity.userQuestionAdditionalPicTime);
                startActivity(addAnswerIntent);
                break;
            case R.id.doctoranswer_submittv:
                //提交的时候 不是快速己点击 才请求网络
                if (!hasQuestions()) return;
                // With a null status the tap submits the page shown (isSlide false picks the click
                // position), and isSubmitOk drops taps while a submit is still pending. With any
                // other status nothing is sent and the button only changes page.
                if (mUserExamStatus == null) {
                    isSlide = false;
                    if (isSubmitOk) {
                        SubMitAnswerReques();
                    }
                } else {
                    // isSlide is only set while the status is null, so here the click branch is
                    // always taken and the pager moves to the next page, for example from index 2
                    // to 3; on the last page ViewPager clamps to the last index.
                    if (isSlide) {
                        mCrrentSlidePostionFragment = mCrrentPostionFragment - 1;
                    } else {
                        mCrrentSlidePostionFragment = mCrrentClickPostionFragment;
                    }
                    mViewPager.setCurrentItem(mCrrentSlidePostionFragment + 1);
                }
                break;
        }
    }

    /** Whether the question list has loaded and holds at least one question. */
    private boolean hasQuestions() {
        return mBean != null && mBean.data != null && mBean.data.questionList != null
                && mBean.data.questionList.size() != 0;
    }

    /**
     * 网络提交答案
     */
    private void SubMitAnswerReques() {
        // Cleared to block repeated button taps and swipe submits. S_OK, S_Fail and S_NULL set it
        // back to true, as do an unreadable reply and a "9998" reply.
        isSubmitOk = false;
        AnswerBean.DataEntity.QuestionListEntity questionListEntity = null;
        //滑动时提交上一页的答案
        if (isSlide) {
            mCrrentSlidePostionFragment = mCrrentPostionFragment - 1;
            // The clamp covers a forward selection of index 0, which only the first selection can
            // give, since lastValue starts at -1: 0 - 1 = -1 becomes 0.
            if (mCrrentSlidePostionFragment < 0) {
                mCrrentSlidePostionFragment = 0;
            }
            L.e("tag", "mCrrentPostionFragment=" + mCrrentSlidePostionFragment);
            questionListEntity = mBean.data.questionList.get(mCrrentSlidePostionFragment);
        } else {
            questionListEntity = mBean.data.questionList.get(mCrrentClickPostionFragment);
            L.e("tag", "mCrrentClickPostionFragment=" + mCrrentClickPostionFragment);
        }
        L.e("tag", mCrrentPostionFragment + "");

        String userQuestionId = questionListEntity.userQuestionId;
        String userQuestionAnswer = null;
        // The answer is read from the local AnswerTab row for this exam, question and user.
        // answerTab is kept in a field because the reply marks and saves that same row.
        answerTab = ElektaCRUDDb.selector(AnswerTab.class, mUserExamId,
                userQuestionId, mUserId);
        if (answerTab != null) {
            userQuestionAnswer = answerTab.getAnswerItem();
        }

        // A missing row or a null or empty answer sends S_NULL, which after a swipe moves back to
        // the page left and in every case resets isSubmitOk. For example, swiping from index 1 to
        // 2 with question 2 unanswered returns the pager to index 1, and that backward move arms
        // isSlideToo.
        if (userQuestionAnswer == null || userQuestionAnswer.equals("")) {
            ToastUtil.show(mContext, "请选择答案", 1000);
            handler.sendEmptyMessageDelayed(S_NULL, 500);
            return;
        }
        mPopWindows.showPop();
        // Each submit makes a new animation helper; the S_OK and S_Fail messages clear it.
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, mContext);
        // The description text changes only when CommonUtil returns a non-zero result.
        if (CommonUtil.isNetworkAvailable(mContext) != 0) {
            mLodingDecTv.setText("提交答案");
        }
        String userQuestionAdditionalText = null;
        AddAnswerTextTab textTab = ElektaCRUDDb.selector(AddAnswerTextTab.class,
                mUserExamId, userQuestionId, mUserId);
        AddAnswerVoiceTab voiceTab = ElektaCRUDDb.selector(AddAnswerVoiceTab.class,
                mUserExamId, userQuestionId, mUserId);
        List<AddAnswerImgTab> imgTab = ElektaCRUDDb.selectorAll(AddAnswerImgTab.class,
                mUserExamId, userQuestionId, mUserId);
        // Files are keyed by their own path, so a voice or image path repeated among the rows goes
        // into the map once.
        Map<String, File> mapFile = new HashMap<>();
        if (voiceTab != null) {
            mapFile.put(voiceTab.getVoicePath(), new File(voiceTab.getVoicePath()));
            L.e("tag", "音频的路径" + voiceTab.getVoicePath());
        }
        if (imgTab != null && imgTab.size() > 0) {
            for (int i = 0; i < imgTab.size(); i++) {
                String path = imgTab.get(i).getImgaPath();
                mapFile.put(path, new File(path));
                L.e("tag", "图片的路径" + path);
            }
        }
        // jsonData carries the question id, the answer and, when a text row exists, the extra
        // text; voice and image files go in mapFile.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userQuestionId", userQuestionId);
            jsonObject.put("userQuestionAnswer", userQuestionAnswer);
            if (textTab != null) {
                userQuestionAdditionalText =textTab.getTextMtext();
                jsonObject.put("userQuestionAdditionalText", userQuestionAdditionalText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonObject.toString());
        // A stored "netbreak" flag shows the network-state toast once and is then cleared.
        if ((boolean) SPUtils.get(mContext, "netbreak", false)) {
            ToastUtil.show(mContext, R.string.ek_net_State, 1000);
            SPUtils.put(mContext, "netbreak", false);
        }
        Xutil.UpLoadFile(mSubmitUrl, map, mapFile, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SubmitResultBean bean = GsonUtils.json2Bean(result, SubmitResultBean.class);
                // An unreadable reply only resets isSubmitOk; no S_OK or S_Fail follows, so the
                // pager does not move.
                if (bean == null) {
                    ToastUtil.show(mContext, "提交失败", 1000);
                    isSubmitOk = true;
                } else {
                    if (bean.code.equals("0000")) {
                        // Each question adds to the count once: the stored count rises only the
                        // first time its row is marked submitted. For example, a stored count of 3
                        // becomes 4 for a new question and stays 3 when an answer is sent again.
                        int current = 0;
                        AnswerCountTab countTab = ElektaCRUDDb.selector(AnswerCountTab.class, mUserExamId,
                                mUserId);
                        if (countTab != null) {
                            current = countTab.getAnswerCurrentCount();

                        } else {
                            countTab = new AnswerCountTab();
                        }
                        boolean isAnswer = answerTab.isAnswerSubmit();
                        if (!answerTab.isAnswerSubmit()) {
                            current = current + 1;
                            countTab.setAnswerCurrentCount(current);
                            countTab.setExamId(mUserExamId);
                            countTab.setUserId(mUserId);
                            answerTab.setIsAnswerSubmit(true);
                            ElektaCRUDDb.saveOrUpdate(countTab);
                        }
                        mLodingDecTv.setText("提交成功");
                        // The row is saved even when it was already submitted, storing the flag
                        // set above.
                        ElektaCRUDDb.saveOrUpdate(answerTab);
                        // The 1-based number of the submitted question, saved with its answer row:
                        // a later swipe does not change it. This numbering must match the positions
                        // written in proResultData.
                        String postion = answerTab.getQuestionPostion() + "";
                        ElektaCRUDDb.delete(AnswreUnSubmit.class, mUserExamId, postion);
                        StringBuffer stringBuffer = new StringBuffer();
                        // After one second S_OK clears the animation, resets isSubmitOk and, after
                        // a button submit, moves to the next page.
                        handler.sendEmptyMessageDelayed(S_OK, 1000);
                        L.e("tag", isAnswer + "====" + current + "===" + mBean.data.questionList.size());
                        // Only a button submit on the last page checks for leftovers. With no
                        // unsubmitted rows the end screen opens; otherwise a toast lists the open
                        // positions, for example "2,5," for questions 2 and 5. The return skips
                        // dismissPop below, so the popup is closed only by onFinished.
                        if (!isSlide && mSubmitTv.getText().toString().equals("提交问卷")) {
                            List<AnswreUnSubmit> list = ElektaCRUDDb.selectorAll(AnswreUnSubmit.class, mUserExamId);
                            if (list == null || list.size() == 0) {
                                Intent intent = new Intent(mContext, AnSwerEndActivity.class);
                                intent.putExtra("userExamDoctorWord", mUserExamDoctorWord);
                                intent.putExtra("userExamTitle", mUserExamTitle);
                                intent.putExtra("userExamDoctorName", mUserExamDoctorName);
                                intent.putExtra("userExamTotal", mUserExamTotal);
                                intent.putExtra("userExamId", mUserExamId);
                                startActivity(intent);
                                return;
                            } else {
                                for (int i = 0; i < list.size(); i++) {
                                    stringBuffer.append(list.get(i).getPostion() + ",");
                                }
                                T.show(mContext, stringBuffer.toString() + "没有提交答案");
                            }
                        }
                    } else if (bean.code.equals("9998")) {
                        isSubmitOk = true;
                        startSubmitActivity();
                    } else {
                        // After one second S_Fail resets isSubmitOk and, after a button submit,
                        // still moves to the next page.
                        mLodingDecTv.setText("提交失败");
                        handler.sendEmptyMessageDelayed(S_Fail, 1000);
                    }
                    L.e("tag", result);
                    L.e("tag", isSubmitOk + "");
                    mPopWindows.dismissPop();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request on the last page opens the end screen after a button submit
                // only when every position was already submitted before.
                List<AnswreUnSubmit> unSubmits = ElektaCRUDDb.selectorAll(AnswreUnSubmit.class, mUserExamId);
                if (!isSlide && mSubmitTv.getText().toString().equals("提交问卷")
                        && (unSubmits == null || unSubmits.size() == 0)) {
                    Intent intent = new Intent(mContext, AnSwerEndActivity.class);
                    intent.putExtra("userExamDoctorWord", mUserExamDoctorWord);
                    intent.putExtra("userExamTitle", mUserExamTitle);
                    intent.putExtra("userExamDoctorName", mUserExamDoctorName);
                    intent.putExtra("userExamTotal", mUserExamTotal);
                    intent.putExtra("userExamId", mUserExamId);
                    startActivity(intent);
                }
                // S_Fail follows every error, so a button submit still moves on one page once the
                // delay ends.
                if (CommonUtil.isNetworkAvailable(mContext) != 0) {
                    mLodingDecTv.setText("提交失败");
                }
                handler.sendEmptyMessageDelayed(S_Fail, 1000);
                mPopWindows.dismissPop();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancelling clears the animation here because no S_OK or S_Fail message follows.
                mPopWindows.dismissPop();
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mPopWindows.dismissPop();
            }
        });


    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these delayed cases run there; every submit outcome passes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case M_FIRST:
                    FirstAnswerPop pop = new FirstAnswerPop(mContext);
                    pop.showPop();
                    break;
                case S_OK:
                    mAnimationUtil.clearAnimation();
                    // After a button submit, moving the pager calls onPageSelected at once. Its
                    // forward branch sets isSlideToo and isSlide to true but sends nothing,
                    // because isSubmitOk is only reset after the move.
                    if (!isSlide) {
                        isSlideToo = false;
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(mCrrentClickPostionFragment + 1);
                        }
                    } else {
                        // After a swipe submit the pager already shows the next page, so it stays
                        // there and isSlideToo stays armed.
                        isSlideToo = true;
                    }
                    isSubmitOk = true;
                    break;
                case S_Fail:
                    mAnimationUtil.clearAnimation();
                    if (!isSlide) {
                        isSlideToo = false;
                        // As in S_OK, mViewPager may be nulled by onDestroy.
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(mCrrentClickPostionFragment + 1);
                        }
                    } else {
                        isSlideToo = true;
                    }
                    isSubmitOk = true;
                    break;
                case S_NULL:
                    if (isSlide && mViewPager != null) {
                        mViewPager.setCurrentItem(mCrrentPostionFragment - 1);
                    }
                    isSubmitOk = true;
                    break;
                case M_ANSWWER_POP:
                    // Created 500 ms after initData; SubMitAnswerReques shows this popup and its
                    // callbacks dismiss it.
                    mPopWindows = new ProessPopwindows(mContext);
                    break;
            }
        }
    };


    /**
     * Serves pages straight from mFragments by index, and the count is that list's current size.
     */
    public class ViewPagerAdpter extends FragmentPagerAdapter {

        public ViewPagerAdpter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes when the back key is pressed and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("doctorFragmentType", "1");
            intent.setAction("doctorrefresh");
            sendBroadcast(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops the views and data; the S_OK, S_Fail and S_NULL cases check mViewPager because it
        // is nulled here.
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager = null;
        }
        if (mFragments != null) {
            mFragments = null;
        }
        if (mCurrentProblem != null) {
            mCurrentProblem = null;
        }
        if (mBean != null) {
            mBean = null;
        }
        if (mAddAnswerTv != null) {
            mAddAnswerTv = null;
        }
        if (mSubmitTv != null) {
            mSubmitTv = null;
        }
        if (mBack != null) {
            mBack = null;
        }
        if (mMesgRel != null) {
            mMesgRel = null;
        }
        if (mMapTv != null) {
            mMapTv = null;
        }
        if (mAnswerTitle != null) {
            mAnswerTitle = null;
        }
        // receiver is assigned when the activity is constructed, and initData registers it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "fishAnswerActivity" broadcast closes the screen without the "doctorrefresh"
            // broadcast that the back paths send.
            finish();
        }
    };
}
