/*
 * Shows two switchable tabs in the one container R.id.remind_fr, with a WaringFragment and a
 * YuYueFragment as their content. initData reads schedule strings and a serialized entity from the
 * launching Intent, passes the strings to a new WaringFragment and places it in the container.
 * onClick builds one transaction per tap: it hides every fragment created so far, restyles the two
 * tab labels and the header, then either adds the chosen fragment on its first use or shows it,
 * and commits. The back control finishes the activity.
 */
package com.wx.elekta.activity;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.bean.date.HomeDateForDay;
import com.wx.elekta.fragment.date.WaringFragment;
import com.wx.elekta.fragment.date.YuYueFragment;

/**
 * 计划还有预约提醒
 */
public class WarningActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mBack;
	private TextView mToDoTv;
	private TextView mHasTv;
	private String mScheduleTreatPart;
	private String mScheduleTreatType;
	/**
	 * Filled from the "scheduleId" extra and passed to WaringFragment unchanged.
	 */
	private String mAttentionHospId;
	private String mScheduleType;
	private RelativeLayout mHeadRl;
	private TextView mHeadTv;
	private TextView mUser_core;
	private RelativeLayout mUser_coreRl;
	private Context mContext;
	/**
	 * Created in initData and kept, so onClick normally takes the show branch and re-applies the
	 * setters.
	 */
	private WaringFragment mWaringFragment;
	private YuYueFragment mYuYueFragment;
	/**
	 * Read from the "entity" extra and used only by YuYueFragment's constructor.
	 */
	private HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity entity;

	@Override
	public void initView() {
		setContentView(R.layout.actitity_remind);
		mContext = WarningActivity.this;
		mHeadTv = (TextView) findViewById(R.id.doctorFragment_tv);
		mToDoTv = (TextView) findViewById(R.id.doctorFragment_todotv);
		mHasTv = (TextView) findViewById(R.id.doctorFragment_hastv);
		mUser_core = (TextView) findViewById(R.id.user_core_tv);
		mUser_coreRl = (RelativeLayout) findViewById(R.id.user_core);
		// The user_core row is hidden and never shown again here.
		mUser_coreRl.setVisibility(View.GONE);
		mHasTv.setText(getString(R.string.ek_yuyue));
		mHeadTv.setText(getString(R.string.ek_tree));
		mToDoTv.setText(getString(R.string.ek_waring));
		mHeadRl = (RelativeLayout) findViewById(R.id.doctorFragment_head_rl);
		mBack = (RelativeLayout) findViewById(R.id.ek_head_lef_img);
		mBack.setVisibility(View.VISIBLE);
		mToDoTv.setOnClickListener(this);
		mHasTv.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Missing extras come back as null and are forwarded to the fragment as null.
		mScheduleTreatPart = getIntent().getStringExtra("scheduleTreatPart");
		mScheduleTreatType = getIntent().getStringExtra("scheduleTreatType");
		mAttentionHospId = getIntent().getStringExtra("scheduleId");
		mScheduleType = getIntent().getStringExtra("scheduleType");
		entity = (HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity) getIntent().getSerializableExtra("entity");
		mWaringFragment = new WaringFragment();
		mWaringFragment.setmScheduleTreatType(mScheduleTreatType);
		mWaringFragment.setmAttentionHospId(mAttentionHospId);
		mWaringFragment.setmScheduleTreatPart(mScheduleTreatPart);
		mWaringFragment.setmScheduleType(mScheduleType);
		// replace leaves only this fragment in the container at start, and this same instance is
		// the one hideFragments later hides.
		mBaseFragmentManager.beginTransaction().replace(R.id.remind_fr, mWaringFragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Both fragments are hidden before the chosen one is shown, so one fragment is visible
		// after commit. For the back control the hides are queued but never committed, so the
		// screen does not change before finish.
		FragmentTransaction ft = mBaseFragmentManager.beginTransaction();
		hideFragments(ft);
		switch (v.getId()) {
		case R.id.doctorFragment_todotv:
			// The clicked tab gets a white background with the ek00aef0 text colour, the other tab
			// gets di_blue with white text, and the header background is swapped to match.
			mHasTv.setBackgroundResource(R.mipmap.di_blue);
			mHasTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
			mToDoTv.setBackgroundResource(R.color.wihte);
			mToDoTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
			mHeadRl.setBackgroundResource(R.mipmap.di_blue2x);
			if (mWaringFragment == null) {
				mWaringFragment = new WaringFragment();
				ft.add(R.id.remind_fr, mWaringFragment);
			} else {
				ft.show(mWaringFragment);
			}
			// These setters run on both branches, so the fields are pushed to the fragment again
			// each time its tab is picked.
			mWaringFragment.setmScheduleTreatType(mScheduleTreatType);
			mWaringFragment.setmAttentionHospId(mAttentionHospId);
			mWaringFragment.setmScheduleTreatPart(mScheduleTreatPart);
			mWaringFragment.setmScheduleType(mScheduleType);
			ft.commit();
			break;

		case R.id.doctorFragment_hastv:
			mToDoTv.setBackgroundResource(R.mipmap.di_blue);
			mToDoTv.setTextColor(mContext.getResources().getColor(R.color.wihte));
			mHasTv.setBackgroundResource(R.color.wihte);
			mHasTv.setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
			mHeadRl.setBackgroundResource(R.mipmap.di_blue_012x);
			if (mYuYueFragment == null) {
				// Built on the first tap only and kept, so the entity is passed once; later taps
				// only show it.
				mYuYueFragment = new YuYueFragment(entity);
				ft.add(R.id.remind_fr, mYuYueFragment);
			} else {
				ft.show(mYuYueFragment);
			}
			ft.commit();
			break;

		case R.id.ek_head_lef_img:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Skips any fragment that has not been created yet, so the first tap, made before
	 * YuYueFragment exists, does not fail.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (mWaringFragment != null) {
			ft.hide(mWaringFragment);
		}
		if (mYuYueFragment != null) {
			ft.hide(mYuYueFragment);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the fields' references to the views once the activity is destroyed.
		super.onDestroy();
		if (mToDoTv != null) {
			mToDoTv = null;
		}
		if (mHasTv != null) {
			mHasTv = null;
		}
		if (mHeadRl != null) {
			mHeadRl = null;
		}
		if (mBack != null) {
			mBack = null;
		}
		if (mHeadTv != null) {
			mHeadTv = null;
		}
	}

}
