/*
 * Draws a grove of tree images whose count follows a healing-progress percentage fetched by POST
 * from message/healing.do. Drawing needs two inputs that arrive in either order. The first is a
 * position table that a background thread parses from the asset location.txt into mLocationBean.
 * The second is the progress string, which proRequest caches in SPUtils under mUrl and then draws.
 * After the table is parsed, the handler draws whatever progress is cached, so the result is the
 * same whichever input comes first. A "RemindFragment" broadcast with type "2" fetches again, and
 * onDestroy unregisters the receiver.
 */
package com.wx.elekta.fragment.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.activity.SubmitActivity;
import com.wx.elekta.bean.consult.LocationBean;
import com.wx.elekta.bean.consult.RecoverFragmentBean;
import com.wx.elekta.fragment.BaseFragment;
import com.wx.elekta.http.Xutil;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.T;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;

public class RecoveryFragment extends BaseFragment{
    private View mView;
    private RelativeLayout mRl;
    /**
     * Sent once the table is parsed; the handler does not check the value.
     */
    private final int M_UPDATA = 0;
    private int mScreenW;
    private LocationBean mLocationBean;
    private int mScreenH;
    /**
     * Also used as the preference key for the cached progress string.
     */
    private String mUrl = Constant.M_SEVER_URL + "message/healing.do";
    private RecoverFragmentBean mBean;


    /**
     * Forty tree drawables in drawing order. Tree i uses entry i here and entry i of the position
     * table, so 100% gives 40 trees, indexes 0 to 39.
     */
    int[] mTreeResIds = {R.mipmap.tree_01x, R.mipmap.tree_02x, R.mipmap.tree_03x, R.mipmap.tree_04x, R.mipmap.tree_05x
            , R.mipmap.tree_06x,
            R.mipmap.tree_07x, R.mipmap.tree_08x, R.mipmap.tree_09x, R.mipmap.tree_10x,
            R.mipmap.tree_11x, R.mipmap.tree_12x, R.mipmap.tree_13x, R.mipmap.tree_14x, R.mipmap.tree_15x
            , R.mipmap.tree_16x,
            R.mipmap.tree_17x, R.mipmap.tree_18x, R.mipmap.tree_19x, R.mipmap.tree_20x, R.mipmap.tree_21x
            , R.mipmap.tree_22x,
            R.mipmap.tree_23x, R.mipmap.tree_24x, R.mipmap.tree_25x, R.mipmap.tree_26x, R.mipmap.tree_27x
            , R.mipmap.tree_28x,
            R.mipmap.tree_29x, R.mipmap.tree_30x, R.mipmap.tree_31x, R.mipmap.tree_32x, R.mipmap.tree_33x
            , R.mipmap.tree_34x,
            R.mipmap.tree_35x, R.mipmap.tree_36x, R.mipmap.tree_37x, R.mipmap.tree_38x, R.mipmap.tree_39x
            , R.mipmap.tree_40x
    };

    @Override
    public void initData() {
        mScreenW = EApplication.mScrrenW;
        mScreenH = EApplication.mScrrenH;

        // The asset is read off the calling thread; on a read failure the exception is printed and
        // parsing still runs on the text read so far.
        new Thread(){
            String locationdata = "";
            InputStream in = null;
            @Override
            public void run() {
                super.run();
                try {
                    in = mContext.getAssets().open("location.txt");
                    locationdata = getBytes(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLocationBean = GsonUtils.json2Bean(locationdata,LocationBean.class);
                handler.sendEmptyMessage(M_UPDATA);
            }
        }.start();

        // This runs alongside the thread, so the response may come before the table; proResultData
        // then returns and the handler draws later from the cache.
        proRequest();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RemindFragment");
        mContext.registerReceiver(recoveryFragmentBrodCast,intentFilter);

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
            // An empty value means no progress has been cached yet, so nothing is drawn.
            String healhProgress = (String) SPUtils.get(mContext,mUrl,"");
            if(!"".equals(healhProgress)){
                proResultData(healhProgress);
            }
        }
    };

    /**
     * Reads the whole stream in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset.
     */
    public static String getBytes(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return new String(baos.toByteArray());
    }

    private void proRequest() {
        Map<String,String> map = new HashMap<String, String>();
        map.put("userId",mUserId);

        // Error, cancel and finish do nothing, so a failed request leaves the last drawing and the
        // cached value as they were.
        Xutil.PostTOJson(mUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mBean = GsonUtils.json2Bean(s, RecoverFragmentBean.class);
                L.e("tag",s);
                if(mBean != null){
                    if(mBean.code.equals("0000")){
                        if(mBean.data != null && mBean.data.healing != null){
                            // Cached before drawing so the handler can redraw it the next time the
                            // table finishes loading.
                            SPUtils.put(mContext,mUrl,mBean.data.healing.healingProgress);
                            proResultData(mBean.data.healing.healingProgress);
                        }

                    }else if(mBean.code.equals("9998")){
                        // Code "9998" opens SubmitActivity instead of drawing.
                        Intent intent = new Intent(mContext,SubmitActivity.class);
                        startActivity(intent);
                    }else{
                        T.show(mContext,mBean.text);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void proResultData(String healing) {
        // Nothing is drawn without the table (not parsed yet, or unreadable); once it is parsed the
        // handler draws the cached progress.
        if (mLocationBean == null) return;
        // A new drawing replaces the trees of the last one.
        mRl.removeAllViews();
        // For example, "45%" becomes "45", which gives 45 / 2.5 = 18 trees; "46%" gives 18.4,
        // which the cast cuts to 18.
        String percentText = healing.replace("%","");
        // one tree image per 2.5% of healing progress
        int treeCount = (int) (Double.valueOf(percentText) / 2.5);
        int displacement = 0;
        // Table values are for a 750-pixel-wide layout; on a 1080-pixel screen the scale is 1.44,
        // so a tree 100 wide is drawn 144 wide.
        float scale = (float) (mScreenW / 750.0);
        for (int i = 0;i<treeCount;i++){
            ImageView im = new ImageView(mContext);
            LocationBean.JsondataEntity jsondataEntity = mLocationBean.jsondata.get(i);
            int treeW = (int) (jsondataEntity.treeW * scale);
            int treeH = (int) (jsondataEntity.treeH * scale);
            int treeY = (int) (jsondataEntity.treeY * scale);
            int treeX = (int) (jsondataEntity.treeX * scale);
            // Worked out from the first tree only, so every tree moves by the same amount. The
            // first tree's bottom, treeY + displacement + treeH, lands at mScreenH minus 110dp.
            if(i == 0){
                displacement = mScreenH - treeH - treeY - DensityUtil.dip2px(110);
            }
            L.e("tag", "=========health健康指标========" + healing);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(treeW,treeH);
            im.setLayoutParams(layoutParams);
            im.setX(treeX);
            im.setY(treeY + displacement);

            im.setBackgroundResource(mTreeResIds[i]);

            // Only the second-to-last tree fades in; with 18 trees that is index 16, and with one
            // tree no index matches.
            if(i == (treeCount - 2) && i >= 0){
                Animation fadeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tree_alpha);
                im.startAnimation(fadeAnimation);
            }

            mRl.addView(im);
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.recoveryfg_layout,null);
        mRl = (RelativeLayout)mView.findViewById(R.id.recoverfg_rl);
        return mView;
    }


    /**
     * Reacts only when the "RemindFragmentType" extra is "2", and then fetches the progress again.
     */
    BroadcastReceiver recoveryFragmentBrodCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("RemindFragmentType").equals("2")) {
                proRequest();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(recoveryFragmentBrodCast != null){
            mContext.unregisterReceiver(recoveryFragmentBrodCast);
            recoveryFragmentBrodCast = null;
        }
    }

}
