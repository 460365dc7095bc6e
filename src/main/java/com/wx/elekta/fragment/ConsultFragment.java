/*
 * Shows a consult screen whose header has two tabs, each of which swaps a different child fragment
 * into the consult_fr container. initView inflates the header, wires the clicks and posts a
 * delayed message; initData, which runs afterwards, places ConsultChildFragment. When the message
 * fires, the handler checks the application-wide type and, for "5", restyles the tabs and swaps in
 * ForumFragment, so that type opens on the forum tab. Other header clicks toggle the tab styling
 * and content, or open the reminder and user-center screens.
 */
package com.wx.elekta.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.activity.RemindActivity;
import com.wx.elekta.activity.UserCoreActivity;
import com.wx.elekta.fragment.consult.ConsultChildFragment;
import com.wx.elekta.fragment.consult.ForumFragment;
import com.wx.elekta.utils.L;

public class ConsultFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private TextView mToDoTv;
    private TextView mHasTv;
    private RelativeLayout mHeadRl;
    private TextView mtitle;
    private RelativeLayout mBack;
    private FrameLayout mHeadFL;
    private TextView user_core;
    private RelativeLayout user_coreRl;
    /**
     * Created with the no-argument Handler constructor while the fragment is constructed, so
     * messages are delivered on that thread's looper; only the what value 1 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    L.e("title","EApplication ="+EApplication.getType());
                    // Applies the same styling and content as tapping mHasTv; any other type
                    // leaves the initial ConsultChildFragment in place.
                    if("5".equals(EApplication.getType())){
                        mToDoTv.setBackgroundResource(R.mipmap.di_blue);
                        mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                        mHasTv.setBackgroundResource(R.color.wihte);
                        mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                        mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
                        mBaseFragmentManager.beginTransaction().replace(R.id.consult_fr, new ForumFragment()).commit();
                    }
                    break;
            }
        }
    };
    private ConsultFragment mConsultFragment;

    @Override
    public void initData() {
        // Uses the manager captured in BaseFragment.onCreate, and replace removes whatever that
        // manager currently holds in consult_fr.
        mBaseFragmentManager.beginTransaction().replace(R.id.consult_fr, new ConsultChildFragment()).commit();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated with a null parent, so layout parameters declared on the layout's root element
        // are not applied.
        mView = inflater.inflate(R.layout.consultfr_layout, null);
        user_core = (TextView) mView.findViewById(R.id.user_core_tv);
        user_coreRl = (RelativeLayout) mView.findViewById(R.id.user_core);
        user_coreRl.setVisibility(View.VISIBLE);
        user_coreRl.setOnClickListener(this);
        mToDoTv = (TextView) mView.findViewById(R.id.doctorFragment_todotv);
        mHasTv = (TextView) mView.findViewById(R.id.doctorFragment_hastv);
        mHeadRl = (RelativeLayout) mView.findViewById(R.id.doctorFragment_head_rl);
        mtitle = (TextView) mView.findViewById(R.id.doctorFragment_tv);
        mBack = (RelativeLayout) mView.findViewById(R.id.ek_head_lef_img);
        mHeadFL = (FrameLayout) mView.findViewById(R.id.message_fr);
        mtitle.setText(R.string.ek_tree);
        mToDoTv.setText(R.string.ek_condult);
        mHasTv.setText(R.string.ek_condult_BBS);
        mToDoTv.setOnClickListener(this);
        mHasTv.setOnClickListener(this);
        mHeadFL.setOnClickListener(this);

        // The 500 ms delay lets initData, run from onActivityCreated, commit the default child
        // first, so the forum swap in the handler replaces it rather than being overwritten by it.
        handler.sendEmptyMessageDelayed(1, 500);


        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The tapped tab gets a white background with the accent text colour, the other tab
            // gets the blue background with white text, and the header background switches to
            // match. A new child instance is created on every tap.
            case R.id.doctorFragment_todotv:
                mHasTv.setBackgroundResource(R.mipmap.di_blue);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mToDoTv.setBackgroundResource(R.color.wihte);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue2x);
                mBaseFragmentManager.beginTransaction().replace(R.id.consult_fr, new ConsultChildFragment()).commit();
                break;
            case R.id.doctorFragment_hastv:
                mToDoTv.setBackgroundResource(R.mipmap.di_blue);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mHasTv.setBackgroundResource(R.color.wihte);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
                mBaseFragmentManager.beginTransaction().replace(R.id.consult_fr, new ForumFragment()).commit();
                break;
            case R.id.message_fr:

                Intent intent = new Intent(mContext, RemindActivity.class);
                startActivity(intent);
                break;
            case R.id.user_core:
                Intent intent1 = new Intent(getActivity(), UserCoreActivity.class);
                getActivity().startActivity(intent1);
                break;


        }
    }
}
