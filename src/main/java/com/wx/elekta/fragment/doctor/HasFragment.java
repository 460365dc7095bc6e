/*
 * Lists the current user's exams requested with examStatus "1" in a pull-to-refresh XListView, ten
 * per page. initData first shows the cached page-1 JSON stored under the request URL, then
 * requests page 1. Each successful reply is parsed in the network callback and passed to the
 * Handler, which replaces the adapter on refresh or appends to the shared list on load-more.
 * mPageNo tracks the page asked for by load-more; refresh, the "doctorFragment" broadcast and
 * failed load-mores adjust it. The receiver registered in initData is unregistered in onDestroy.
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
import com.wx.elekta.adapter.doctor.HasFragmentAdpter;
import com.wx.elekta.bean.doctor.DoctorFragmentBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.view.XListView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class HasFragment extends BaseFragment implements XListView.IXListViewListener {
    private List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> mDatas;
    private XListView mListView;
    private View mView;
    private HasFragmentAdpter mAdapter;
    private DoctorFragmentBean mBean;
    /**
     * Also used as the SharedPreferences key for the cached page-1 response.
     */
    private String mUrl = Constant.M_SEVER_URL + "exam/list.do";
    private int mPageNo = 1;
    /**
     * Message.what codes the callback uses to tell the Handler whether to replace the list or
     * append to it.
     */
    private final int mRefresh = 1;
    private final int mLoadMore = 2;


    @Override
    public void initData() {

        // Body of the last successful page 1 response, keyed by the request URL. It is shown before
        // the network reply arrives.
        String result = (String) SPUtils.get(mContext, mUrl, "");
        if (!result.isEmpty()) {
            mBean = GsonUtils.json2Bean(result, DoctorFragmentBean.class);
            // Builds the adapter on mListView, so initView must already have run.
            proResultData(mBean.data.examList.result);
        }
        // Page 1 is always fetched, even when the cache filled the list, so the cached copy is
        // replaced on success.
        proRequest("1", "10");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("doctorFragment");
        mContext.registerReceiver(hasFragmentReceiveBroadCast, intentFilter);
        // A positive "type3" counter is cleared to 0 and the shared doctor view from EApplication
        // is hidden; the same check runs on each pull-to-refresh.
        int type3 = (int) SPUtils.get(mContext, "type3", 0);
        if (type3 > 0){
            SPUtils.put(mContext,"type3",0);
            EApplication.getmDocotorTv().setVisibility(View.GONE);
        }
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
        mLodingImg = (ImageView) mView.findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) mView.findViewById(R.id.progress_dec_tv);
        mLodingLL = (LinearLayout) mView.findViewById(R.id.progress_ll);
        return mView;
    }

    /**
     * A pageNo of "1" is handled as a refresh. Any other value is handled as load-more.
     */
    private void proRequest(final String pageNo, String pageSize) {

        // Uses the loading views found in initView; the animation is cleared again in every
        // callback path.
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, R.string.ek_request_login, mContext);
        mAnimationUtil.startAnimation();
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUserId);
        map.put("examStatus","1");
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mBean = GsonUtils.json2Bean(result, DoctorFragmentBean.class);
                mAnimationUtil.clearAnimation();
                if (mBean != null) {
                    // "0000" is success, "9998" calls startSubmitActivity, and any other code
                    // shows the reply's text as a toast.
                    if (mBean.code.equals("0000")) {
                        if (mBean.data.examList != null) {
                            if (mBean.data.examList.result != null) {
                                // The list is handed to the Handler instead of being applied here;
                                // the Handler is bound to the Looper of the thread that
                                // constructed the fragment.
                                Message message = Message.obtain();
                                if (pageNo.equals("1")){
                                    // The cache is written only for page 1 and only when the
                                    // response carries a non-null result list.
                                    SPUtils.put(mContext, mUrl, result);
                                    message.what = mRefresh;
                                    message.obj = mBean.data.examList.result;
                                }else {
                                    message.what = mLoadMore;
                                    message.obj = mBean.data.examList.result;
                                }
                              handler.sendMessage(message);

                            }
                        }
                    } else if (mBean.code.equals("9998")) {
                        startSubmitActivity();
                    } else {
                        T.show(mContext, mBean.text);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mAnimationUtil.clearAnimation();
                // A failed load-more is asked for again by the next one.
                if (!pageNo.equals("1")) {
                    // Example: a load-more for page 3 fails, mPageNo drops back to 2, and the next
                    // load-more again asks for page 3.
                    mPageNo -= 1;
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();
                // Failed, refused and empty replies end the pull or load-more too.
                if (mListView != null) {
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
            }
        });


    }


    private void proResultData(List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity> mDatas) {
        // Replaces both the list and the adapter, so the cached page-1 data is shown in full.
        this.mDatas = mDatas;
        mAdapter = new HasFragmentAdpter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Drops the view references. handleMessage checks mListView for null before using it.
     */
    @Override
    public void onDestroyView() {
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
    }

    /**
     * Released like ToDoFragment's receiver, so a "doctorFragment" broadcast after a tab switch
     * does not reach this destroyed list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(hasFragmentReceiveBroadCast);
    }


    @Override
    public void onRefresh() {
        int type3 = (int) SPUtils.get(mContext, "type3", 0);
        if (type3 > 0){
            SPUtils.put(mContext,"type3",0);
            EApplication.getmDocotorTv().setVisibility(View.GONE);
        }

        // Reset so that the next load-more asks for page 2.
        mPageNo = 1;
        proRequest("1", "10");

    }


    @Override
    public void onLoadMore() {
        // The page number advances before the request, so the first load-more asks for page 2.
        // With no list shown yet (no cached copy, page 1 failed), it asks for page 1.
        if (mAdapter == null) {
            // Example: mAdapter is null, mPageNo becomes 0 and then 1, and the request is for page
            // 1.
            mPageNo = 0;
        }
        mPageNo += 1;
        proRequest(mPageNo + "", "10");

    }

  Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // The message arrives after onDestroyView has cleared the view, so it is dropped.
          if (mListView == null) return;
          switch (msg.what){
              case mRefresh:
                  // A refresh replaces the list and builds a new adapter, discarding any pages
                  // loaded earlier.
                  mDatas  = (List<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>) msg.obj;
                  mAdapter = new HasFragmentAdpter(mContext, mDatas);
                  if (mListView != null){
                      mListView.setAdapter(mAdapter);
                      mListView.stopRefresh();
                      mListView.setRefreshTime("");

                  }

                  break;
              case mLoadMore:
                  // Appends to the list the adapter already holds. Example: 10 shown items plus a
                  // page of 10 gives 20 after notifyDataSetChanged.
                  mDatas.addAll((Collection<? extends DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>) msg.obj);
                  mAdapter.notifyDataSetChanged();
                  mListView.stopLoadMore();
                  break;
          }
      }
  };



    public BroadcastReceiver hasFragmentReceiveBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

             // Only a "doctorFragmentType" extra of "2" triggers a reload of page 1; other values
             // are ignored.
             if (intent.getStringExtra("doctorFragmentType").equals("2")){

                 mPageNo = 1;
                 proRequest("1","10");
             }
        }

    };

}
