/*
 * Builds a queue in onCreate from stored AnswerTab rows and their optional text, image and voice
 * records. autoProRequest then posts one entry per request as multipart data. A success updates
 * the local tables and queues M_Next; handleMessage advances mNextPostion and starts the next
 * request. mAUTOSubmitBeans and mNextPostion are the state shared by these steps.
 */
package com.wx.elekta.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.wx.elekta.Constant;
import com.wx.elekta.bean.doctor.AUTOSubmitBean;
import com.wx.elekta.bean.doctor.SubmitResultBean;
import com.wx.elekta.db.AddAnswerImgTab;
import com.wx.elekta.db.AddAnswerTextTab;
import com.wx.elekta.db.AddAnswerVoiceTab;
import com.wx.elekta.db.AnswerCountTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.AnswreUnSubmit;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Collects unsubmitted answers with their extra text, images and voice, then uploads them one at a
 * time. Each request starts only after the previous one succeeded. The service stops itself when
 * the chain ends or halts, so the next start collects again.
 */
public class SubmitAnswerService extends Service {
    /**
     * Snapshot of every answer row, read once at creation.
     */
    private List<AnswerTab> mAnswerTabs;
    /**
     * Endpoint that each answer is posted to.
     */
    private String mSubmitUrl = Constant.M_SEVER_URL + "exam/answer.do";
    private String mUrl = Constant.M_SEVER_URL + "exam/submitExam.do";
    private List<AUTOSubmitBean> mAUTOSubmitBeans;
    /**
     * Message code that queues the next upload. onFinished also checks for it to tell whether the
     * chain continues.
     */
    private final int M_Next = 0;
    /**
     * Index of the entry being uploaded. It starts at 0.
     */
    private int mNextPostion = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        mAnswerTabs = ElektaCRUDDb.selectorAll(AnswerTab.class);
        mAUTOSubmitBeans = new ArrayList<>();
        // A null result from the query stops the service before any upload.
        if (mAnswerTabs == null) {
            stopSelf();
            return;
        }
        for (int i = 0; i < mAnswerTabs.size(); i++) {
            // Only rows not yet submitted and with a non-null answer item (checked below) become
            // queue entries. For example, with three rows, one already submitted and one with a
            // null answer item, the queue holds one entry.
            if (!mAnswerTabs.get(i).isAnswerSubmit()) {
                AUTOSubmitBean submitBean = new AUTOSubmitBean();
                submitBean.answerItem = mAnswerTabs.get(i).getAnswerItem();
                String userId = mAnswerTabs.get(i).getUserId();
                String examId = mAnswerTabs.get(i).getExamId();
                submitBean.examId = examId;
                submitBean.userId = userId;
                submitBean.questionPostion = mAnswerTabs.get(i).getQuestionPostion();
                submitBean.questionId = mAnswerTabs.get(i).getQuestionId();

                if (mAnswerTabs.get(i).getAnswerItem() != null) {
                    // The extra text, images and voice are looked up by the same exam, question
                    // and user triple, and each one may be absent.
                    AddAnswerTextTab textTab = ElektaCRUDDb.selector(AddAnswerTextTab.class, examId, mAnswerTabs.get(i).getQuestionId(), userId);
                    if (textTab != null) {
                        submitBean.addText = textTab.getTextMtext();
                    }
                    List<AddAnswerImgTab> imgTabs = ElektaCRUDDb.selectorAll(AddAnswerImgTab.class, examId, mAnswerTabs.get(i).getQuestionId(), userId);
                    if (imgTabs != null) {
                        for (int j = 0; j < imgTabs.size(); j++) {
                            // Image paths are appended in the order the query returned them.
                            submitBean.imgPath.add(imgTabs.get(j).getImgaPath());
                        }
                    }
                    AddAnswerVoiceTab addAnswerVoiceTab = ElektaCRUDDb.selector(AddAnswerVoiceTab.class, examId, mAnswerTabs.get(i).getQuestionId(), userId);
                     if (addAnswerVoiceTab!=null) {
                         submitBean.voicePath = addAnswerVoiceTab.getVoicePath();
                     }
                    mAUTOSubmitBeans.add(submitBean);

                }

            }
        }

        // Uploading starts at index 0; with an empty queue the service stops at once.
        if (mAUTOSubmitBeans.size() > 0) {

            autoProRequest(mNextPostion);
        } else {
            stopSelf();
        }

    }

    //逐个提交
    private void autoProRequest(final int postion) {
        final Map<String, String> map = new HashMap<>();
        // Files are keyed by their path, so a repeated path becomes a single part.
        Map<String, File> mapfile = new HashMap<>();
        final AUTOSubmitBean submitBean = mAUTOSubmitBeans.get(postion);
        if (submitBean == null) {
            return;
        }
        if (submitBean.imgPath != null) {
            for (int i = 0; i < submitBean.imgPath.size(); i++) {
                String path = submitBean.imgPath.get(i);
                mapfile.put(path, new File(path));
            }
        }
        if (submitBean.voicePath!=null){
            // The voice file goes into the same file map as the images.
            mapfile.put(submitBean.voicePath, new File(submitBean.voicePath));
        }
        // 构建Json
        JSONObject jsonObject = new JSONObject();
        try {
            if (submitBean.questionId != null) {
                jsonObject.put("userQuestionId", submitBean.questionId);
            }
            if (submitBean.answerItem != null) {
                jsonObject.put("userQuestionAnswer", submitBean.answerItem);
            }
            if (submitBean.addText != null) {
                jsonObject.put("userQuestionAdditionalText", submitBean.addText);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON is sent as the single form field jsonData, next to the files.
        map.put("jsonData", jsonObject.toString());
        Xutil.UpLoadFile(mSubmitUrl, map, mapfile, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // If the reply cannot be parsed into a bean, nothing is updated and no next
                // request is queued.
                SubmitResultBean submitResultBean = GsonUtils.json2Bean(result, SubmitResultBean.class);
                if (submitResultBean != null) {
                    // Only code "0000" advances the chain. Any other code, an unparsable reply, an
                    // error or a cancellation stops it (onFinished stops the service), leaving later
                    // answers unsent until the service is created again.
                    if (submitResultBean.code.equals("0000")) {
                        AnswerTab answerTab;
                        AnswerCountTab answerCountTab = ElektaCRUDDb.selector(AnswerCountTab.class, submitBean.examId, submitBean.userId);
                        // Without a stored count row the count starts at 1, so the first saved
                        // value is 2. A stored 4 becomes 5.
                        int count = 1;
                        if (answerCountTab != null) {
                            count = answerCountTab.getAnswerCurrentCount();
                        } else {
                            answerCountTab = new AnswerCountTab();

                        }
                        // The row is re-read from the database, so the check sees its current
                        // submitted flag. A second success for the same answer therefore does not
                        // raise the count again.
                        answerTab = ElektaCRUDDb.selector(AnswerTab.class, submitBean.examId, submitBean.questionId, submitBean.userId);
                        if (!answerTab.isAnswerSubmit()) {
                            count++;
                            answerCountTab.setAnswerCurrentCount(count);
                            answerCountTab.setExamId(submitBean.examId);
                            answerCountTab.setUserId(submitBean.userId);
                            answerTab.setIsAnswerSubmit(true);
                            ElektaCRUDDb.saveOrUpdate(answerCountTab);
                        }
                        ElektaCRUDDb.saveOrUpdate(answerTab);
                        // Removes the unsubmitted record, keyed by exam id and the question
                        // position as a string.
                        ElektaCRUDDb.delete(AnswreUnSubmit.class, submitBean.examId, "" + submitBean.questionPostion);
                        L.e("tag", "mNextPostion" + mNextPostion);
                        // The message is queued before onFinished runs after onSuccess, so
                        // hasMessages finds it there and the service keeps running.
                        handler.sendEmptyMessage(M_Next);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // No next request queued: the chain halted here.
                if (!handler.hasMessages(M_Next)) {
                    stopSelf();
                }
            }
        });
    }

    /**
     * Created with no looper argument, so it binds to the thread that creates the service, and
     * handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case M_Next:
                    // mNextPostion is advanced only here, after a success. Once it reaches the
                    // list size, no further request is made and the service stops.
                    mNextPostion++;
                    if (mNextPostion < mAUTOSubmitBeans.size()) {
                        autoProRequest(mNextPostion);
                    } else {
                        stopSelf();
                    }
                    // Logs how many entries have been handled so far.
                    L.e("tag", "提交问题的个数" + mNextPostion);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven by start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
