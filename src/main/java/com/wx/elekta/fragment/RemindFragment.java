/*
 * Shows the reminder screen with a two-tab header that swaps MessageFragment or RecoveryFragment
 * into the remind_fr container. initView inflates the layout, sets the title and tab labels from
 * string resources and wires the clicks; initData then puts a MessageFragment in as the starting
 * content. A tab tap restyles both tabs and the header and commits a replace with a new child, and
 * the user-center button opens UserCoreActivity. onDestroyView drops the view references kept in
 * fields.
 */
package com.wx.elekta.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.activity.UserCoreActivity;
import com.wx.elekta.fragment.remind.MessageFragment;
import com.wx.elekta.fragment.remind.RecoveryFragment;

public class RemindFragment extends BaseFragment implements View.OnClickListener{
    private View mView;
    private TextView mToDoTv;
    private TextView mHasTv;
    private RelativeLayout mHeadRl;
    private RelativeLayout mBack;
    private MessageFragment mMessageFragment;
    private RecoveryFragment mRecoveryFragment;
    private TextView mTititTv;
    private TextView user_core;
    private RelativeLayout user_coreRl;

    @Override
    public void initData() {
        mMessageFragment = new MessageFragment();
        // Goes through the manager captured in BaseFragment.onCreate; replace removes whatever
        // child currently sits in remind_fr.
        mBaseFragmentManager.beginTransaction().replace(R.id.remind_fr,mMessageFragment).commit();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.actitity_remind,null);
        user_core = (TextView) mView.findViewById(R.id.user_core_tv);
        user_coreRl = (RelativeLayout) mView.findViewById(R.id.user_core);
        user_coreRl.setVisibility(View.VISIBLE);
        user_coreRl.setOnClickListener(this);
        mToDoTv = (TextView) mView.findViewById(R.id.doctorFragment_todotv);
        mHasTv  = (TextView) mView.findViewById(R.id.doctorFragment_hastv);
        mHeadRl = (RelativeLayout) mView.findViewById(R.id.doctorFragment_head_rl);
        mTititTv = (TextView) mView.findViewById(R.id.doctorFragment_tv);
        // The title uses the same string resource as the consult screen's title.
        mTititTv.setText(R.string.ek_tree);
        mToDoTv.setText(R.string.ek_remind_mesage);
        mHasTv.setText(R.string.ek_remind_Progress);

        mBack = (RelativeLayout) mView.findViewById(R.id.ek_head_lef_img);
        mToDoTv.setOnClickListener(this);
        mHasTv.setOnClickListener(this);
        mBack.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.doctorFragment_todotv:
                // The selected tab gets a white background with accent text, and the other tab
                // gets the blue background with white text. The header image switches to the
                // first-tab variant.
                mHasTv.setBackgroundResource(R.mipmap.di_blue);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mToDoTv.setBackgroundResource(R.color.wihte);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue2x);
                mBaseFragmentManager.beginTransaction().replace(R.id.remind_fr,new MessageFragment()).commit();
                break;
            case R.id.user_core:
                Intent intent1 = new Intent(getActivity(), UserCoreActivity.class);
                getActivity().startActivity(intent1);
                break;
            case  R.id.doctorFragment_hastv:
                // Mirrors the first tab's styling, with the header switched to the second-tab
                // image and RecoveryFragment as the content.
                mToDoTv.setBackgroundResource(R.mipmap.di_blue);
                mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
                mHasTv.setBackgroundResource(R.color.wihte);
                mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
                mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
                mBaseFragmentManager.beginTransaction().replace(R.id.remind_fr,new RecoveryFragment()).commit();
                break;

        }
    }

    /**
     * Hides each stored child that is not null within the caller's transaction; mRecoveryFragment
     * is never assigned in this class.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mRecoveryFragment != null) {
            transaction.hide(mRecoveryFragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed hierarchy be released while the fragment instance
        // lives on; initView reassigns them on the next onCreateView.
        if(mHasTv!=null){
            mHasTv = null;
        }
        if(mToDoTv!=null){
            mToDoTv = null;
        }
        if(mHeadRl!=null){
            mHeadRl = null;
        }
        if(mBack!=null){
            mBack = null;
        }
        if(mTititTv!=null){
            mTititTv = null;
        }
    }
}
