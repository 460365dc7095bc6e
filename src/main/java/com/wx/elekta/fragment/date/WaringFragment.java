/*
 * Fetches attention notes for a schedule from schedule/attention.do and renders the returned HTML
 * in a WebView. Callers set the schedule type, treatment type and treatment part through the
 * setters before the fragment starts. initData starts the loading animation, and proRequest builds
 * the POST fields from those values. A reply with code 0000 and an attention object goes to
 * proResultData, while code 9998 calls startSubmitActivity. Every callback path clears the
 * animation.
 */
package com.wx.elekta.fragment.date;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.bean.date.WaringFragmentBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.LodingAnimationUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 日程-注意事项、二级界面
 * */
public class WaringFragment extends BaseFragment{

	private View mView;
	private WebView mWebView;
	private String mUrl=Constant.M_SEVER_URL+"schedule/attention.do";
	private WaringFragmentBean mBean;
	private String mAttentionHospId;
	private String mScheduleType;
	private String mScheduleTreatPart;
	public void setmScheduleTreatPart(String mScheduleTreatPart) {
		this.mScheduleTreatPart = mScheduleTreatPart;
	}

	public String getmScheduleTreatPart() {
		return mScheduleTreatPart;
	}
	public String getmScheduleTreatType() {
		return mScheduleTreatType;
	}

	public String getmAttentionHospId() {
		return mAttentionHospId;
	}
	public void setmScheduleTreatType(String mScheduleTreatType) {
		this.mScheduleTreatType = mScheduleTreatType;
	}

	public void setmAttentionHospId(String mAttentionHospId) {
		this.mAttentionHospId = mAttentionHospId;
	}

	private String mScheduleTreatType;

	public String getmScheduleType() {
		return mScheduleType;
	}

	public void setmScheduleType(String mScheduleType) {
		this.mScheduleType = mScheduleType;
	}

	@Override
	public void initData() {
		// 动画效果
		mAnimationUtil=new LodingAnimationUtil(
				mLodingLL,
				mLodingImg,
				mLodingDecTv,
				R.string.ek_request_login,
				mContext);
		mAnimationUtil.startAnimation();
		proRequest();
	}

	private void proRequest(){
		Map<String,String> map=new HashMap<String, String>();
		// Schedule type "1" forces treatment type "4" and sends no part; otherwise a non-empty
		// part is sent, so the part must be non-null here. E.g. type "1" with part "3" posts
		// scheduleTreatType 4 and attentionType 0; type "2", part "3" and treat type "1" post
		// scheduleTreatPart 3, scheduleTreatType 1 and attentionType 0.
		if(getmScheduleType()!=null&&getmScheduleType().equals("1")){
			setmScheduleTreatType("4");
		}else if(!getmScheduleTreatPart().isEmpty()){
			map.put("scheduleTreatPart", getmScheduleTreatPart());
		}

		map.put("scheduleTreatType", getmScheduleTreatType());
		// Posts 0 here, while WorkflowFragment posts 1 to the same endpoint.
		map.put("attentionType", "0");
		Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mBean= GsonUtils.json2Bean(result,WaringFragmentBean.class);
				// 清除动画
				mAnimationUtil.clearAnimation();
				if(mBean!=null){
					// 请求成功，获取到数据
					if(mBean.code.equals("0000")){
						// A missing data or attention object leaves the WebView empty.
						if(mBean.data==null||mBean.data.attention==null){
							return;
						}
						proResultData(mBean.data.attention);
					}else if(mBean.code.equals("9998")){
						startSubmitActivity();
					}
					L.e("tag","注意事项"+result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// 清除动画
				mAnimationUtil.clearAnimation();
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

	private void proResultData(WaringFragmentBean.DataEntity.AttentionEntity attention){
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The HTML text is loaded with a null base URL, so relative links inside it have no page
		// address to resolve against.
		mWebView.loadDataWithBaseURL(null, attention.attentionContent, "text/html", "UTF-8", null); 
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflates the same waring_layout as WorkflowFragment and binds the loading widgets that
		// initData's animation needs.
		mView=inflater.inflate(R.layout.waring_layout,null);
		mWebView=(WebView) mView.findViewById(R.id.webview);
		mLodingImg=(ImageView) mView.findViewById(R.id.progress_bar);
		mLodingDecTv=(TextView) mView.findViewById(R.id.progress_dec_tv);
		mLodingLL=(LinearLayout) mView.findViewById(R.id.progress_ll);
		return mView;
	}

}
