/*
 * Full-screen loading popup built from ek_roate_loding_pop, whose progress_bar image spins with
 * the rotate_loading animation. showPop toggles visibility and attaches a freshly loaded animation
 * on each call. dismissPop hides the popup and also stops the spin.
 */
package com.wx.elekta.popwindows;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.wx.elekta.R;

public class ProessPopwindows extends PopupWindow {
    private View mContentView;
    private Context mContext;
    private Animation mAnimation;
    private ImageView mImg;

    public ProessPopwindows(Context context) {
        this.mContext = context;
        initView();

    }

    private void initView() {
        //加载资源
        mContentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ek_roate_loding_pop, null);
        // Kept as a field so the animation can be attached in showPop and cleared in dismissPop.
        mImg = (ImageView) mContentView.findViewById(R.id.progress_bar);
        // 设置弹出窗体的宽和View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(mContentView);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体外部可点击、可获取焦点
        this.setOutsideTouchable(true);
        // Focusable, so the popup takes key events such as back while it is shown.
        this.setFocusable(true);
    }
    /**
     * 显示pop
     */
    public void showPop() {
        if (!this.isShowing()) {
            this.showAtLocation(mContentView,
                    Gravity.CENTER, 0, 0);

        } else {
            this.dismiss();
        }
        //旋转动画
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_loading);
        mImg.setAnimation(mAnimation);
    }

    /**
     * 消失pop
     */
    public void dismissPop(){
        this.dismiss();
        // Clearing the animation after dismissing stops the rotation on the now hidden image.
        mImg.clearAnimation();
    }

}
