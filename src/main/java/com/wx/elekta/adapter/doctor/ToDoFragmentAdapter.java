/*
 * Fills the to-do list of exams, one row per ResultEntity. Each row's colours and its "finished"
 * line are styled from userExamStatus and userExamProgress, and the row shows the bracketed title,
 * the item total and a formatted deadline. Tapping a row opens AnSwerFristActivity when progress
 * is "0" and AnswerActivity otherwise. Both activities get the same five extras.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.activity.AnSwerFristActivity;
import com.wx.elekta.activity.AnswerActivity;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.doctor.DoctorFragmentBean;

import java.util.List;

/**
 * 待办列表的适配器
 */

public class ToDoFragmentAdapter extends MyBaseAdapter<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> {
    public ToDoFragmentAdapter(Context context, List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHodler hodler = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.doctorfgtodo_lv_item, null);
            hodler = new ViewHodler();
            hodler.title = (TextView) view.findViewById(R.id.doctortodofg_prtitle);
            hodler.time = (TextView) view.findViewById(R.id.doctortodofg_timetv);
            hodler.alredy = (TextView) view.findViewById(R.id.doctortodofg_alredytv);
            hodler.count = (TextView) view.findViewById(R.id.doctortodofg_todocounttv);
            hodler.start = (TextView) view.findViewById(R.id.doctortodofg_starttv);
            hodler.line = (ImageView) view.findViewById(R.id.line);
            hodler.llBg = (LinearLayout) view.findViewById(R.id.doctortodofg_ll);
            hodler.doctortodo_ll = (LinearLayout) view.findViewById(R.id.doctortodo_ll);
            hodler.startRl = (RelativeLayout) view.findViewById(R.id.doctortodofg_startrl);
            view.setTag(hodler);
        } else {

            hodler = (ViewHodler) view.getTag();
        }

        // Only status "0" is styled. For any other status, or a progress other than "0" or "1", a
        // recycled row keeps the styling it last had.
        switch (mAdapterDatas.get(position).userExamStatus) {
            case "0":
                // userExamProgress must not be null here, since equals is called on it. Progress
                // "1" gives blue styling with the finished count, and "0" gives green styling with
                // zero finished.
                if (mAdapterDatas.get(position).userExamProgress.equals("1")) {
                    hodler.llBg.setBackgroundResource(R.mipmap.doctor_alradyx);
                    hodler.title.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                    hodler.count.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                    hodler.line.setBackgroundResource(R.color.ek00aef0);
                    hodler.alredy.setVisibility(View.VISIBLE);
                    hodler.alredy.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                    hodler.start.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                    hodler.start.setText(R.string.ek_doctor_ctanswer);
                    hodler.alredy.setText("已完成" + mAdapterDatas.get(position).userExamFinish + "项");
                } else if (mAdapterDatas.get(position).userExamProgress.equals("0")) {
                    hodler.llBg.setBackgroundResource(R.mipmap.doctor_has2x);
                    hodler.title.setTextColor(mContext.getResources().getColor(R.color.ek76c076));
                    hodler.count.setTextColor(mContext.getResources().getColor(R.color.ek76c076));
                    hodler.line.setBackgroundResource(R.color.ek1b1b1b);
                    hodler.alredy.setTextColor(mContext.getResources().getColor(R.color.ek76c076));
                    hodler.start.setTextColor(mContext.getResources().getColor(R.color.ek76c076));
                    hodler.start.setText(R.string.ek_doctor_startanswer);
                    hodler.alredy.setVisibility(View.VISIBLE);
                    hodler.alredy.setText("已完成0项");
                }
                break;
        }
        // The title is wrapped in Chinese book-title marks, and the count reads as a total number
        // of items.
        hodler.title.setText("《" + mAdapterDatas.get(position).userExamTitle + "》");
        hodler.count.setText("共" + mAdapterDatas.get(position).userExamTotal + "项");
        hodler.time.setText(getTime(mAdapterDatas.get(position).userExamExpireDate));
        // The listener is set again on each bind so it matches this position. It reads
        // mAdapterDatas when clicked, so it uses the list as it is at click time.
        hodler.doctortodo_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only progress "0" opens the first-answer screen; any other value, "1" included,
                // opens AnswerActivity.
                if (mAdapterDatas.get(position).userExamProgress.equals("0")) {
                    Intent intent = new Intent(mContext, AnSwerFristActivity.class);
                    intent.putExtra("userExamDoctorWord", mAdapterDatas.get(position).userExamDoctorWord);
                    intent.putExtra("userExamTitle", mAdapterDatas.get(position).userExamTitle);
                    intent.putExtra("userExamDoctorName", mAdapterDatas.get(position).userExamDoctorName);
                    intent.putExtra("userExamTotal", mAdapterDatas.get(position).userExamTotal);
                    intent.putExtra("userExamId", mAdapterDatas.get(position).userExamId);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, AnswerActivity.class);
                    intent.putExtra("userExamDoctorWord", mAdapterDatas.get(position).userExamDoctorWord);
                    intent.putExtra("userExamTitle", mAdapterDatas.get(position).userExamTitle);
                    intent.putExtra("userExamDoctorName", mAdapterDatas.get(position).userExamDoctorName);
                    intent.putExtra("userExamTotal", mAdapterDatas.get(position).userExamTotal);
                    intent.putExtra("userExamId", mAdapterDatas.get(position).userExamId);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }


    /**
     * Keeps only the date part before the first space, splits it on "-" and rejoins the first
     * three parts with dots, so "Y-M-D hh:mm" becomes "截止日期:Y.M.D". With no space the whole string
     * is treated as the date. Fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException, and a null time throws NullPointerException.
     */
    private String getTime(String time) {
        String times[] = time.split(" ");
        String times1[] = times[0].split("-");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("截止日期:");
        stringBuffer.append(times1[0]);
        stringBuffer.append(".");
        stringBuffer.append(times1[1]);
        stringBuffer.append(".");
        stringBuffer.append(times1[2]);
        return stringBuffer.toString();

    }


    /**
     * Caches the row's child views in the view tag; doctortodo_ll is the area that takes the
     * click.
     */
    class ViewHodler {

        public TextView alredy;
        public TextView count;
        public ImageView line;
        public TextView start;
        public TextView time;
        public TextView title;
        public RelativeLayout startRl;
        public LinearLayout llBg;
        public LinearLayout doctortodo_ll;
    }
}
