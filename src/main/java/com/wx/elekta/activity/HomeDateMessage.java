/*
 * Shows the details of one schedule entry, passed in by the starting activity as the serializable
 * extra "entity". initView binds the text views and initData fills them, so initData relies on
 * initView having run first. Pressing back finishes the screen with a slide animation.
 */
package com.wx.elekta.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.bean.date.HomeDateForDay;

/**
 *    desc   : 日期(可显示的时间排队详细信息)
 */

public class HomeDateMessage extends BaseActivity implements View.OnClickListener{

    /**
     * 放射时间
     */
    private TextView time;
    /**
     * 地址
     */
    private TextView address;
    /**
     * 预计等待时间
     */
    private TextView wait_time;
    /**
     * 就诊时间
     */
    private TextView first_time;
    /**
     * 前面人数
     */
    private TextView befor_time;
    /**
     * 后面人数
     */
    private TextView after_time;
    /**
     * 排队文本显示的数据
     */
    private TextView queue_text;
    /**
     * Schedule entry from the intent. initData dereferences it with no null check, so callers must
     * put the "entity" extra.
     */
    private HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity entity;

    @Override
    public void initView() {
        setContentView(R.layout.home_date_window);
        time = (TextView) findViewById(R.id.time);
        address = (TextView) findViewById(R.id.address);
        wait_time = (TextView) findViewById(R.id.wait_time);
        first_time = (TextView) findViewById(R.id.first_time);
        befor_time = (TextView) findViewById(R.id.befor_time);
        after_time = (TextView) findViewById(R.id.after_time);
        queue_text = (TextView) findViewById(R.id.queue_text);

    }

    @Override
    public void initData() {
        entity = (HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity) getIntent().getSerializableExtra("entity");
        time.setText(entity.getScheduleTime());
        address.setText(entity.getScheduleAddr());
        // The wait time is shown in minutes, e.g. 15 gives "预计等候时间为15分钟".
        wait_time.setText("预计等候时间为"+entity.getScheduleWaitTime()+"分钟");
        first_time.setText(entity.getScheduleFirstTime());
        befor_time.setText(entity.getScheduleLastTime());
        after_time.setText(entity.getScheduleNextTime());
        // Commas in the queue string become four spaces, e.g. "A,B" shows as "A    B".
        queue_text.setText(entity.getScheduleQueue().replace(",","    "));
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){

         }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            // Called after finish so this close uses the slide animations instead of the default
            // transition.
            overridePendingTransition(R.anim.slide_bom_out,R.anim.slide_top_in);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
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
