/*
 * Shows a paged list of consult items from info/list.do, ten per page, in an XListView with
 * pull-to-refresh and load-more. proRequest posts the page number and size, parses the JSON reply
 * and sends the result list to the handler. The handler either builds a new adapter for page 1 or
 * appends to mDatas for later pages. mPageNo holds the last page asked for and is rolled back when
 * a later page fails. A broadcast with action consultFragment reloads page 1; the receiver is
 * registered in initData and unregistered in onDestroyView.
 */
package com.wx.elekta.fragment.consult;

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
import com.wx.elekta.adapter.consult.ConsultChildFgAdpter;
import com.wx.elekta.bean.consult.ConsultChildFgBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ConsultChildFragment extends BaseFragment implements XListView.IXListViewListener{
	private View mView;
	private XListView mListView;
	private List<ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity> mDatas;
	private ConsultChildFgAdpter mAdpter;
	/**
	 * Endpoint for the list; pageNo and pageSize go as POST fields.
	 */
	private String mUrl=Constant.M_SEVER_URL+"info/list.do";
	/**
	 * Last page requested; refresh sets it to 1, and the next load-more makes it 2.
	 */
	private int mPageNo=1;
	/** 刷新*/
	private final int mRefresh=1;
	/**加载更多*/
	private final int mLoadMore=2;
	/** 接收数据后*/
	private ConsultChildFgBean mBean;
	@Override
	public void initData() {
		mDatas=new ArrayList<>();
		// Starts from page 1, which the handler treats as a refresh, so this is where the first
		// adapter gets created.
		proRequest("1", "10");
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("consultFragment");
		mContext.registerReceiver(consultChildFragmentBroadcast, intentFilter);
		// When the stored type4 count is above zero, it is reset to 0 and the shared consult text
		// view is hidden; onRefresh repeats this.
		int type4=(int)SPUtils.get(mContext,"type4",0);
		if(type4>0){
			SPUtils.put(mContext, "type4", 0);
			EApplication.getmConsultTv().setVisibility(View.GONE);
		}
	}


	/**
	 * pageNo "1" means refresh and any other value means load-more; onSuccess makes that choice by
	 * string comparison.
	 */
	private void proRequest(String pageNo,String pageSize){
		// 动画效果
		mAnimationUtil=new LodingAnimationUtil(
				mLodingLL,
				mLodingImg,
				mLodingDecTv,
				R.string.ek_request_login,
				mContext);
		mAnimationUtil.startAnimation();
		Map<String,String> map=new HashMap<String, String>();
		map.put("pageNo",pageNo);
		map.put("pageSize",pageSize);
		Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mBean= GsonUtils.json2Bean(result,ConsultChildFgBean.class);
				// 清除动画
				mAnimationUtil.clearAnimation();
				if(mBean!=null){
					if(mBean.code.equals("0000")){
						// A missing or empty result ends both list states and sends no message, so
						// the rows already shown stay as they are.
						if(mBean.data.info==null||mBean.data.info.result==null||mBean.data.info.result.size()==0){
							mListView.stopRefresh();
							mListView.stopLoadMore();
							return;
						}
						mListView.stopLoadMore();
						Message message= Message.obtain();
						if(pageNo.equals("1")){
							message.what=mRefresh;
							message.obj=mBean.data.info.result;
						}else{
							message.what=mLoadMore;
							message.obj=mBean.data.info.result;
						}
						handler.sendMessage(message);
					}else if(mBean.code.equals("9998")){
						startSubmitActivity();
					}else{
						T.show(mContext,"请求失败");
					}
					L.e("tag",result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// 清除动画
				mAnimationUtil.clearAnimation();
				T.show(mContext,"请求失败");
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// 加载更多失败，下次仍请求这一页
				if(!pageNo.equals("1")){
					mPageNo--;
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				// 清除动画
				mAnimationUtil.clearAnimation();
			}

			@Override
			public void onFinished() {
				// 清除动画
				mAnimationUtil.clearAnimation();
			}
		});
	}

	@Override
	public View initView(LayoutInflater inflater) {
			mView=inflater.inflate(R.layout.doctorfgtodo_lv_layout, null);
			mListView=(XListView) mView.findViewById(R.id.doctortodofg_lv);
			mListView.setDivider(null);
			mListView.setCacheColorHint(Color.TRANSPARENT);
			mListView.setDividerHeight(20);
			mListView.setXListViewListener(this);
			mListView.setPullLoadEnable(true);
			mLodingImg=(ImageView) mView.findViewById(R.id.progress_bar);
			mLodingDecTv=(TextView) mView.findViewById(R.id.progress_dec_tv);
			mLodingLL=(LinearLayout) mView.findViewById(R.id.progress_ll);
			return mView;
		}

	@Override
	public void onRefresh() {
		// 清除标记
		int type4=(int)SPUtils.get(mContext,"type4",0);
		if(type4>0){
			SPUtils.put(mContext, "type4", 0);
			EApplication.getmConsultTv().setVisibility(View.GONE);
		}
		mPageNo=1;
		proRequest(mPageNo+"","10");
	}

	@Override
	public void onLoadMore() {
		// 还没有列表时，先加载第一页
		if(mAdpter==null){
			mPageNo=0;
		}
		// With an adapter in place, mPageNo 1 becomes 2; without one it goes from 0 to 1, and the
		// reply is handled as a refresh.
		mPageNo++;
		proRequest(mPageNo+"","10");
	}
	// 消息
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case mRefresh:
				// Page 1 replaces mDatas with the received list and a new adapter, so rows from
				// earlier pages are dropped.
				mDatas= (List<ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity>) msg.obj;
				mAdpter=new ConsultChildFgAdpter(mContext,mDatas);
				mListView.setAdapter(mAdpter);
				mListView.stopRefresh();
				mListView.setRefreshTime("");
				break;
			case mLoadMore:
				// Later pages append into mDatas, the list passed to the adapter on the last
				// refresh, then ask that adapter to redraw.
				mDatas.addAll((Collection<? extends ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity>) msg.obj);
				mAdpter.notifyDataSetChanged();
				mListView.stopLoadMore();
				break;
			default:
				break;

			}
		}
	};
	//广播接收者
	public BroadcastReceiver   consultChildFragmentBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("consultFragmentType");
			// Only the value "1" triggers a reload, starting again from page 1.
			if (type.equals("1")) {
				mPageNo=1;
				proRequest("1","10");
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 与initData中的注册成对
		mContext.unregisterReceiver(consultChildFragmentBroadcast);
	}
}
