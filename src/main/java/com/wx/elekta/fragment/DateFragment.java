/*
 * Shows a schedule screen: a collapsible week/month calendar on top and a paged list of the
 * selected day's schedule items below. Month changes call sendHttp, which stores that month's
 * dates that have schedules in MyDateDBDao and redraws the calendar. Selecting a day,
 * pull-to-refresh, load-more, onResume and a "dateFragment" broadcast call sendHttpForDay, which
 * posts requests for pages of five items. Replies reach the list through the Handler: message 1
 * installs a new MyAdapter over the first page, and message 2 appends later pages to that same
 * list. The fields mydate and size hold the selected day and the page last asked for, and initView
 * must run before initData because initData uses the views that initView looks up.
 */
package com.wx.elekta.fragment;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.activity.RemindActivity;
import com.wx.elekta.activity.UserCoreActivity;
import com.wx.elekta.activity.WarningActivity;
import com.wx.elekta.bean.SaveDateWeek;
import com.wx.elekta.bean.date.HomeCalendar;
import com.wx.elekta.bean.date.HomeCalendar.DataEntity.ScheduleEntity;
import com.wx.elekta.bean.date.HomeDateForDay;
import com.wx.elekta.bean.date.HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.mydate.imview.CollapseCalendarView;
import com.wx.elekta.mydate.imview.CollapseCalendarView.OnDateSelect;
import com.wx.elekta.mydate.imview.CollapseCalendarView.OnTitleClickListener;
import com.wx.elekta.mydate.imview.CollapseCalendarView.OnTonchCalendarListener;
import com.wx.elekta.mydate.manager.CalendarManager;
import com.wx.elekta.mydate.manager.CalendarManager.OnMonthChangeListener;
import com.wx.elekta.mydate.utils.DateUtils;
import com.wx.elekta.mydate.utils.db.MyDateDBDao;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.DateFormatUtils;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.view.XListView;
import com.wx.elekta.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * Acts as its own click listener for the tabs, arrows and today buttons, and as the XListView
 * listener for refresh and load-more.
 */
public class DateFragment extends BaseFragment implements OnClickListener, IXListViewListener {

    private View mView;
    private CollapseCalendarView calendarView;
    private CalendarManager mManager;
    private CalendarManager.State calendarState;
    private RelativeLayout date_left, date_right;
    private RelativeLayout click_today, layout;
    private TextView token;
    private TextView top_date, month_view, week_view, user_core, today_view, monch_week_change, text_warning;
    private XListView date_listview;
    private ImageView bg_hui_line;
    private boolean show = false;
    private MyAdapter adapter;
    /**
     * Sent as pageNo. It is reset to 1 before a fresh day load and incremented by onLoadMore, so
     * it counts pages asked for, not pages received.
     */
    private int size = 1;    // 日程接口调用的页数
    /**
     * Selected day in LocalDate's year-month-day text form. It stays null until a day is selected,
     * so resume and broadcast reloads skip the day and month requests until then, and replies for
     * any other day are dropped.
     */
    private String mydate;    // 全局的日期
    private SimpleDateFormat sdf;
    private JSONObject json;
    /**
     * A new dao is created in each month reply and is null before the first one, which is why each
     * deleteDate call is guarded.
     */
    MyDateDBDao dao;
    /**
     * Week of year of the last day chosen, mirrored into the SaveDateWeek singleton together with
     * its year.
     */
    int weekcount;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; network
     * callbacks hand their results here, so list changes run on that thread.
     */
    private Handler handler = new Handler() {
        // Holds the list given to the current adapter. Because MyAdapter stores this same
        // reference, adding to it in case 2 grows the adapter's rows without building a new
        // adapter.
        private ArrayList<HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity> dayItems;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 解析返回的数据
                    dayItems = (ArrayList<HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity>) msg.obj;
                    // A fresh adapter for each first page also discards the old adapter's view
                    // cache, so reloaded items are built and bound again.
                    adapter = new MyAdapter(getActivity(), dayItems);
                    date_listview.setAdapter(adapter);
                    date_listview.stopRefresh();
                    date_listview.setRefreshTime("");
                    break;
                case 2:    // 解析上啦加载数据
                    // Relies on case 1 having run first, since dayItems and adapter are only set
                    // there.
                    dayItems.addAll((ArrayList<HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity>) msg.obj);
                    adapter.notifyDataSetChanged(); // 让listview去重新获取数组长度，重新加载数据
                    date_listview.stopLoadMore();
                break;

            case 3:
                // 改变mManager的状态
                L.e("shishi", "什么状态：：" + mManager.getState());
                // Flips the calendar to the opposite mode and recolors the tabs so the active one
                // gets the blue value and the other grey. This message is sent 500 ms after a
                // touch on the calendar.
                if (mManager.getState() == CalendarManager.State.WEEK) {
                    week_view.setTextColor(0xFF9B9B9B);
                    month_view.setTextColor(0xFF2CB7ED);
                    mManager.toggleMonth();
                } else {
                    month_view.setTextColor(0xFF9B9B9B);
                    week_view.setTextColor(0xFF2CB7ED);
                    mManager.toggleWeek();

                }
                handler.sendEmptyMessage(5);
                break;
            case 4:
                Toast.makeText(getActivity(), getString(R.string.ek_not_new_date),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    };

    // 接收刷新广播，重新加载当天和当月的日程
    public BroadcastReceiver dateFragmentBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets paging, reloads the selected day and clears cached schedule dates. When a day
            // is chosen it re-requests that day's month marks, taking year and month as the first
            // two dash-separated fields of mydate parsed as ints.
            size = 1;
            sendHttpForDay(mydate, size);
            if (dao != null) {
                dao.deleteDate(); // 删除之前的缓存
            }
            if (mydate != null && mydate.length() != 0) {
                sendHttp(Integer.parseInt(mydate.split("-")[0]),
                        Integer.parseInt(mydate.split("-")[1]));
                size = 1;
                sendHttpForDay(mydate, size);
            }

        }
    };

    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dateFragment");
        // Registered here and unregistered in onDestroy. Any broadcast with the "dateFragment"
        // action triggers the reload above.
        mContext.registerReceiver(dateFragmentBroadcast, intentFilter);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Starts in week mode on today. The range runs from today's day and month in year 100 up
        // to a hundred years after today.
        mManager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now()
                .withYear(100), LocalDate.now().plusYears(100));
        L.e("date", sdf.format(new Date()));
        mManager.setMonthChangeListener(new OnMonthChangeListener() {
            @Override
            public void monthChange(String month, LocalDate mSelected) {
                // The header is shown with all spaces removed.
                top_date.setText(mManager.getHeaderText()
                        .replace(" ", ""));
                // 请求网络，获取月初和月末
                // 去掉所有中文后在进行解析
                L.d("date", month.split("年")[0].trim());
                L.d("date", month.split("年")[1].split("月")[0].trim());
                // The month label is parsed by splitting on 年 and 月. For text of the form
                // year+年+month+月, the part before 年 is the year and the part between 年 and 月 is
                // the month, both trimmed and parsed. When isNetworkAvailable returns 0, a message
                // is shown and no marks are requested.
                if (CommonUtil.isNetworkAvailable(mContext) == 0) {
                    T.show(mContext, mContext.getString(R.string.ek_net_State));
                } else {
                    sendHttp(Integer.parseInt(month.split("年")[0].trim()),
                            Integer.parseInt(month.split("年")[1].split("月")[0].trim()));
                }
            }
        });
        calendarView.setOnTonchCalendarListener(new OnTonchCalendarListener() {

            @Override
            public void onTonchCalendar() {
                L.e("title", "getState::" + mManager.getState());
                // 改变mManager的状态
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessageDelayed(msg, 500);
            }
        });

        calendarView.setDateSelectListener(new OnDateSelect() {

            @Override
            public void onDateSelected(LocalDate date) {

                // 这是返回选中日期的接口方法
                Calendar c = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one: a month field of 03 is set
                // as index 2. WEEK_OF_YEAR then follows the default locale's week rules.
                c.set(Integer.parseInt(date.toString().split("-")[0]),
                        Integer.parseInt(date.toString().split("-")[1]) - 1,
                        Integer.parseInt(date.toString().split("-")[2]));
                // 得到这个时间是这一年的第几周
                 weekcount = c.get(Calendar.WEEK_OF_YEAR);
                L.d("xxoo", "看看第几周：" + c.get(Calendar.WEEK_OF_YEAR));
                L.d("xxoo", "哪一年：" + Integer.parseInt(date.toString().split("-")[0]));
                SaveDateWeek.getInstance().setCount(weekcount);
                SaveDateWeek.getInstance().setYear(Integer.parseInt(date.toString().split("-")[0]));
                if (CommonUtil.isNetworkAvailable(mContext) == 0) {
                    T.show(mContext, mContext.getString(R.string.ek_net_State));
                } else {
                    // Paging restarts at 1 and mydate is updated before the request, so the reply
                    // check in sendHttpForDay accepts only this day.
                    size = 1;
                    mydate = date.toString();
                    sendHttpForDay(mydate, size);
                }

            }
        });
        calendarView.setTitleClickListener(new OnTitleClickListener() {

            @Override
            public void onTitleClick() {
            }
        });
        // Builds data for 30 consecutive days keyed by yyyy-MM-dd. Days 0 to 6 get type 休, days 7
        // to 10 get 班, later days get no type, and every third day (i = 0, 3, 6 and so on) gets an
        // empty list array.
        json = new JSONObject();
        Calendar cal = Calendar.getInstance();
        // With the default lenient Calendar, month index 9 with day 0 resolves to the last day of
        // month index 8. That day becomes the first key, and the run continues for thirty days.
        cal.set(Calendar.MONTH, 9);
        cal.set(Calendar.DAY_OF_MONTH, 0);
        try {
            for (int i = 0; i < 30; i++) {
                JSONObject dayInfo = new JSONObject();
                if (i <= 6) {
                    dayInfo.put("type", "休");
                } else if (i > 6 && i < 11) {
                    dayInfo.put("type", "班");
                }
                if (i % 3 == 0) {
                    dayInfo.put("list", new JSONArray());// 因为取得是length，所以这里是空数组
                }
                json.put(sdf.format(cal.getTime()), dayInfo);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendarView.setArrayData(json);

        // init receives the manager after its listeners and data are set, and the header text is
        // read only after init.
        calendarView.init(mManager);
        top_date.setText(mManager.getHeaderText().replace(" ", ""));
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Today's week of year is computed and stored in SaveDateWeek when the view is built,
        // before any selection, using the same zero-based month adjustment as the date listener.
        calendarState = CalendarManager.State.WEEK;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        c.set(Integer.parseInt(today.split("-")[0]), Integer.parseInt(today.split("-")[1]) - 1, Integer.parseInt(today.split("-")[2]));
        weekcount = c.get(Calendar.WEEK_OF_YEAR);
        SaveDateWeek.getInstance().setCount(weekcount);
        SaveDateWeek.getInstance().setYear(Integer.parseInt(today.split("-")[0]));

        mView = inflater.inflate(R.layout.fragment_mydate, null);
        user_core = (TextView) mView.findViewById(R.id.user_core);
        user_core.setVisibility(View.VISIBLE);
        user_core.setOnClickListener(this);
        token = (TextView) mView.findViewById(R.id.token);
        // The token is read from SPUtils with an empty default, shown in the token view and placed
        // on the clipboard as plain text with a null label.
        String device_token = (String) SPUtils.get(mContext, "device_token", "");
        token.setText(device_token);
        // 将device_token复制到剪贴板
        ClipboardManager clipboardManager = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, device_token));
        if (clipboardManager.hasPrimaryClip()) {
            ClipData cd = clipboardManager.getPrimaryClip(); // 取得
            cd.getItemAt(0).getText();
        }
        // Loading indicator views that sendHttpForDay passes to LodingAnimationUtil.
        mLodingImg = (ImageView) mView.findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) mView.findViewById(R.id.progress_dec_tv);
        mLodingLL = (LinearLayout) mView.findViewById(R.id.progress_ll);
        layout = (RelativeLayout) mView.findViewById(R.id.righttop_layout);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        RemindActivity.class);
                getActivity().startActivity(intent);
            }
        });
        date_left = (RelativeLayout) mView.findViewById(R.id.date_left);
        date_right = (RelativeLayout) mView.findViewById(R.id.date_right);
        click_today = (RelativeLayout) mView.findViewById(R.id.click_today);
        top_date = (TextView) mView.findViewById(R.id.top_date);
        monch_week_change = (TextView) mView.findViewById(R.id.monch_week_change);
        date_listview = (XListView) mView.findViewById(R.id.date_listview);
        bg_hui_line = (ImageView) mView.findViewById(R.id.bg_hui_line);
        text_warning = (TextView) mView.findViewById(R.id.text_warning);
        month_view = (TextView) mView.findViewById(R.id.month_view);
        week_view = (TextView) mView.findViewById(R.id.week_view);
        today_view = (TextView) mView.findViewById(R.id.today_view);
        // The list has no dividers and a transparent cache hint, uses this fragment for refresh
        // and load-more callbacks, and has load-more enabled.
        date_listview.setDivider(null);
        date_listview.setCacheColorHint(Color.TRANSPARENT);
        date_listview.setXListViewListener(this);
        date_listview.setPullLoadEnable(true);
        month_view.setOnClickListener(this);
        week_view.setOnClickListener(this);
        today_view.setOnClickListener(this);
        date_left.setOnClickListener(this);
        date_right.setOnClickListener(this);
        click_today.setOnClickListener(this);
        monch_week_change.setOnClickListener(this);
        calendarView = (CollapseCalendarView) mView.findViewById(R.id.calendar);
        // The calendar's own header is hidden, and top_date shows the manager's header text
        // instead.
        calendarView.hideHeader();
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_core:
                Intent intent = new Intent(getActivity(), UserCoreActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.month_view: // 改为月
                // Acts only in week mode, so tapping the month tab while already in month mode
                // does nothing. populateLayout redraws after toggleView, and calendarState records
                // the new mode.
                if (mManager.getState() == CalendarManager.State.WEEK) {
                    L.e("改月");
                    mManager.toggleView();
                    calendarView.populateLayout();
                    week_view.setTextColor(0xFF9B9B9B);
                    month_view.setTextColor(0xFF2CB7ED);
                    calendarState = mManager.getState();
                    L.e("title", "getState::：：：：：：：" + mManager.getState());
                }
                break;

            case R.id.week_view:
                // Mirror of the month tab: it acts only when leaving month mode.
                if (mManager.getState() == CalendarManager.State.MONTH) {
                    L.e("改日");
                    mManager.toggleView();
                    calendarView.populateLayout();
                    month_view.setTextColor(0xFF9B9B9B);
                    week_view.setTextColor(0xFF2CB7ED);
                    calendarState = mManager.getState();
                    L.e("title", "getState::：：：" + mManager.getState());

                }

                break;
            case R.id.today_view:
                // Moves the calendar to today by passing LocalDate's year-month-day text.
                calendarView.changeDate(LocalDate.now().toString());
                break;

            case R.id.monch_week_change:
                // Toggles without checking the mode, then picks the icon from the new state: month
                // mode shows week_white and week mode shows yue_white.
                mManager.toggleView();
                calendarView.populateLayout();
                if (mManager.getState() == CalendarManager.State.MONTH) {
                    L.e("改日");
                    monch_week_change.setBackgroundResource(R.mipmap.week_white);
                } else if (mManager.getState() == CalendarManager.State.WEEK) {
                    monch_week_change.setBackgroundResource(R.mipmap.yue_white);
                    L.e("改月");
                }
                break;
            case R.id.click_today:
                calendarView.changeDate(LocalDate.now().toString());
                break;
            case R.id.date_left:

                // prev and next move the calendar by one period, and the header refresh below then
                // shows the new period.
                calendarView.prev();
                break;
            case R.id.date_right:

                calendarView.next();
                break;
        }
        // Every click ends here, including ones that changed nothing, so top_date always matches
        // the manager's header.
        String date = mManager.getHeaderText().replace(" ", "");
        top_date.setText(date);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 of mydate.
        size = 1;
        sendHttpForDay(mydate, size);

    }

    @Override
    public void onLoadMore() { // 请求下一页数据
        // size is raised first, so the request asks for the page after the last one requested.
        size++;
        sendHttpForDay(mydate, size);
    }

    /**
     * 发送请求判断那一天有日程
     */
    private void sendHttp(int year, int mouth) {
        L.d("ssssssssss", year + "===" + mouth);
        L.d("test", DateUtils.getFirstDay(year, mouth));
        L.d("test", DateUtils.getLastDay(year, mouth));
        Map<String, String> map = new HashMap<String, String>();
        map.put("scheduleStartTime", DateUtils.getFirstDay(year, mouth));
        map.put("scheduleEndTime", DateUtils.getLastDay(year, mouth));
        map.put("userId", (String) SPUtils.get(getActivity(), "userId",""));


        Xutil.PostTOJson(Constant.HOME_MONTH_DATE, map, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) { // 获取到某一年某一月有日程的数据
                Calendar calendar = Calendar.getInstance();
                L.d("date", result);
                L.e("ssssssssss", result);
                HomeCalendar data = GsonUtils.json2Bean(result, HomeCalendar.class);
                // Code 9998 calls startSubmitActivity, but processing still continues below.
                if (data.getCode().equals("9998")) {
                    startSubmitActivity();
                }
                // 把有日程的日期存到数据库，日历根据数据库显示小圆点
                dao = new MyDateDBDao(getActivity());
                ArrayList<ScheduleEntity> schedules = data.getData().getSchedule();
                for (int i = 0; i < schedules.size(); i++) {

                    dao.addDate(schedules.get(i).getScheduleDate());
                    L.e("sql", schedules.get(i).getScheduleDate());
                }
                calendarView.populateLayout(); // 把查询到的数据，加载到天里面
            }
        });

    }


    /**
     * 选择日期，直接显示当前日期下面的日程
     */
    private void sendHttpForDay(String date, int pageNo) {
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg,
                mLodingDecTv, R.string.ek_request_login, mContext);
        mAnimationUtil.startAnimation();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", (String) SPUtils.get(getActivity(), "userId",""));
        map.put("scheduleDate", date);
        map.put("pageNo", pageNo + "");
        map.put("pageSize", "5");

        Xutil.PostTOJson(Constant.HOME_DAY_DATE, map, new CommonCallback<String>() {

            /**
             * 获取到所有的日程内容
             */
            @Override
            public void onSuccess(String result) {
                L.e("result", result);
                HomeDateForDay day = GsonUtils.json2Bean(result, HomeDateForDay.class);
                // Same 9998 handling as the month reply.
                if (day.getCode().equals("9998")) {
                    startSubmitActivity();
                }
                // Only code 0000 updates the list; the stop-load-more call also ends a pending
                // load-more spinner for a refresh.
                // A reply for a day that is no longer selected is dropped.
                if (day.getCode().equals("0000") && TextUtils.equals(date, mydate)) {
                    date_listview.stopLoadMore();
                    Message msg = Message.obtain();
                    // The page asked for, not the current size, decides whether this page
                    // replaces or extends the list.
                    if (pageNo == 1) {
                        // An empty data object on page 1 hides the list and the line and shows
                        // text_warning. The return skips the handler, but onFinished still clears
                        // the animation.
                        if (result.contains("\"data\":{}")) {
                            L.e("data", "================");
                            date_listview.setVisibility(View.GONE);
                            bg_hui_line.setVisibility(View.GONE);
                            text_warning.setVisibility(View.VISIBLE);
                            return;
                        }
                        msg.what = 1;
                        msg.obj = day.getData().getSchedule().getResult();
                    } else {
                        // On later pages, a reply shorter than 100 characters shows the all-loaded
                        // toast, and its result is still appended.
                        if (result.length() < 100) {
                            Toast.makeText(getActivity(), "已经全部加载完毕", Toast.LENGTH_SHORT).show();
                        }
                        msg.what = 2;
                        msg.obj = day.getData().getSchedule().getResult();
                        L.e("sssss", result);
                    }
                    handler.sendMessage(msg);
                    // The list and line are shown and the warning hidden after queueing, so a
                    // non-empty page undoes an earlier empty-day state.
                    date_listview.setVisibility(View.VISIBLE);
                    bg_hui_line.setVisibility(View.VISIBLE);
                    text_warning.setVisibility(View.GONE);
                    mAnimationUtil.clearAnimation();
                }
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    /*
     * 自定义listview的adapter
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        ArrayList<ResultEntity> result;
        private HashMap<Integer, View> viewCache = null;
        private ResultEntity resultEntity;

        public MyAdapter(Context context, ArrayList<ResultEntity> result) {
            this.context = context;
            // Stores the caller's list reference, so rows that the handler appends appear after
            // notifyDataSetChanged.
            this.result = result;
            viewCache = new HashMap<Integer, View>();
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entity, so callers that need the item
            // must index result.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 每个位置的item只创建一次，之后从viewCache中取出
            final ResultEntity entity = result.get(position);
            // Each position is inflated and bound once and then served from viewCache; convertView is
            // not reused, so an item already shown does not change until a new adapter is set.
            if (viewCache.get(position) == null) {
                final ViewHolder holder = new ViewHolder();
                // Status 2 always uses the grey layout. Otherwise position 0 and even positions
                // use green and odd positions use blue. For example, position 3 with status 1
                // inflates blue, and position 4 with status 2 inflates grey. Appending "" turns
                // the status into text, so the comparison works the same for any status type.
                if (position == 0) {
                    if ("2".equals(entity.getScheduleStatus() + "")) {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_grey, null);
                    } else {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_green, null);
                    }
                } else if (position % 2 == 0) {
                    if ("2".equals(entity.getScheduleStatus() + "")) {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_grey, null);
                    } else {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_green, null);
                    }
                } else if (position % 2 == 1) {
                    if ("2".equals(entity.getScheduleStatus() + "")) {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_grey, null);
                    } else {
                        convertView = View.inflate(context,
                                R.layout.home_date_list_item_blue, null);
                    }

                }

                holder.list_item_right_baodao = (TextView) convertView
                        .findViewById(R.id.list_item_right_baodao);

                // Status 0, 1 and 2 each get their own label, and any other status keeps the
                // layout's own text.
                if ("0".equals(entity.getScheduleStatus() + "")) {
                    holder.list_item_right_baodao.setText("未报到");
                } else if ("1".equals(entity.getScheduleStatus() + "")) {
                    holder.list_item_right_baodao.setText("已报到");
                } else if ("2".equals(entity.getScheduleStatus() + "")) {
                    holder.list_item_right_baodao.setText("已完成");
                }
                holder.click_item = (LinearLayout) convertView.findViewById(R.id.click_item);
                holder.date_month = (TextView) convertView.findViewById(R.id.date_month);
                holder.date_time = (TextView) convertView
                        .findViewById(R.id.date_time);
                holder.list_item_right_date = (TextView) convertView
                        .findViewById(R.id.list_item_right_date);
                holder.list_item_right_today = (TextView) convertView
                        .findViewById(R.id.list_item_right_today);
                holder.text_top = (TextView) convertView.findViewById(R.id.text_top);
                holder.text_des = (TextView) convertView.findViewById(R.id.text_des);
                holder.text_bom = (TextView) convertView.findViewById(R.id.text_bom);
                holder.warning = (ImageView) convertView.findViewById(R.id.warning);
                // The relative day label comes from DateFormatUtils.compareDate applied to
                // scheduleDate.
                holder.list_item_right_today.setText(DateFormatUtils.compareDate(entity
                        .getScheduleDate()));
                // Type "1" shows scheduleDatePart. Otherwise a time with colons keeps its first
                // two fields, so "08:30:00" becomes "08:30", and a time without a colon is shown
                // unchanged.
                if (entity.getScheduleType().equals("1")) {
                    holder.date_time.setText(entity.getScheduleDatePart());
                } else if (entity.getScheduleTime().contains(":")) {
                    holder.date_time.setText(entity.getScheduleTime().split(
                            ":")[0]
                            + ":"
                            + entity
                            .getScheduleTime().split(":")[1]);
                } else {
                    holder.date_time.setText(entity.getScheduleTime());
                }

                // A dashed date shows its second and third fields followed by 月 and 日, so fields
                // Y, 05 and 09 give 05月09日. A date without a dash is shown unchanged.
                if (entity.getScheduleDate().contains("-")) {
                    holder.date_month.setText(entity.getScheduleDate().split("-")[1] + "月"
                            + entity
                            .getScheduleDate().split("-")[2] + "日");
                } else {
                    holder.date_month.setText(entity.getScheduleDate());
                }
                holder.list_item_right_date.setText(entity.getScheduleDate());
                holder.text_top.setText(entity.getScheduleAddr());
                holder.text_des.setText(
                        entity.getScheduleTreatItem());
                // An empty wait time hides the line. Otherwise the value must parse as an int,
                // which DateFormatUtils.formatDate turns into text.
                if ("".equals(entity.getScheduleWaitTime())) {
                    holder.text_bom.setText("预计等待时间为0分钟");
                    holder.text_bom.setVisibility(View.INVISIBLE);
                } else {
                    holder.text_bom.setText("预计等待时间为" + DateFormatUtils.formatDate(Integer.parseInt(entity.getScheduleWaitTime())));

                }

                // Status 2 or 0 also hides the wait line, so it stays visible only for other
                // statuses with a non-empty wait time.
                if ("2".equals(entity.getScheduleStatus() + "")
                        || "0".equals(entity.getScheduleStatus() + "")) {
                    holder.text_bom.setVisibility(View.INVISIBLE);
                }

                // Both the row and the warning icon open WarningActivity with the same extras: id,
                // type, treat part, treat type and the whole entity.
                holder.click_item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        L.d("test", "position:" + position);
                        Intent intent = new Intent(context,
                                WarningActivity.class);
                        intent.putExtra("scheduleId",
                                entity.getScheduleId());
                        intent.putExtra("scheduleType",
                                entity.getScheduleType()); // 传类型
                        intent.putExtra("scheduleTreatPart",
                                entity.getScheduleTreatPart()); // 传治疗部位
                        intent.putExtra("entity", entity);
                        intent.putExtra("scheduleTreatType", entity.getScheduleTreatType());
                        context.startActivity(intent);
                    }
                });
                holder.warning.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        L.e("test", "position:" + position);

                        Intent intent = new Intent(context,
                                WarningActivity.class);
                        intent.putExtra("scheduleId",
                                entity.getScheduleId());
                        intent.putExtra("entity", entity);
                        intent.putExtra("scheduleType",
                                entity.getScheduleType()); // 传类型
                        intent.putExtra("scheduleTreatPart",
                                entity.getScheduleTreatPart());
                        intent.putExtra("scheduleTreatType", entity.getScheduleTreatType());
                        context.startActivity(intent);
                    }
                });
                // The row is cached after its listeners are set, so a cached row keeps the entity
                // captured when it was first built.
                viewCache.put(position, convertView);
                convertView.setTag(holder);
            } else {
                convertView = viewCache.get(position);
            }
            return convertView;

        }
    }

    /**
     * Holds a row's views; it is filled once per built row and stored as that row's tag.
     */
    static class ViewHolder {
        TextView list_item_right_today, text_top, date_month, text_bom,
                date_time, text_des, list_item_right_date, list_item_right_baodao;
        LinearLayout click_item;
        ImageView warning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in initData and clears the cached schedule dates.
        mContext.unregisterReceiver(dateFragmentBroadcast);
        if (dao != null) {
            dao.deleteDate(); // 删除之前的缓存
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("resume", "resume");
        // Each return to the screen clears cached dates and, if a day is selected, reloads its
        // month marks and page 1 of its list.
        if (dao != null) {
            dao.deleteDate(); // 删除之前的缓存
        }
        if (mydate != null && mydate.length() != 0) {
            sendHttp(Integer.parseInt(mydate.split("-")[0]),
                    Integer.parseInt(mydate.split("-")[1]));
            size = 1;
            sendHttpForDay(mydate, size);
        }

    }

    @Override
    public void onPause() {
        // Only logs after the superclass call.
        super.onPause();
        L.e("resume", "onPause");
    }


}
