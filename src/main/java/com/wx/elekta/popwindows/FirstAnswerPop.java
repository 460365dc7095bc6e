/*
 * Full-screen popup that inflates popwindow_first_answer and toggles itself: showPop shows it
 * centred when hidden and dismisses it when shown. Every touch on the content view calls showPop,
 * so while the popup is open, a touch on it closes it.
 */
package com.wx.elekta.popwindows;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wx.elekta.R;
import com.wx.elekta.utils.L;

public class FirstAnswerPop extends PopupWindow {

    private View mContentView;
    private Context mContext;
    public FirstAnswerPop(Context context) {
        this.mContext=context;
        initView();
        L.e("tag","00000000000000000000000000000000");
    }

    private void initView( ) {
        mContentView= ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_first_answer, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mContentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showPop();
                // Returning false leaves the event unconsumed, so the content view's own touch
                // handling still runs.
                return false;
            }
        });

    }

    public void showPop(){
        if (!this.isShowing()) {
            // Anchored on its own content view and centred with no offset.
            this.showAtLocation(mContentView,
                    Gravity.CENTER, 0, 0);

        } else {
            this.dismiss();
        }
    }
}
