/*
 * Initializes xUtils when the process starts and records the screen size in pixels. Static fields
 * hold process-wide state that screens share, such as the three tab red-dot views that
 * MainActivity hands over through setTabDots and other code reads back through the getters.
 */
package com.wx.elekta;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.xutils.x;

public class EApplication extends Application {
    // 屏幕宽高（像素）
    public static int mScrrenW;
    public static int mScrrenH;
    // 推送消息的类型
    private static String mType;
    // 医生页当前的子页："1" 待答，"2" 已答
    private static String mDoctorType;
    // 提醒页当前的子页："1" 消息，"2" 康复树
    private static String mRemindType;
    private static WebView mWebView;
    // MainActivity 底部标签上的红点
    private static View mDocotorTv;
    private static View mConsultTv;
    private static View mRemindTv;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any x.http(), x.getDb() or x.app() call, such as those in Xutil and
        // XutilsDb, because xUtils keeps this Application from here.
        x.Ext.init(this);
        // Measured once here, so the width and height reflect the orientation at startup and are
        // not refreshed by this class.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScrrenW = metrics.widthPixels;
        mScrrenH = metrics.heightPixels;
    }

    public static String getType() {
        return mType;
    }

    public static void setmDoctorType(String doctorType) {
        mDoctorType = doctorType;
    }

    public static void setmRemindType(String remindType) {
        mRemindType = remindType;
    }

    public static void setmWebView(WebView webView) {
        mWebView = webView;
    }

    public static View getmDocotorTv() {
        return mDocotorTv;
    }

    public static View getmConsultTv() {
        return mConsultTv;
    }

    public static View getmRemindTv() {
        return mRemindTv;
    }

    /**
     * MainActivity.initView calls this with its dot views; until then the three getters return
     * null.
     */
    public static void setTabDots(View docotorTv, View consultTv, View remindTv) {
        mDocotorTv = docotorTv;
        mConsultTv = consultTv;
        mRemindTv = remindTv;
    }
}
