/*
 * Shows one free-text exam question and keeps the user's typed answer in a local AnswerTab row
 * keyed by exam id, question id and user id. The caller sets the question, its position and the
 * exam status before the views are built. initView disables the editor when a status is set and
 * attaches a watcher that inserts or updates the row on every edit. initData then fills the title
 * and the editor, preferring the server's answer over the local one when a status is present.
 */
package com.wx.elekta.fragment.doctor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.fragment.BaseFragment;

public class AnswerFarment extends BaseFragment {
    private View mView;
    private TextView mAnswerTitel;
    /**
     * Read-only once an exam status is present; otherwise it is editable and takes focus when
     * built.
     */
    private EditText mDectv;
    private String mUserExamStatus;

    public void setmUserExamStatus(String mUserExamStatus) {
        this.mUserExamStatus = mUserExamStatus;
    }

    public String getmUserExamStatus() {
        return mUserExamStatus;
    }

    private AnswerBean.DataEntity.QuestionListEntity mQuestionList;
    private int mPostion;

    public AnswerBean.DataEntity.QuestionListEntity getmQuestionList() {
        return mQuestionList;
    }

    /**
     * The position is written only into a newly created AnswerTab row; later edits update the
     * existing row and keep the position it was first saved with.
     */
    public void setmQuestionList(AnswerBean.DataEntity.QuestionListEntity mQuestionList, int position) {
        this.mQuestionList = mQuestionList;
        mPostion=position;
    }

    @Override
    public void initData() {
        if (getmQuestionList() != null) {
            if (getmQuestionList().userQuestionTitle != null) {
                mAnswerTitel.setText(getmQuestionList().userQuestionTitle);
            }
        }
        if (getmQuestionList() != null) {
            AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, getmQuestionList().userExamId, getmQuestionList().userQuestionId, mUserId);
              if(answerTab != null) {
               mDectv.setText(answerTab.getAnswerItem());
            }
            // With a status set, the server's answer replaces any locally stored text; without
            // one, the local row's text stays.
            if(mUserExamStatus != null) {
                if (getmQuestionList().userQuestionAnswer != null) {
                    mDectv.setText(getmQuestionList().userQuestionAnswer);

                }
            }
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.doctoranswerfg_layout, null);
        mDectv = (EditText)mView.findViewById(R.id.answer_dectv);
        if (getmUserExamStatus() !=null){
            mDectv.setEnabled(false);
        }else {
            mDectv.setEnabled(true);
            mDectv.requestFocus();
        }
        mAnswerTitel = (TextView) mView.findViewById(R.id.doctormcfg_titletv);
        mDectv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks the row up again on each edit. The first edit inserts it and later edits
                // update it, so there is one row per exam, question and user.
                if (getmQuestionList() != null) {
                    AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, getmQuestionList().userExamId, getmQuestionList().userQuestionId, mUserId);
                    if (answerTab == null) {
                        answerTab = new AnswerTab();
                        answerTab.setUserId(mUserId);
                        answerTab.setExamId(getmQuestionList().userExamId);
                        answerTab.setQuestionId(getmQuestionList().userQuestionId);
                        // Stored trimmed, so typing " abc " saves "abc", while the editor still
                        // shows the spaces.
                        answerTab.setAnswerItem(mDectv.getText().toString().trim());
                        answerTab.setQuestionPostion(mPostion);
                        ElektaCRUDDb.save(answerTab);
                    } else {
                        answerTab.setAnswerItem(mDectv.getText().toString().trim());
                        ElektaCRUDDb.update(answerTab);
                    }
                }
            }
        });
        return mView;
    }
}
