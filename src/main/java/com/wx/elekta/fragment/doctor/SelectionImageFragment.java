/*
 * Shows a choice question as a grid and records each tap locally, unless an exam status has been
 * set. For a single-choice question (multi-choice flag "0"), the tapped item's text and choice id
 * go into the AnswerTab row. For a multi-choice question, each tap toggles one AnswerMoreTab row
 * for that choice and the choice's text in moreAnswerQusetions, and the AnswerTab row stores the
 * joined list. The adapter receives the same question object, so the fields changed on a tap show
 * up after notifyDataSetChanged.
 */
package com.wx.elekta.fragment.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.adapter.doctor.SelectionImgFragmentAdapter;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.utils.L;

public class SelectionImageFragment extends BaseFragment {
    private View mView;
    private GridView mGridView;
    private TextView mAnswerTitel;
    private SelectionImgFragmentAdapter mAdapter;
    private AnswerBean.DataEntity.QuestionListEntity mQuestionList;
    private String mUserExamStatus;

    public void setmUserExamStatus(String mUserExamStatus) {
        this.mUserExamStatus = mUserExamStatus;
    }

    public String getmUserExamStatus() {
        return mUserExamStatus;
    }



    public AnswerBean.DataEntity.QuestionListEntity getmQuestionList() {
        return mQuestionList;

    }

    private int mPostion;


    /**
     * The position is stored only when an AnswerTab row is first created.
     */
    public void setmQuestionList(AnswerBean.DataEntity.QuestionListEntity mQuestionList,int position) {
        this.mQuestionList = mQuestionList;
        mPostion=position;
    }

    @Override
    public void initData() {

        if (mQuestionList != null) {
            if (getmQuestionList().userQuestionTitle != null) {
                mAnswerTitel.setText(getmQuestionList().userQuestionTitle);


            }

            // Needs the grid and title found in initView; the adapter shares mQuestionList and its
            // choiceItems with the click handler.
            mAdapter = new SelectionImgFragmentAdapter(mContext, mQuestionList.choiceItems,mQuestionList,mUserExamStatus);
            mGridView.setAdapter(mAdapter);

        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.doctormcfg_layout, null);
        mGridView = (GridView) mView.findViewById(R.id.selection_img_gr);
        mAnswerTitel = (TextView) mView.findViewById(R.id.doctormcfg_titletv);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-null exam status makes the grid read-only: taps change nothing.
                if (getmUserExamStatus() ==null) {
                    // The grid position is used directly as the index into choiceItems, the same
                    // list the adapter was given.
                    AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity choiceItemsEntity = getmQuestionList().choiceItems.get(position);

                    AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, getmQuestionList().userExamId, getmQuestionList().userQuestionId, mUserId);
                    if (getmQuestionList().userQuestionMultiChoice.equals("0")) {
                        // Records the chosen index on the shared question object; the
                        // single-choice row is overwritten on each tap, so only the last choice is
                        // kept.
                        getmQuestionList().CurrentPostion = position;
                        if (answerTab == null) {
                            answerTab = new AnswerTab();
                            answerTab.setUserId(mUserId);
                            answerTab.setAnswerItem(choiceItemsEntity.questionChoiceItem);
                            answerTab.setExamId(getmQuestionList().userExamId);
                            answerTab.setQuestionId(getmQuestionList().userQuestionId);
                            answerTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId);
                            answerTab.setQuestionPostion(mPostion);
                            ElektaCRUDDb.save(answerTab);
                        } else {
                            answerTab.setAnswerItem(choiceItemsEntity.questionChoiceItem);
                            answerTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId);
                            ElektaCRUDDb.update(answerTab);
                        }

                    } else {
                        // The key includes the choice id, so each choice of a multi-choice
                        // question has its own row.
                        AnswerMoreTab answerMoreTab = ElektaCRUDDb.selector(AnswerMoreTab.class, mQuestionList.userExamId, mQuestionList.userQuestionId, choiceItemsEntity.questionChoiceId, mUserId);
                        if (answerMoreTab == null) {
                            answerMoreTab = new AnswerMoreTab();
                        } else {
                            // The stored flag overrides the in-memory isClick, so the toggle
                            // starts from the last saved state.
                            choiceItemsEntity.isClick = answerMoreTab.getQusetionIschoiced();
                        }
                        // Toggle: an unselected choice is added to moreAnswerQusetions, a selected
                        // one is removed, and the flag is saved either way.
                        if (!choiceItemsEntity.isClick) {
                            choiceItemsEntity.isClick = true;
                            mQuestionList.moreAnswerQusetions.add(choiceItemsEntity.questionChoiceItem);
                            answerMoreTab.setQusetionIschoiced(true);
                            answerMoreTab.setExamId(mQuestionList.userExamId);
                            answerMoreTab.setUserId(mUserId);
                            answerMoreTab.setQuestionId(mQuestionList.userQuestionId);
                            answerMoreTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId);
                        } else {
                            choiceItemsEntity.isClick = false;
                            mQuestionList.moreAnswerQusetions.remove(choiceItemsEntity.questionChoiceItem);
                            answerMoreTab.setQusetionIschoiced(false);
                            answerMoreTab.setExamId(mQuestionList.userExamId);
                            answerMoreTab.setUserId(mUserId);
                            answerMoreTab.setQuestionId(mQuestionList.userQuestionId);
                            answerMoreTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId);
                        }
                        ElektaCRUDDb.saveOrUpdate(answerMoreTab);
                        StringBuffer buffer = new StringBuffer();
                        // Joins the selected texts in the order they were added, e.g. ["A", "C"]
                        // gives "A,C"; an empty list gives an empty string.
                        for (int i = 0; i < mQuestionList.moreAnswerQusetions.size(); i++) {
                            buffer.append(mQuestionList.moreAnswerQusetions.get(i));
                            if (i != mQuestionList.moreAnswerQusetions.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        String answerText = buffer.toString();
                        L.e("tag", answerText );
                        // In multi-choice mode the AnswerTab row holds the joined text and no
                        // choice id is set on it.
                        if (answerTab == null) {
                            answerTab = new AnswerTab();
                            answerTab.setUserId(mUserId);
                            answerTab.setExamId(getmQuestionList().userExamId);
                            answerTab.setQuestionId(getmQuestionList().userQuestionId);
                            answerTab.setAnswerItem(answerText);
                            answerTab.setQuestionPostion(mPostion);
                            ElektaCRUDDb.save(answerTab);
                        } else {
                            answerTab.setAnswerItem(answerText);
                            ElektaCRUDDb.update(answerTab);
                        }
                    }
                    // Set to the tapped item's text in both modes, then the grid is redrawn from
                    // the shared question object.
                    getmQuestionList().userQuestionAnswer = choiceItemsEntity.questionChoiceItem;
                    mAdapter.notifyDataSetChanged();


                }
            }
        });
        return mView;
    }

}
