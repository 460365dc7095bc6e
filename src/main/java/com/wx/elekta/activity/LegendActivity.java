/*
 * Shows an HTML snippet passed in as the "userQuestionExampleContent" extra in a WebView under a
 * fixed title. It reuses the activity_map layout with the message row hidden. Links tapped inside
 * the page open in the same WebView, and a loading animation runs from each page start to its
 * finish. The back image finishes the activity.
 */
package com.wx.elekta.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.utils.LodingAnimationUtil;

public class LegendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mHeadtItle;
    private WebView mWebView;
    private String mUserQuestionExampleContent;
    private RelativeLayout mMessageRl;
    @Override
    public void initView() {

        setContentView(R.layout.activity_map);
        mMessageRl = (RelativeLayout) findViewById(R.id.message_rl);
        // The shared layout's message row is hidden because it has no use here.
        mMessageRl.setVisibility(View.GONE);
        mBack = (ImageView)findViewById(R.id.back_img);
        mHeadtItle = (TextView)findViewById(R.id.head_title);
        mHeadtItle.setText("医科树");
        mWebView = (WebView)findViewById(R.id.webview);
        //用于进度条
        mLodingImg = (ImageView) findViewById(R.id.progress_bar);
        mLodingDecTv = (TextView) findViewById(R.id.progress_dec_tv);
        mLodingLL = (LinearLayout) findViewById(R.id.progress_ll);

        mBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mUserQuestionExampleContent = getIntent().getStringExtra("userQuestionExampleContent");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setJavaScriptEnabled(true);//支持JS
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持新窗口
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setPluginState(WebSettings.PluginState.ON);//插件生效
        // This later call wins over the earlier setUseWideViewPort(true), so the wide viewport
        // ends up off.
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();//多窗口
        // A null base URL makes relative URLs inside the snippet resolve against about:blank.
        mWebView.loadDataWithBaseURL(null, mUserQuestionExampleContent, "text/html", "UTF-8", null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                mWebView.loadUrl(url); //强制在本webview页面加载网址Url
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new animator is made on every page start, and onPageFinished clears the most
                // recent one.
                mAnimationUtil = new LodingAnimationUtil(mLodingLL, mLodingImg,
                        mLodingDecTv, R.string.ek_request_login,
                        mContext);
                mAnimationUtil.startAnimation();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mAnimationUtil.clearAnimation();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }
}
