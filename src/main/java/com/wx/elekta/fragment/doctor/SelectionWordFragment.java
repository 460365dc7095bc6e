/*
 * Shows one choice question, its title and a list of choices, and while the exam status is unset
 * it saves each tap as an answer in the local database. setmQuestionList, and setmUserExamStatus
 * when needed, must be called before initData, which reads them to build the adapter on the views
 * that initView found. A single-choice tap stores the chosen item and choice id in one AnswerTab
 * row per exam, question and user. A multi-choice tap toggles one AnswerMoreTab row per choice and
 * rewrites the AnswerTab row with every picked item joined by commas.
 */
package com.wx.elekta.fragment.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.adapter.doctor.SeletionWordFragmentAdapter;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.utils.L;

public class SelectionWordFragment extends BaseFragment {

    private View mView;
    private ListView mListView;
    private TextView mAnswerTitel;
    private SeletionWordFragmentAdapter mAdapter;
    /**
     * The adapter gets this same object, and taps change its fields in place (CurrentPostion,
     * isClick, moreAnswerQusetions) before notifyDataSetChanged redraws the list.
     */
    private AnswerBean.DataEntity.QuestionListEntity mQuestionList;
    /**
     * Index of this question in the exam, saved into AnswerTab as the question position when the
     * first answer row is created.
     */
    private int mPostion;
    /**
     * Null means answering is open; any other value makes item taps do nothing, and the value is
     * also handed to the adapter.
     */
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

    /**
     * A null question leaves the title unset and the list without an adapter in initData.
     */
    public void setmQuestionList(AnswerBean.DataEntity.QuestionListEntity mQuestionList, int position) {
        this.mQuestionList = mQuestionList;
        this.mPostion = position;
    }

    @Override
    public void initData() {
        //设置标题
        if (getmQuestionList() != null) {
            if (getmQuestionList().userQuestionTitle != null) {
                mAnswerTitel.setText(getmQuestionList().userQuestionTitle);
            }
            // The adapter gets both the choice list and the whole question, so it can read
            // per-question state such as CurrentPostion.
            mAdapter = new SeletionWordFragmentAdapter(mContext, getmQuestionList().choiceItems, getmQuestionList(), mUserExamStatus);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.doctorss_fg_layout, null);
        mAnswerTitel = (TextView) mView.findViewById(R.id.doctorssfg_titletv);
        mListView = (ListView) mView.findViewById(R.id.selection_wordfg_lv);
        //设置item点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a status is set, taps leave both the stored answers and the list unchanged.
                if (getmUserExamStatus() == null) {
                    // No header is added to this ListView, so the tapped position indexes
                    // choiceItems directly.
                    AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity choiceItemsEntity = getmQuestionList().choiceItems.get(position);
                    // The single answer row is keyed by exam, question and user; null means this
                    // user has not answered the question yet.
                    AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, mQuestionList.userExamId, mQuestionList.userQuestionId, mUserId);
                    //判断是否单选
                    if (getmQuestionList().userQuestionMultiChoice.equals("0")) {
                        getmQuestionList().CurrentPostion = position;
                        // The first answer inserts a full row with the question position; later
                        // taps change only the item and choice id and keep the other stored
                        // fields.
                        if (answerTab == null) {
                            answerTab = new AnswerTab();
                            answerTab.setUserId(mUserId);
                            answerTab.setAnswerItem(choiceItemsEntity.questionChoiceItem);  //答案项
                            answerTab.setExamId(getmQuestionList().userExamId);                //考试id
                            answerTab.setQuestionId(getmQuestionList().userQuestionId);        //问题id
                            answerTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId); //选项id
                            answerTab.setQuestionPostion(mPostion);//问题的位置
                            ElektaCRUDDb.save(answerTab);
                        } else {
                            answerTab.setAnswerItem(choiceItemsEntity.questionChoiceItem);  //答案项
                            answerTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId); //选项id
                            ElektaCRUDDb.update(answerTab);
                        }
                    } else {
                        // The per-choice row is keyed by the choice id as well, so each choice
                        // keeps its own picked state.
                        AnswerMoreTab answerMoreTab = ElektaCRUDDb.selector(AnswerMoreTab.class, mQuestionList.userExamId, mQuestionList.userQuestionId,
                                choiceItemsEntity.questionChoiceId, mUserId);
                        if (answerMoreTab == null) {
                            answerMoreTab = new AnswerMoreTab();
                        } else {
                            // The saved state overrides the in-memory flag, so the toggle starts
                            // from what was stored: saved true, tap, and the choice becomes false.
                            choiceItemsEntity.isClick = answerMoreTab.getQusetionIschoiced();
                        }
                        //多选点选
                        // The toggle adds the choice text to moreAnswerQusetions or removes it,
                        // and the row stores the new state.
                        if (!choiceItemsEntity.isClick) {
                            choiceItemsEntity.isClick = true;
                            mQuestionList.moreAnswerQusetions.add(choiceItemsEntity.questionChoiceItem);
                            answerMoreTab.setQusetionIschoiced(true);
                            answerMoreTab.setExamId(mQuestionList.userExamId);                //考试id
                            answerMoreTab.setUserId(mUserId);
                            answerMoreTab.setQuestionId(mQuestionList.userQuestionId);        //问题id
                            answerMoreTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId); //选项id
                        } else {
                            choiceItemsEntity.isClick = false;
                            mQuestionList.moreAnswerQusetions.remove(choiceItemsEntity.questionChoiceItem);
                            answerMoreTab.setQusetionIschoiced(false);
                            answerMoreTab.setExamId(mQuestionList.userExamId);                //考试id
                            answerMoreTab.setUserId(mUserId);
                            answerMoreTab.setQuestionId(mQuestionList.userQuestionId);        //问题id
                            answerMoreTab.setQuestionChoiceId(choiceItemsEntity.questionChoiceId); //选项id
                        }

                        // Both branches fill the same keys, so one call covers a new row and a
                        // change to an existing one.
                        ElektaCRUDDb.saveOrUpdate(answerMoreTab);
                        //添加进任务需要更新数据库 AnswerTab表
                        StringBuffer buffer = new StringBuffer();
                        // Joins the picked texts with commas and no trailing comma: ["A", "C"]
                        // gives "A,C", and an empty list gives an empty string.
                        for (int i = 0; i < mQuestionList.moreAnswerQusetions.size(); i++) {
                            buffer.append(mQuestionList.moreAnswerQusetions.get(i));
                            if (i != mQuestionList.moreAnswerQusetions.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        String answerText = buffer.toString();
                        L.e("tag", answerText);
                        // The joined text goes into the answer item, on first save and on later
                        // taps alike.
                        if (answerTab == null) {
                            // Unlike the single-choice row, this row has no choice id, since it
                            // stands for several choices at once.
                            answerTab = new AnswerTab();
                            answerTab.setUserId(mUserId);
                            answerTab.setExamId(getmQuestionList().userExamId);                //考试id
                            answerTab.setQuestionId(getmQuestionList().userQuestionId);        //问题id
                            answerTab.setAnswerItem(answerText);    //答案项
                            answerTab.setQuestionPostion(mPostion);//问题的位置
                            ElektaCRUDDb.save(answerTab);
                        } else {
                            answerTab.setAnswerItem(answerText);    //答案项
                            ElektaCRUDDb.update(answerTab);
                        }
                    }
                    // Set to the tapped choice in both modes, including a multi-choice tap that
                    // has just unpicked it.
                    mQuestionList.userQuestionAnswer = choiceItemsEntity.questionChoiceItem;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return mView;
    }

}
