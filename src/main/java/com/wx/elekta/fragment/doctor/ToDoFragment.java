/*
 * Lists a doctor's pending exams (status "0") in a pull-to-refresh, load-more list, fetched ten at
 * a time from the exam list endpoint. initData shows the cached page-1 reply straight away, then
 * requests page 1; replies pass through a Handler, where a refresh builds a new adapter and a
 * load-more appends to mDatas. mPageNo holds the last requested page: pull-to-refresh and a
 * broadcast of type "1" reset it to 1, and a failed load-more steps it back. The "type3"
 * preference and the badge view are cleared on start, on refresh and on each broadcast. The
 * receiver registered in initData is unregistered in onDestroy.
 */
package com.wx.elekta.fragment.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.adapter.doctor.ToDoFragmentAdapter;
import com.wx.elekta.bean.doctor.DoctorFragmentBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoFragment extends BaseFragment implements XListView.IXListViewListener {

	private View mView;
	private XListView mListView;
	private DoctorFragmentBean mBean;
	private ToDoFragmentAdapter mAdapter;
	private List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> mDatas;
	private String mUrl = Constant.M_SEVER_URL + "exam/list.do";
	/**
	 * Last requested page; onLoadMore advances it and onError steps it back after a failed
	 * load-more.
	 */
	private int mPageNo = 1;
	private String mResult;

	@Override
	public void initData() {
		mDatas = new ArrayList<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>();
		// This holds the last non-empty page 1 JSON, shown before the network reply arrives.
		mResult = (String) SPUtils.get(mContext, Constant.M_ToDoFragment_Save, "");
		if (!mResult.isEmpty()) {
			// The list is shown from the cache before proRequest runs, so the adapter already
			// exists if the network call fails.
			mBean = GsonUtils.json2Bean(mResult, DoctorFragmentBean.class);
			mDatas = mBean.data.examList.result;//缓存
			proSetResultData(mDatas);
		}
		proRequest("1", "10");
		//注册广播
		receiveBroadCast = new RefreshBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("doctorrefresh");
		mContext.registerReceiver(receiveBroadCast, filter);
		//注册广播 doctorFragment
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("doctorFragment");
		mContext.registerReceiver(receiveBroadCast, filter1);
		//消灭红点
		int type3 = (int) SPUtils.get(mContext, "type3", 0);
		if (type3 > 0) {
			SPUtils.put(mContext, "type3", 0);
			EApplication.getmDocotorTv().setVisibility(View.GONE);
		}
	}

	private void proRequest(String pageNo, String pageSize) {
		// A new animation helper is built for each request on the loading views found in initView.
		mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, R.string.ek_request_login, mContext);
		mAnimationUtil.startAnimation();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", mUserId);
		// Status "0" asks the server for pending exams only.
		map.put("userExamStatus", "0");
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		Xutil.PostTOJson(mUrl, map, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The view has been destroyed, so the reply is dropped rather than touching views
				// that were released in onDestroyView.
				if (mListView == null) return;
				mAnimationUtil.clearAnimation();
				mBean = GsonUtils.json2Bean(result, DoctorFragmentBean.class);
				if (mBean != null) {
					// "0000" is success, "9998" hands off to startSubmitActivity, and any other
					// code shows the server text.
					if (mBean.code.equals("0000")) {
						//当请求的数据为空
						if (mBean.data.examList == null || mBean.data.examList.result == null || mBean.data.examList.result.size() == 0) {
							// An empty page returns before the handler, so the current list stays
							// as it is; onFinished still stops the pull or load-more.
							return;
						}
						//如果不为空
						mListView.stopLoadMore();
						Message msg = Message.obtain();
						if (pageNo.equals("1")) {
							// Only a non-empty page 1 is cached.
							SPUtils.put(mContext, Constant.M_ToDoFragment_Save, result);
							msg.what = mRefresh;
							// mDatas is set here and again when the handler runs, so a page-1
							// reply always replaces the list rather than appending to it.
							mDatas = mBean.data.examList.result;
							msg.obj = mBean.data.examList.result;
						} else {
							msg.what = mLoadMore;
							msg.obj = mBean.data.examList.result;
						}
						handler.sendMessage(msg);
					} else if (mBean.code.equals("9998")) {
						startSubmitActivity();
					} else {
						T.show(mContext, mBean.text);
					}
					L.e("tag", result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed load-more is asked for again by the next one.
				if (!pageNo.equals("1")) {
					// Example: a load-more for page 3 fails, mPageNo goes back to 2, and the next
					// load-more asks for page 3 again.
					mPageNo -= 1;
				}
				if (mAnimationUtil != null) {
					mAnimationUtil.clearAnimation();
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				mAnimationUtil.clearAnimation();
			}

			@Override
			public void onFinished() {
				if (mListView == null) return;
				mAnimationUtil.clearAnimation();
				// Failed, refused and empty replies end the pull or load-more too.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	/**
	 * Message codes for the handler: a refresh replaces the list, a load-more appends to it.
	 */
	private final int mRefresh = 1;
	private final int mLoadMore = 2;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mListView == null) return;
			switch (msg.what) {
			case mRefresh:
				mDatas = (List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>) msg.obj;
				// A new adapter on the new list, so the earlier page-1 or cached list is dropped.
				mAdapter = new ToDoFragmentAdapter(mContext, mDatas);
				mListView.setAdapter(mAdapter);
				mListView.stopRefresh();
				mListView.setRefreshTime("");
				break;
			case mLoadMore:
				// The adapter holds this same list object, so appending and notifying is enough;
				// mAdapter is set here because onLoadMore asks for page 1 while it is null.
				mDatas.addAll((List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The parameter shadows the field; the adapter is built on whatever list is passed, here the
	 * cached page.
	 */
	private void proSetResultData(List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> mDatas) {
		mAdapter = new ToDoFragmentAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.doctorfgtodo_lv_layout, null);
		mListView = (XListView) mView.findViewById(R.id.doctortodofg_lv);
		mListView.setDivider(null);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDividerHeight(20);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		//获取lodingImg控件ID
		mLodingImg = (ImageView) mView.findViewById(R.id.progress_bar);
		//获取lodingDecTv控件ID
		mLodingDecTv = (TextView) mView.findViewById(R.id.progress_dec_tv);
		//获取整个progress 控件ID
		mLodingLL = (LinearLayout) mView.findViewById(R.id.progress_ll);

		return mView;
	}

	@Override
	public void onDestroyView() {
		// Nulling mListView makes callbacks and handler messages that arrive later return early at
		// their null checks.
		super.onDestroyView();
		if (mView != null) {
			mView = null;
		}
		if (mListView != null) {
			mListView = null;
		}
		if (mLodingDecTv != null) {
			mLodingDecTv = null;
		}
		if (mLodingLL != null) {
			mLodingLL = null;
		}
		if (mLodingImg != null) {
			mLodingImg = null;
		}
		// onError checks for null before clearing, so a late failure does not touch the released
		// helper.
		if (mAnimationUtil != null) {
			mAnimationUtil = null;
		}

	}

	/*
	 * 下拉刷新
	 * 
	 * @see com.wx.elekta.view.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		//消灭红点
		int type3 = (int) SPUtils.get(mContext, "type3", 0);
		if (type3 > 0) {
			SPUtils.put(mContext, "type3", 0);
			EApplication.getmDocotorTv().setVisibility(View.GONE);
		}
		// A pull always reloads from page 1, whatever page was reached before.
		mPageNo = 1;
		proRequest("" + mPageNo, "10");
	}

	/*
	 * 上啦加载更多
	 * 
	 * @see com.wx.elekta.view.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, so from page 3 the request is for page
		// 4. With no list shown yet (no cached copy, page 1 failed or empty), it asks for page 1.
		if (mAdapter == null) {
			// Starting from 0, the increment below gives page 1, so the first load-more fills the
			// empty list through the refresh path.
			mPageNo = 0;
		}
		mPageNo = mPageNo + 1;
		proRequest("" + mPageNo, "10");
	}

	private RefreshBroadcastReceiver receiveBroadCast;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiveBroadCast != null) {
			// Matches the registration in initData; without it the receiver would outlive this
			// fragment.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type "1" reloads page 1 from the top; any other type only clears the badge.
			if (intent.getStringExtra("doctorFragmentType").equals("1")) {
				mPageNo = 1;
				proRequest("1", "10");
			}
			//消灭红点
			int type3 = (int) SPUtils.get(mContext, "type3", 0);
			if (type3 > 0) {
				SPUtils.put(mContext, "type3", 0);
				EApplication.getmDocotorTv().setVisibility(View.GONE);
			}
		}
	}
}
