/*
 * Logs the user into an external forum site inside a WebView with JavaScript on. initData builds a
 * login URL from the stored userId and userMrNo and keeps every followed link inside the same
 * WebView. It shows the loading animation from each page start until that page finishes.
 */
package com.wx.elekta.fragment.consult;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.utils.LodingAnimationUtil;
import com.wx.elekta.utils.SPUtils;

/**
 * 主页，资讯。论坛
 * */
public class ForumFragment extends BaseFragment {

	private WebView mwebView;// 帮帮网站
	private View mView;

	@Override
	public void initData() {
		// Opening this tab clears the type4 flag and hides the shared consult text view, as
		// ConsultChildFragment does.
		int type4=(int)SPUtils.get(mContext,"type4",0);
		if(type4>0){
			SPUtils.put(mContext, "type4", 0);
			EApplication.getmConsultTv().setVisibility(View.GONE);
		}
		String userId=(String) SPUtils.get(mContext,"userId", "");

		String userMrNo=(String) SPUtils.get(mContext,"userMrNo", "");
		// Both values pass through Uri.encode, so characters such as & or spaces cannot break the
		// query string.
		String loginUrl=Constant.M_SEVER_URL_BB+"loginByElekta.jspx?username="+Uri.encode(userId)+"&password="+Uri.encode(userMrNo);
		WebSettings webSettings=mwebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);  //支持js
		mwebView.requestFocusFromTouch();
		/*保证webview 全屏打开*/
		mwebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mwebView.loadUrl(url);
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 动画效果
				mAnimationUtil=new LodingAnimationUtil(
						mLodingLL,
						mLodingImg,
						mLodingDecTv,
						R.string.ek_request_login,
						mContext);
				mAnimationUtil.startAnimation();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 清除动画
				mAnimationUtil.clearAnimation();
			}

		});
		mwebView.loadUrl(loginUrl);
	}





	@Override
	public View initView(LayoutInflater inflater) {
		mView=inflater.inflate(R.layout.webview_layout, null);
		// 获取webview组件
		mwebView=(WebView) mView.findViewById(R.id.webview);
		mLodingImg=(ImageView) mView.findViewById(R.id.progress_bar);
		mLodingDecTv=(TextView) mView.findViewById(R.id.progress_dec_tv);
		mLodingLL=(LinearLayout) mView.findViewById(R.id.progress_ll);
		// The WebView is handed to EApplication so other code can reach it; initData uses
		// mwebView, so it depends on initView having run first.
		EApplication.setmWebView(mwebView);
		return mView;
	}


}
