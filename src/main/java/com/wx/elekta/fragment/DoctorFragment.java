package com.wx.elekta.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.activity.DoctorDescriptionActivity;
import com.wx.elekta.activity.RemindActivity;
import com.wx.elekta.activity.UserCoreActivity;
import com.wx.elekta.fragment.doctor.HasFragment;
import com.wx.elekta.fragment.doctor.ToDoFragment;

public class DoctorFragment extends BaseFragment implements View.OnClickListener {


    private View mView;
    private TextView mToDoTv;
    private TextView mHasTv;
    private RelativeLayout mHeadRl;
    private RelativeLayout user_core;
    private ImageView mMessageImg;
    private FrameLayout mMessageFl;
    /**
     * Only mToDoFragment is assigned, in initData; the tab handlers create new instances instead
     * of reusing these fields.
     */
    private ToDoFragment mToDoFragment;
    private HasFragment mHasFragment;
    private ImageView mDoctorImg;

    @Override
    public void initData() {
        mToDoFragment = new ToDoFragment();
        mBaseFragmentManager.beginTransaction().replace(R.id.doctorFragment_content_fr, mToDoFragment).commit();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.doctorfg_layout, null);
        user_core = (RelativeLayout) mView.findViewById(R.id.user_core);
        user_core.setOnClickListener(this);
        user_core.setVisibility(View.VISIBLE);
        mToDoTv = (TextView) mView.findViewById(R.id.doctorFragment_todotv);
        mHasTv = (TextView) mView.findViewById(R.id.doctorFragment_hastv);
        mHeadRl = (RelativeLayout) mView.findViewById(R.id.doctorFragment_head_rl);
        mMessageImg = (ImageView) mView.findViewById(R.id.message_image);

        mMessageFl = (FrameLayout) mView.findViewById(R.id.message_fr);
        mDoctorImg = (ImageView) mView.findViewById(R.id.datefg_docotorimg);
        mDoctorImg.setVisibility(View.VISIBLE);
        mToDoTv.setOnClickListener(this);
        mHasTv.setOnClickListener(this);
        mMessageFl.setOnClickListener(this);
        mDoctorImg.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        // A transaction is started and passed to hideFragments on every click, while each case
        // below begins and commits its own separate transaction.
        FragmentTransaction transaction = mBaseFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (view.getId()) {
            case R.id.doctorFragment_todotv:
                // Type "1" goes with the first tab and "2" with the second. It is set before the
                // replace, so it is already stored when the new child is committed.
                EApplication.setmDoctorType("1");
                // The tapped tab takes the white background and accent text, while the other tab
                // takes the blue background and white text.
                mHasTv.setBackgroundResource(R.mipmap.di_blue);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mToDoTv.setBackgroundResource(R.color.wihte);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue2x);
                mBaseFragmentManager.beginTransaction().replace(R.id.doctorFragment_content_fr, new ToDoFragment()).commit();
                break;
            case R.id.user_core:
                Intent intent1 = new Intent(getActivity(), UserCoreActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.datefg_docotorimg:
                Intent intentDoctor = new Intent(mContext, DoctorDescriptionActivity.class);
                startActivity(intentDoctor);
                break;
            case R.id.doctorFragment_hastv:
                EApplication.setmDoctorType("2");
                mToDoTv.setBackgroundResource(R.mipmap.di_blue);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mHasTv.setBackgroundResource(R.color.wihte);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
                mBaseFragmentManager.beginTransaction().replace(R.id.doctorFragment_content_fr, new HasFragment()).commit();
                break;
            case R.id.message_fr:
                Intent intent = new Intent(mContext, RemindActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Adds a hide for each stored child that is not null; the hide only takes effect once the
     * given transaction is committed.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mToDoFragment != null) {
            transaction.hide(mToDoFragment);
        }
        if (mHasFragment != null) {
            transaction.hide(mHasFragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields point into the view hierarchy being destroyed; initView reassigns them the
        // next time onCreateView runs.
        if(mView!=null){
            mView = null;
        }
        if(mToDoTv!=null){
            mToDoTv = null;
        }
        if(mHasTv!=null){
            mHasTv = null;
        }
        if(mMessageImg!=null){
            mMessageImg = null;
        }
        if(mMessageFl!=null){
            mMessageFl = null;
        }
    }
}
