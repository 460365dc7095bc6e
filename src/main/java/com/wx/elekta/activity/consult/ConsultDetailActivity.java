/*
 * Shows one news item's HTML body, taken from the "infoContent" extra, in a WebView, with the
 * "infoTitle" extra as the header title. A link tapped in the page loads in the same WebView and
 * sets mLinkShown. The back key then steps back and reloads the original HTML instead of closing
 * the screen. A loading animation runs from each page start to its finish, using the loading views
 * and mContext inherited from BaseActivity. initView must run before initData, because initData
 * uses mWebView and mDetilTitle.
 */
package com.wx.elekta.activity.consult;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.activity.BaseActivity;
import com.wx.elekta.utils.LodingAnimationUtil;

/******************************************************
* <p>消息的详情</p>
******************************************************/
public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mBack;
	private TextView mTitle;
	private TextView mDetilTitle;
	private String mInfoTitle;
	private String mInfoTime;
	private String mInfoContent;
	private WebView mWebView;
	private String mUrl = Constant.M_SEVER_URL + "info/getDetail.do";
	private RelativeLayout mMessageRl;
	/** 正在显示点开的链接，返回键先回到资讯内容 */
	private boolean mLinkShown;

	@Override
	public void initView() {
		setContentView(R.layout.activity_consult_detail);
		mWebView = (WebView) findViewById(R.id.webview);
		mBack = (RelativeLayout) findViewById(R.id.back_img);
		mMessageRl = (RelativeLayout) findViewById(R.id.message_rl);
		// Hidden here; its click listener is still set, but onClick has no case for it, so a tap
		// does nothing.
		mMessageRl.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.head_title);
		mTitle.setText(mContext.getString(R.string.ek_condult_detail));
		mDetilTitle = (TextView) findViewById(R.id.head_title_tv);
		mDetilTitle.setVisibility(View.VISIBLE);
		mLodingImg = (ImageView) findViewById(R.id.progress_bar);
		mLodingDecTv = (TextView) findViewById(R.id.progress_dec_tv);
		mLodingLL = (LinearLayout) findViewById(R.id.progress_ll);
		mBack.setOnClickListener(this);
		mMessageRl.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mInfoTitle = getIntent().getStringExtra("infoTitle");
		mInfoTime = getIntent().getStringExtra("infoTime");
		mInfoContent = getIntent().getStringExtra("infoContent");
		mDetilTitle.setText(mInfoTitle);
		// Some settings are set twice. The later call holds, so wide viewport ends up false and
		// zoom stays on.
		WebSettings ws = mWebView.getSettings();
		//文本编码
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setSupportZoom(true);
		//设置网页的缩放倍数.
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		//设置支持页面是否支持聚焦
		ws.setNeedInitialFocus(true);
		ws.setLoadsImagesAutomatically(true);
		//支持插件
		ws.setPluginState(WebSettings.PluginState.ON);
		// The effective value is false, since this call comes after the earlier true.
		ws.setUseWideViewPort(false);
		ws.setSupportZoom(true);
		//设置图片大小自适应
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.supportMultipleWindows();
		// Renders the HTML string directly rather than fetching a page. onKeyDown repeats this
		// same call to restore the content.
		mWebView.loadDataWithBaseURL(null, mInfoContent, "text/html", "UTF-8", null);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Records that a link is showing so the back key returns to the news content, and
				// loads the URL in this WebView.
				mLinkShown = true;
				mWebView.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				//开启动画
				mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg, mLodingDecTv, R.string.ek_request_login, mContext);
				mAnimationUtil.startAnimation();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//关闭动画
				mAnimationUtil.clearAnimation();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only back_img has an action here. Other clicks reach default and are ignored.
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重新载入内容也会记入历史，所以只在显示链接时留在网页里
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mLinkShown && mWebView.canGoBack()) {
			// Example: the user taps a link, which sets the flag. The first back clears the flag,
			// goes back and reloads the content, then consumes the key. A second back finds the
			// flag false and goes to super, which handles the key as usual.
			mLinkShown = false;
			mWebView.goBack();
			mWebView.loadDataWithBaseURL(null, mInfoContent, "text/html", "UTF-8", null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
