/*
 * Lists messages, each row showing a reformatted time, a title and the content, with the text
 * colors chosen by messageType. The views are cached in a ViewHolder stored as the row's tag.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.consult.MessageFgBean;

import java.util.List;

public class MessageFragmentAdapter extends MyBaseAdapter<MessageFgBean.DataEntity.MessagesEntity.ResultEntity > {
    public MessageFragmentAdapter(Context context, List<MessageFgBean.DataEntity.MessagesEntity.ResultEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.messagefg_lv_item_layout,null);
            mViewHolder = new ViewHolder();
            mViewHolder.time = (TextView) view.findViewById(R.id.message_fg_timetv);
            mViewHolder.title = (TextView) view.findViewById(R.id.message_fg_msgtv);
            mViewHolder.dec  = (TextView) view.findViewById(R.id.message_fg_dectv);

            view.setTag(mViewHolder);
        }else {
            mViewHolder= (ViewHolder) view.getTag();
        }

        // Only types "0" and "1" set colors: both give the content the same color, and each gives
        // the title a different one. A switch on a null String throws NullPointerException, so
        // messageType must be set, and any other value leaves the colors a recycled view already
        // had.
        switch (mAdapterDatas.get(i).messageType){

            case "0":
                mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.ek5cb85c));
                mViewHolder.dec.setTextColor(mContext.getResources().getColor(R.color.ek000000));
                break;
            case "1":
                mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mViewHolder.dec.setTextColor(mContext.getResources().getColor(R.color.ek000000));

                break;

        }

        mViewHolder.time.setText(getTime(mAdapterDatas.get(i).messageTime));
        mViewHolder.dec.setText(mAdapterDatas.get(i).messageContent);
        mViewHolder.title.setText(mAdapterDatas.get(i).messageTitle);

        return view;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "yyyy年MM月dd日  HH:mm". It splits at the space, then
     * splits the date part by '-' and the time part by ':', and drops the seconds.
     */
    private String getTime(String time) {
        // The input needs a space, three date parts and at least two time parts, or the array
        // indexing throws ArrayIndexOutOfBoundsException; a null time throws NullPointerException.
        String[] times = time.split(" ");
        String[] times1 = times[0].split("-");
        String[] times2 = times[1].split(":");
        StringBuffer mBuffer = new StringBuffer();


        mBuffer.append(times1[0]);
        mBuffer.append("年");

        mBuffer.append(times1[1]);
        mBuffer.append("月");

        mBuffer.append(times1[2]);
        mBuffer.append("日");

        mBuffer.append("  ") ;
        mBuffer.append(times2[0]+":"+times2[1]);

        return mBuffer.toString();

    }

    /**
     * Views of one message row, cached as its tag.
     */
    class ViewHolder{
        public TextView time;
        public TextView title;
        public TextView dec;

    }
}
