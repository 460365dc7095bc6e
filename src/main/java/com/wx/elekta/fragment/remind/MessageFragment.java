/*
 * Shows the user's messages as a paged list, filled from a POST to message/list.do that sends
 * userId, pageNo and a page size of 10. proRequest starts each request, and its success callback
 * passes the page's items to handler in a Message. A page "1" result goes to the refresh branch,
 * which rebuilds the adapter on a new list; later pages go to the load-more branch, which appends
 * to that list. mPageNo is shared by onRefresh, onLoadMore, the error callback and the broadcast
 * receiver. onDestroyView nulls mListView, and the callbacks and the handler check it before
 * touching the list.
 */
package com.wx.elekta.fragment.remind;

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
import com.wx.elekta.adapter.doctor.MessageFragmentAdapter;
import com.wx.elekta.bean.consult.MessageFgBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;
import com.wx.elekta.view.XListView;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements XListView.IXListViewListener{
    private View mView;
    private XListView mListView;

    private MessageFragmentAdapter mAdapter;
    private String mUrl = Constant.M_SEVER_URL + "message/list.do";
    private MessageFgBean mBean;
    /**
     * The list the adapter shows. The refresh case builds the adapter on this same object, so
     * addAll followed by notifyDataSetChanged is enough to show appended items.
     */
    private List<MessageFgBean.DataEntity.MessagesEntity.ResultEntity> mDatas;
    /**
     * The last page asked for, starting at 1.
     */
    private int mPageNo = 1;

    /**
     * These are the Message.what codes the handler switches on.
     */
    private final int mRefresh = 1;
    private final int mLoadMore = 2;
    private RemindFragmentBrodCast mRemindFragmentBrodCast;

    @Override
    public void initData() {
        // The first page is loaded as a refresh, since its pageNo is "1".
        proRequest("1", "10");
        mRemindFragmentBrodCast = new RemindFragmentBrodCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RemindFragment");
        // Registered on mContext; onDestroyView unregisters it.
        mContext.registerReceiver(mRemindFragmentBrodCast, filter);

        // A positive "type2" preference is reset to 0 and the application's remind text view is
        // hidden; onRefresh does the same.
        int type2 = (int) SPUtils.get(mContext,"type2",0);
        if(type2 > 0){
            SPUtils.put(mContext,"type2",0);
            EApplication.getmRemindTv().setVisibility(View.GONE);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list's view is gone once onDestroyView has run.
            if (mListView == null) return;
            switch (msg.what) {
                case mRefresh:
                    mDatas = (List<MessageFgBean.DataEntity.MessagesEntity.ResultEntity>) msg.obj;
                    mAdapter = new MessageFragmentAdapter(mContext, mDatas);
                    mListView.setAdapter(mAdapter);
                    mListView.stopRefresh();
                    mListView.setRefreshTime("");
                    break;
                case mLoadMore:
                    // This relies on mDatas and mAdapter having been set by an earlier refresh,
                    // which onLoadMore ensures by asking for page 1 while mAdapter is null.
                    mDatas.addAll((List<MessageFgBean.DataEntity.MessagesEntity.ResultEntity>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
            }
        }
    };

    private void proRequest(final String pagNO, String pageSize) {
        // Each request builds a new loading animation on the views found in initView, so those
        // views must be set before a request starts.
        mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, R.string.ek_request_login, mContext);
        mAnimationUtil.startAnimation();
        Map<String,String> map = new HashMap<String, String>();
        map.put("userId",mUserId);
        map.put("pageNo",pagNO);
        map.put("pageSize",pageSize);
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (mListView == null) return;
                // If parsing gives null, nothing else happens apart from clearing the animation.
                mBean = GsonUtils.json2Bean(s, MessageFgBean.class);
                mAnimationUtil.clearAnimation();
                if(mBean != null){
                    if(mBean.code.equals("0000")){
                        // A missing or empty result ends here, so nothing reaches the handler and
                        // the shown list stays as it was; only the header or footer stops loading.
                        if(mBean.data == null || mBean.data.messages == null || ( mBean.data.messages.result == null || mBean.data.messages.result.size() == 0)){
                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                            return;
                        }
                        // Only the footer is stopped here; for page 1 the handler stops the header
                        // after the new adapter is set.
                        mListView.stopLoadMore();
                        Message message = Message.obtain();
                        // The page string picks the branch: onRefresh or the receiver sends "1"
                        // and replaces the list, while onLoadMore with page 2 sends "2" and
                        // appends.
                        if(pagNO.equals("1")){
                            message.what = mRefresh;
                            message.obj = mBean.data.messages.result;
                        }else{
                            message.what = mLoadMore;
                            message.obj = mBean.data.messages.result;
                        }
                        handler.sendMessage(message);
                    }else if(mBean.code.equals("9998")){
                        startSubmitActivity();
                    }else{
                        // Any other code shows the server's text as a toast.
                        T.show(mContext,mBean.text);
                    }
                    L.e("tag",s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mAnimationUtil.clearAnimation();
                if (mListView == null) return;
                T.show(mContext,"请求失败");
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // A failed load more asks for the same page next time.
                if(!pagNO.equals("1")){
                    mPageNo--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                mAnimationUtil.clearAnimation();
            }

            @Override
            public void onFinished() {
                mAnimationUtil.clearAnimation();
            }
        });

    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.doctorfgtodo_lv_layout,null);
        mListView = (XListView)mView.findViewById(R.id.doctortodofg_lv);
        mListView.setDivider(null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);

        mLodingImg= (ImageView)mView.findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) mView.findViewById(R.id.progress_dec_tv);
        mLodingLL = (LinearLayout)mView.findViewById(R.id.progress_ll);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mView != null){
            mView = null;
        }
        if(mListView != null){
            mListView = null;
        }
        if(mRemindFragmentBrodCast != null){
            mContext.unregisterReceiver(mRemindFragmentBrodCast);
        }
    }


    @Override
    public void onRefresh() {
        int type2 = (int) SPUtils.get(mContext,"type2",0);
        if(type2 > 0){
            SPUtils.put(mContext,"type2",0);
            EApplication.getmRemindTv().setVisibility(View.GONE);
        }
        // A refresh always restarts paging from page 1, so the next load more asks for page 2.
        mPageNo = 1;
        proRequest(""+mPageNo,"10");
    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request. With 10 per page, page 3 asks for items 21 to
        // 30. With no list shown yet, load more asks for page 1.
        if(mAdapter == null){
            mPageNo = 0;
        }
        mPageNo++;
        proRequest(""+mPageNo,"10");
    }

    /**
     * Listens for the "RemindFragment" action. Only a "RemindFragmentType" extra of "1" reloads
     * this list, from page 1; RecoveryFragment acts on "2" of the same action.
     */
    public class RemindFragmentBrodCast extends BroadcastReceiver {
       @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("RemindFragmentType").equals("1")) {
                mPageNo = 1;
                proRequest("1", "10");
            }
        }
    }
}
