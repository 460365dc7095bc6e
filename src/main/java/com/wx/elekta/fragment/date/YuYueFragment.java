/*
 * Shows the details of one appointment entry: date and time, address, expected wait, first,
 * previous and next times, and the queue. The entity is passed through the constructor into the
 * fragment's arguments and read back in initView, then formatted into the text views. onDestroy
 * drops all view and entity references.
 */
package com.wx.elekta.fragment.date;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.bean.date.HomeDateForDay;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.utils.DateFormatUtils;

/**
 * 日程-预约，二级界面
 * */
@SuppressLint("ValidFragment")
public class YuYueFragment extends BaseFragment{

	private TextView time;
	private TextView address;
	private TextView wait_time;
	private TextView first_time;
	private TextView befor_time;
	private TextView after_time;
	private TextView queue_text;

	private HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity entity;

	/**
	 * An empty constructor lets the framework recreate the fragment; the entity then comes from
	 * the saved arguments.
	 */
	public YuYueFragment() {
	}

	public YuYueFragment(HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity entity){
			this.entity = entity;
			Bundle args = new Bundle();
			args.putSerializable("entity", entity);
			setArguments(args);
	}

	@Override
	public void initData() {
	}
	@Override
	public View initView(LayoutInflater inflater) {
		// Reading from the arguments instead of the field keeps the entity after recreation, so
		// arguments set by the other constructor are required.
		entity = (HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity) getArguments().getSerializable("entity");
		View v = inflater.inflate(R.layout.home_date_window, null);
		time = (TextView)v.findViewById(R.id.time);
		address = (TextView)v.findViewById(R.id.address);
		wait_time = (TextView)v.findViewById(R.id.wait_time);

		first_time = (TextView) v.findViewById(R.id.first_time);
		befor_time = (TextView) v.findViewById(R.id.befor_time);
		after_time = (TextView) v.findViewById(R.id.after_time);
		queue_text = (TextView) v.findViewById(R.id.queue_text);

		//显示日期
		String[] dateParts = entity.getScheduleDate().split("-");
		String[] timeParts = entity.getScheduleTime().split(":");

		// Schedule type "1" shows the date followed by the day-part text instead of a clock time.
		if(entity.getScheduleType().equals("1")){
			time.setText(dateParts[0]+"年"+dateParts[1]+"月"+dateParts[2]+"日"+"  "+entity.getScheduleDatePart());
		}else {
			time.setText(dateParts[0]+"年"+dateParts[1]+"月"+dateParts[2]+"日"+timeParts[0]+":"+timeParts[1]);
		}
		address.setText(entity.getScheduleAddr());

		// An empty wait time hides the view; otherwise the value must parse as an integer before
		// DateFormatUtils formats it.
		if("".equals(entity.getScheduleWaitTime())){
			wait_time.setText("预计等待时间为0分钟");
			wait_time.setVisibility(View.GONE);
		}else {
			wait_time.setText("预计等待时间为"+DateFormatUtils.formatDate(Integer.parseInt(entity.getScheduleWaitTime())));
		}
		// Values longer than five characters lose their last three, e.g. 08:30:00 becomes 08:30,
		// while 08:30 stays as it is.
		if(entity.getScheduleFirstTime().length() > 5){
			first_time.setText(entity.getScheduleFirstTime().substring(0, (entity.getScheduleFirstTime().length()-3)));
		}else {
			first_time.setText(entity.getScheduleFirstTime());
		}
		if(entity.getScheduleLastTime().length() > 5){
			befor_time.setText(entity.getScheduleLastTime().substring(0, (entity.getScheduleLastTime().length()-3)));
		}else {
			befor_time.setText(entity.getScheduleLastTime());
		}
		if(entity.getScheduleNextTime().length() > 5){
			after_time.setText(entity.getScheduleNextTime().substring(0, (entity.getScheduleNextTime().length()-3)));
		}else {
			after_time.setText(entity.getScheduleNextTime());
		}
		// Comma-separated queue entries are shown with four spaces between them.
		queue_text.setText(entity.getScheduleQueue().replace(",", "    "));
		// Status 2 or 0 hides the wait time but keeps its space in the layout.
		if("2".equals(entity.getScheduleStatus()+"") || "0".equals(entity.getScheduleStatus()+"")){
			wait_time.setVisibility(View.INVISIBLE);
		}
		return v;
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		entity = null;
		
		time = null;
		address = null;
		wait_time = null;

		first_time = null;
		befor_time = null;
		after_time = null;
		queue_text = null;
	}

}
