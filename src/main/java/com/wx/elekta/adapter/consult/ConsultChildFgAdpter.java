/*
 * Binds each consult list row from a ResultEntity: a picture loaded with Glide from the server URL
 * plus infoPicUrl, a month-and-day date, the title and the summary. Rows reuse recycled views
 * through a ViewHolder stored as the view tag. Tapping a row's read area opens
 * ConsultDetailActivity with the item's title, time and content as extras, which that activity
 * reads back under the same keys.
 */
package com.wx.elekta.adapter.consult;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.activity.consult.ConsultDetailActivity;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.consult.ConsultChildFgBean;

import java.util.List;

public class ConsultChildFgAdpter extends MyBaseAdapter<ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity> {

    public ConsultChildFgAdpter(Context ctx, List<ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity> datas) {

        super(ctx, datas);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated only when no recycled view is given. The holder is kept in the tag
        // so recycled rows skip the findViewById calls.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.consultchildfg_lv_item, null);

            holder = new ViewHolder();

            holder.timeTv = (TextView) convertView.findViewById(R.id.consult_child_timetv);

            holder.picImg = (ImageView) convertView.findViewById(R.id.consult_child_picimg);

            holder.titleTv = (TextView) convertView.findViewById(R.id.consult_child_titletv);

            holder.decTv = (TextView) convertView.findViewById(R.id.consult_child_dectv);

            holder.readRl = (LinearLayout) convertView.findViewById(R.id.consult_child_readrl);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        ViewGroup.LayoutParams params = holder.picImg.getLayoutParams();

        // The width is the screen width minus 60, and the height keeps the screen's aspect ratio.
        // For example, mScrrenW 1080 and mScrrenH 1920 give width 1020 and height 1020*1920/1080 =
        // 1813. The multiplication comes first, so the integer division truncates only once.
        params.width = EApplication.mScrrenW - 60;

        params.height = (EApplication.mScrrenW - 60) * EApplication.mScrrenH / EApplication.mScrrenW;

        holder.picImg.setLayoutParams(params);

        Glide.with(mContext).load(Constant.M_SEVER_URL + mAdapterDatas.get(position).infoPicUrl).into(holder.picImg);

        holder.timeTv.setText(getTime(mAdapterDatas.get(position).infoTime));

        holder.titleTv.setText(mAdapterDatas.get(position).infoTitle);

        holder.decTv.setText(mAdapterDatas.get(position).infoSummary);

        // A new listener is attached on every bind, so a recycled row opens the item at its
        // current position.
        holder.readRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConsultDetailActivity.class);
                intent.putExtra("infoTitle", mAdapterDatas.get(position).infoTitle);
                intent.putExtra("infoTime", mAdapterDatas.get(position).infoTime);
                intent.putExtra("infoContent", mAdapterDatas.get(position).infoContent);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
    * <p>获取左边的时间的日期</p>
    * 
    * @param dateTime 形如 yyyy-MM-dd HH:mm:ss 的时间
    * @return 月和日
    */
    private String getTime(String dateTime) {
        // Splitting on "-" gives the year, the month and "dd HH:mm:ss". The day is the text before
        // the space. Leading zeros stay, so month 03 is shown as "03月". A null string throws, and
        // so does one with fewer than three dash-separated parts.
        StringBuffer sb = new StringBuffer();
        String[] times = dateTime.split("-");
        sb.append(times[1] + "月");
        sb.append(times[2].split(" ")[0] + "日");
        return sb.toString();
    }

    /**
     * Caches one row's child views. It is kept in the row's tag across recycling.
     */
    class ViewHolder {
        public TextView timeTv;
        public ImageView picImg;
        public TextView titleTv;
        public TextView decTv;
        public LinearLayout readRl;
    }

}
