/*
 * Fragment whose initData does nothing and whose initView returns the mView field as it stands,
 * without inflating any layout.
 */
package com.wx.elekta.fragment.build;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.wx.elekta.fragment.BaseFragment;

/**
 * 主页，建档，一层
 * */
public class BuildOneFloorFragment extends BaseFragment{

	private  ImageView mImg;
	private  View mView;

	@Override
	public void initData() {
	}
	@Override
	public View initView( LayoutInflater inflater) {
		return mView;
	}

}
