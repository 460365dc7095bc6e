/*
 * Lists the doctor's exams, styles each row by whether userExamStatus is "1", and opens
 * AnswerActivity for the tapped exam. Rows reuse a ViewHodler kept as the view's tag. Every bind
 * resets the background, colors, divider visibility and result text, so a recycled row keeps
 * nothing from its previous exam.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.activity.AnswerActivity;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.doctor.DoctorFragmentBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class HasFragmentAdpter extends MyBaseAdapter<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> {
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    public HasFragmentAdpter(Context context, List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHodler mHodler = null;
        // Views are inflated and looked up only for a new row; recycled rows get their holder back
        // from the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.doctorfghas_lv_item,null);
            mHodler = new ViewHodler();

            mHodler.llBg = (LinearLayout) view.findViewById(R.id.doctorhasfg_ll);


            mHodler.title = (TextView) view.findViewById(R.id.doctorhasfg_titletv);
            mHodler.count = (TextView) view.findViewById(R.id.doctorhasfg_counttv);
            mHodler.result = (TextView) view.findViewById(R.id.doctorhasfg_resulttv);
            mHodler.line = (ImageView) view.findViewById(R.id.line);
            mHodler.titleLeft = (TextView) view.findViewById(R.id.doctorhasfg_titlelefttv);

            view.setTag(mHodler);

        }else {
            mHodler = (ViewHodler) view.getTag();
        }

        // Only the exact string "1" takes the completed styling. Because equals is called on the
        // literal, a null status goes to the expired branch without throwing, as does any other
        // value.
        if ("1".equals(mAdapterDatas.get(i).userExamStatus)) {
            mHodler.llBg.setBackgroundResource(R.mipmap.doctor_has_022x);
            //已完成
            mHodler.title.setTextColor(mContext.getResources().getColor(R.color.ekf19149));
            mHodler.count.setTextColor(mContext.getResources().getColor(R.color.ekf19149));
            mHodler.result.setTextColor(mContext.getResources().getColor(R.color.ekf19149));
            mHodler.titleLeft.setTextColor(mContext.getResources().getColor(R.color.ekf19149));
            // The divider is colored and shown only for completed exams; the other branch hides
            // it.
            mHodler.line.setBackgroundResource(R.color.ekf19149);
            mHodler.line.setVisibility(View.VISIBLE);
            mHodler.result.setText("已完成");
        } else {
            //过期未完成
            mHodler.llBg.setBackgroundResource(R.mipmap.doctor_has_032x);
            mHodler.title.setTextColor(mContext.getResources().getColor(R.color.ekbfbfbf));
            mHodler.count.setTextColor(mContext.getResources().getColor(R.color.ekbfbfbf));
            mHodler.titleLeft.setTextColor(mContext.getResources().getColor(R.color.ekbfbfbf));
            mHodler.result.setTextColor(mContext.getResources().getColor(R.color.ekbfbfbf));
            mHodler.line.setBackgroundResource(R.color.ekbfbfbf);
            mHodler.line.setVisibility(View.GONE);
            mHodler.result.setText("过期未完成");


        }

        // The title gets a 《 prefix and the count reads 共N题, so a total of 10 shows 共10题.
        mHodler.title.setText("《"+mAdapterDatas.get(i).userExamTitle);
        mHodler.count.setText("共"+mAdapterDatas.get(i).userExamTotal+"题");
        // The listener is set again on every bind so it captures the current position i, and the
        // tapped row's exam id and status are passed to AnswerActivity as extras.
        mHodler.llBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //点击条目，跳到答题界面
                Intent intent = new Intent(mContext, AnswerActivity.class);
                intent.putExtra("userExamId",mAdapterDatas.get(i).userExamId);
                intent.putExtra("userExamStatus",mAdapterDatas.get(i).userExamStatus);
                mContext.startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Row views cached as the tag; titleLeft and line are recolored together with the texts on
     * each bind.
     */
    class ViewHodler {
        public LinearLayout llBg;

        public TextView title;
        public TextView count;
        public TextView result;
        public ImageView line;

        public TextView titleLeft;


    }
}
