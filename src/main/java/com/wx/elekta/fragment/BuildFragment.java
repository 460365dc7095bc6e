/*
 * Holds the two floor-plan pages in a list and exposes them by position through an inner
 * FragmentPagerAdapter. initData fills mFragments, so the adapter can only serve pages once
 * initData has run.
 */
package com.wx.elekta.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.elekta.fragment.build.BuildOneFloorFragment;
import com.wx.elekta.fragment.build.BuildTwoFloorFragment;

import java.util.ArrayList;
import java.util.List;

public class BuildFragment  extends BaseFragment implements View.OnClickListener{

    private TextView mTitle;
    private ImageView mLeft;
    private ImageView mRight;
    private View mView;
    /**
     * Page titles, one for each entry in mFragments and in the same order.
     */
    private String[] mTitles = {"负一层平面图","一层平面图"};
    private List<BaseFragment> mFragments;
    private int mCurrentPotions;

    @Override
    public void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new BuildOneFloorFragment());
        mFragments.add(new BuildTwoFloorFragment());
    }

    @Override
    public View initView(LayoutInflater inflater) {
        return mView;
    }



    @Override
    public void onClick(View view) {

    }

    public class BuildingPagerAdapter extends FragmentPagerAdapter {

        public BuildingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes mFragments directly, so valid positions run from 0 to getCount()
            // minus one, here 0 or 1.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
