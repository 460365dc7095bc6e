/*
 * Shows the text choices of one doctor-module question as list rows and decides each row's
 * highlight in layers, where a later step overrides an earlier one. The first layer is the
 * in-memory selection: questionListEntity.CurrentPostion for single choice, or each item's isClick
 * for multiple choice. The stored database answer comes next, and then, for exam status "1", the
 * question's recorded answer.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;

import java.util.List;

/**
 * 医生模块文字的选择题适配器
 */

public class SeletionWordFragmentAdapter extends MyBaseAdapter<AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity> {

    public int mCrrentPostion = -1;
    private AnswerBean.DataEntity.QuestionListEntity questionListEntity;
    private String mUserExamStatus;
    public SeletionWordFragmentAdapter(Context context, List<AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity> datas, AnswerBean.DataEntity.QuestionListEntity questionListEntity, String userExamStatus) {
        super(context, datas);
        this.questionListEntity = questionListEntity;
        mUserExamStatus = userExamStatus;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHodler hodler = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.selectionwordfg_lv_item, null);
            hodler = new ViewHodler();
            hodler.Bgll = (LinearLayout) view.findViewById(R.id.doctorssfg_titlella);
            hodler.nuberTv = (TextView) view.findViewById(R.id.doctorssfg_tva);
            hodler.decTv = (TextView) view.findViewById(R.id.doctorssfg_titletva);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        // The single-answer row is queried on every getView call whatever the question type, but
        // only the single-choice branch reads it.
        final AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, questionListEntity.userExamId, questionListEntity.userQuestionId,questionListEntity.userId);

        if (questionListEntity.userQuestionMultiChoice.equals("0")) {
            // 单选
            if (questionListEntity.CurrentPostion == position) {
                setViewSelect(hodler.Bgll, hodler.nuberTv, hodler.decTv);
            } else {
                setViewDefalut(hodler.Bgll, hodler.nuberTv, hodler.decTv);
            }
            if (answerTab != null) {
                if (answerTab.getAnswerItem().equals(mAdapterDatas.get(position).questionChoiceItem)) {
                    setViewSelect(hodler.Bgll, hodler.nuberTv, hodler.decTv);
                } else {
                    setViewDefalut(hodler.Bgll, hodler.nuberTv, hodler.decTv);
                }
            }
        } else {
            // 多选
            if (mAdapterDatas.get(position).isClick) {
                setViewSelect(hodler.Bgll, hodler.nuberTv, hodler.decTv);
            } else {
                setViewDefalut(hodler.Bgll, hodler.nuberTv, hodler.decTv);
            }
            AnswerMoreTab answerMoreTab = ElektaCRUDDb.selector(AnswerMoreTab.class, questionListEntity.userExamId, questionListEntity.userQuestionId, mAdapterDatas.get(position).questionChoiceId,questionListEntity.userId);
            // A stored per-choice row wins over isClick; a row marked as not chosen is deleted and
            // the row is drawn unselected.
            if (answerMoreTab != null) {
                if (answerMoreTab.getQusetionIschoiced()) {
                    setViewSelect(hodler.Bgll, hodler.nuberTv, hodler.decTv);
                } else {
                    ElektaCRUDDb.deleteMoreAnswer(AnswerMoreTab.class, questionListEntity.userExamId, questionListEntity.userQuestionId, mAdapterDatas.get(position).questionChoiceId,questionListEntity.userId);
                    setViewDefalut(hodler.Bgll, hodler.nuberTv, hodler.decTv);
                }
            }
        }
        // Only matching rows are highlighted here; rows that do not match keep whatever state the
        // earlier steps gave them. Commas around both strings make "A" match only as a whole
        // entry.
        if ((mUserExamStatus != null)&&(mUserExamStatus.equals("1"))&& (questionListEntity.userQuestionAnswer != null)) {
            if (("," + questionListEntity.userQuestionAnswer + ",").contains("," + mAdapterDatas.get(position).questionChoiceItem + ",")) {
                setViewSelect(hodler.Bgll, hodler.nuberTv, hodler.decTv);
            }
        }
        hodler.nuberTv.setText(mAdapterDatas.get(position).questionChoiceItem);
        hodler.decTv.setText(mAdapterDatas.get(position).questionChoiceItemName);
        return view;
    }
    /**
     * Selected state uses the blue shape background and white text.
     */
    private void setViewSelect(LinearLayout bgLl, TextView nuberTv, TextView decTv) {
        bgLl.setBackgroundResource(R.drawable.textview_bule_shape);
        nuberTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
        decTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
    }
    /**
     * Default state restores the mipmap background and black text.
     */
    private void setViewDefalut(LinearLayout bgLl, TextView nuberTv, TextView decTv) {
        bgLl.setBackgroundResource(R.mipmap.doctor_has_032x);
        nuberTv.setTextColor(mContext.getResources().getColor(R.color.ek000000));
        decTv.setTextColor(mContext.getResources().getColor(R.color.ek000000));
    }


    /**
     * Holds the row's background layout and both labels, stored in the view tag for reuse.
     */
    class ViewHodler {
        public LinearLayout Bgll;
        public TextView nuberTv;
        public TextView decTv;
    }
}
