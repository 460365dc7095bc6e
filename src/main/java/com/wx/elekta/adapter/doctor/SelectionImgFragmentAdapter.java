/*
 * Shows one image choice of a doctor-module question per grid cell. Each cell's picture and
 * overlay are sized from the screen width. The cell is highlighted from the answer stored in the
 * local database, and when the exam status is "1" the question's recorded answer decides the
 * highlight instead. Single-choice questions (userQuestionMultiChoice "0") read one AnswerTab row
 * for the whole question, while other questions read one AnswerMoreTab row per choice.
 * setViewSelect and setViewDefault are the two visual states every branch switches between.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.utils.SPUtils;

import java.util.List;

/**
 * 医生模块图片的选择题
 */

public class SelectionImgFragmentAdapter extends MyBaseAdapter<AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity> {
    private AnswerBean.DataEntity.QuestionListEntity mQuestion;
    private String mUserId;
    private String mUserExamStatus;
    public SelectionImgFragmentAdapter(Context context, List<AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity> datas, AnswerBean.DataEntity.QuestionListEntity question, String userExamStatus) {
        super(context, datas);
        mQuestion = question;
        mUserId = (String) SPUtils.get(mContext, "userId", "");
        // Status "1" later makes mQuestion.userQuestionAnswer decide the highlight, after the
        // database check has run.
        mUserExamStatus = userExamStatus;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Viewholder hodler = null;
        if (view == null) {
             hodler = new Viewholder();
            view = View.inflate(mContext, R.layout.selectionimgfg_gv_item, null);
            hodler.img = (ImageView) view.findViewById(R.id.doctormcfg_img1);
            hodler.numTv = (TextView) view.findViewById(R.id.doctor_numtv);
            hodler.decTv = (TextView) view.findViewById(R.id.doctorimgfc_dectv);
            hodler.bgImg = (ImageView) view.findViewById(R.id.doctormcfg_bg_img);
            view.setTag(hodler);
        } else {
            /**
             *  从缓存中取出
             */
            hodler = (Viewholder) view.getTag();
        }
        /**
         * 动态设置图片如固定
         */
        ViewGroup.LayoutParams params = hodler.img.getLayoutParams();
        // The cell is half the screen width minus 200, with a height of 280/240 of that width; for
        // mScrrenW 1080, w is 340 and the height is 280*340/240 = 396 after integer division.
        // Multiplying before dividing keeps that precision.
        int w = EApplication.mScrrenW / 2 - 200;
        params.width = w;
        params.height = 280 * w / 240;
        hodler.img.setLayoutParams(params);
        // The overlay gets the same size as the picture so that, when visible, it covers the
        // picture exactly.
        ViewGroup.LayoutParams params1 = hodler.bgImg.getLayoutParams();
        params1.width = w;
        params1.height = 280 * w / 240;
        hodler.bgImg.setLayoutParams(params1);
        /**
         * 在适配器内部通过数据库查询当前的题目是否选择
         */
        if (mQuestion.userQuestionMultiChoice.equals("0")) {
            // 单选
            AnswerTab answerTab = ElektaCRUDDb.selector(AnswerTab.class, mQuestion.userExamId, mQuestion.userQuestionId,mQuestion.userId);
            // The choice whose questionChoiceId equals the stored one is highlighted and the
            // others are reset; with no stored row the cell's styling is left as it was.
            if (answerTab != null) {
                if (answerTab.getQuestionChoiceId().equals(mAdapterDatas.get(position).questionChoiceId)) {
                    setViewSelect(hodler.bgImg, hodler.numTv, hodler.decTv);
                } else {
                    setViewDefault(hodler.bgImg, hodler.numTv, hodler.decTv);
                }
            }
        } else {
            // 多选
            AnswerMoreTab answerMoreTab = ElektaCRUDDb.selector(AnswerMoreTab.class, mQuestion.userExamId, mQuestion.userQuestionId, mAdapterDatas.get(position).questionChoiceId,mQuestion.userId);
            if (answerMoreTab != null) {
                // A row marked as not chosen is deleted from the database while the cell is drawn,
                // and the cell is shown unselected.
                if (answerMoreTab.getQusetionIschoiced()) {
                    setViewSelect(hodler.bgImg, hodler.numTv, hodler.decTv);
                } else {
                    ElektaCRUDDb.deleteMoreAnswer(AnswerMoreTab.class, mQuestion.userExamId, mQuestion.userQuestionId, mAdapterDatas.get(position).questionChoiceId,mQuestion.userId);
                    setViewDefault(hodler.bgImg, hodler.numTv, hodler.decTv);
                }
            } else {
                // No stored row: clear a highlight the recycled view may carry.
                setViewDefault(hodler.bgImg, hodler.numTv, hodler.decTv);
            }
        }
        // The numeric codes "1" to "4" are rewritten to letters in the data item itself, so later
        // calls find a letter and fall through unchanged. The answer comparison and the label
        // below both see the letter form. A null questionChoiceItem would throw here, because a
        // Java switch on a null String throws.
        switch (mAdapterDatas.get(position).questionChoiceItem) {
            case "1":
                mAdapterDatas.get(position).questionChoiceItem = "A";
                break;
            case "2":
                mAdapterDatas.get(position).questionChoiceItem = "B";
                break;
            case "3":
                mAdapterDatas.get(position).questionChoiceItem = "C";
                break;
            case "4":
                mAdapterDatas.get(position).questionChoiceItem = "D";
                break;
        }
        // This runs last, so for exams with status "1" it overrides whatever the database branch
        // set.
        if ((mUserExamStatus!=null)&&(mUserExamStatus.equals("1"))&& (mQuestion.userQuestionAnswer != null)) {
            // Wrapping both strings in commas matches whole entries only: answer "A,C" becomes
            // ",A,C," and contains ",C,", while answer "AB" becomes ",AB," and does not contain
            // ",A,".
            if (("," + mQuestion.userQuestionAnswer + ",").contains("," + mAdapterDatas.get(position).questionChoiceItem + ",")) {
                setViewSelect(hodler.bgImg, hodler.numTv, hodler.decTv);
            } else {
                setViewDefault(hodler.bgImg, hodler.numTv, hodler.decTv);
            }
        }
        // The picture URL is Constant.M_SEVER_URL followed by the choice's path, and Glide loads
        // it into the cell's image view.
        Glide.with(mContext).load(Constant.M_SEVER_URL + mAdapterDatas.get(position).questionChoicePicUrl).into(hodler.img);
        hodler.numTv.setText(mAdapterDatas.get(position).questionChoiceItem);
        hodler.decTv.setText(mAdapterDatas.get(position).questionChoiceItemName);
        return view;
    }
    /**
     * Selected state shows the tinted overlay and colours the letter and text.
     */
    private void setViewSelect(ImageView bgImg, TextView numTv, TextView decTv) {
        bgImg.setVisibility(View.VISIBLE);
        decTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
        numTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
        bgImg.setBackgroundResource(R.color.ek8888ffff);
    }
    /**
     * Default state hides the overlay and turns both texts black. The overlay's background is left
     * untouched because the view is gone.
     */
    private void setViewDefault(ImageView bgImg, TextView numTv, TextView decTv) {
        bgImg.setVisibility(View.GONE);
        decTv.setTextColor(mContext.getResources().getColor(R.color.ek000000));
        numTv.setTextColor(mContext.getResources().getColor(R.color.ek000000));
    }
    /**
     * Caches the four child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    class Viewholder {
        public ImageView img;
        public TextView numTv;
        public TextView decTv;
        public ImageView bgImg;

    }
}
