/*
 * A ListView whose header grows as the user drags down at the top and whose footer gains bottom
 * margin as the user drags up at the end; onTouchEvent tracks the finger and, on release past a
 * threshold, starts a refresh or a load. onRefresh and onLoadMore are guarded by mPullRefreshing
 * and mPullLoading, which only stopRefresh, stopLoadMore and, for loading, setPullLoadEnable(true)
 * clear, so the owner must call the stop methods when its data arrives. Header height and footer
 * margin live in the layout params of their content views and are clamped at zero.
 */
package com.wx.elekta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wx.elekta.R;

/******************************************************
 * <p/>下拉刷新、上拉（或点击底部）加载更多的ListView
 * <p/>头部和底部都用addHeaderView/addFooterView加入，所以头部占position 0
 ******************************************************/
public class XListView extends ListView {

	/** 下拉、上拉时手指移动距离与视图变化的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 头部内容高度（dp），下拉超过它松手即刷新 */
	private static final int HEADER_HEIGHT_DP = 60;
	/** 上拉超过这个距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	/**
	 * Header states; the footer only ever looks NORMAL or LOADING.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no touch is being tracked; it is set on DOWN and reset on UP or CANCEL.
	 */
	private float mLastY = -1;

	// 头部
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintTv;
	private TextView mHeaderTimeTv;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderHeight;
	/**
	 * The last header state shown, so setHeaderState can skip repeated text updates.
	 */
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from a release past the threshold until stopRefresh; it keeps the header open and
	 * blocks a second onRefresh.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private TextView mFooterHintTv;
	private ProgressBar mFooterProgressBar;
	private int mPullLoadMoreDelta;
	/**
	 * Off by default; while off, the footer takes no drag and startLoadMore does nothing.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The dp values become pixels: at density 2, 60 dp gives 120 px and 50 dp gives 100 px.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderHintTv = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTv = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Added with no data and not selectable, so taps on it are not list item clicks.
		addHeaderView(header, null, false);

		// 底部在setAdapter之前加入；内容默认隐藏，setPullLoadEnable(true)后才显示
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHintTv = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 打开或关闭加载更多：关闭时底部不占高度
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clearing the loading flag lets a new request through after re-enabling, even if the
			// last load was never stopped.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			// Tapping the footer is a second way to load more; startLoadMore ignores taps while a
			// load is running.
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束，底部恢复为“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 头部显示的上次刷新时间；空串时不显示这一行
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeTv.setText(time);
		// Null hides the line as well.
		mHeaderTimeTv.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 按下落在行内可点击的控件上时收不到DOWN，从第一个MOVE开始计算
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				// The delta since the previous MOVE is positive when the finger goes down; mLastY
				// moves on with every event so deltas do not add up twice.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header branch wins when both could apply, and it also takes upward moves
				// while the header is still open, which shrink it. Example: a 90 px downward move
				// adds 50 px of header (90 / 1.8).
				if (getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					// 在顶部下拉：头部跟着变高
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
						&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
					// 在底部上拉：底部下边距跟着变大
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default: // UP、CANCEL
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// A refresh starts only if the header was pulled taller than its content
					// height and none is running, for example 130 px against 120 px at density 2.
					if (getHeaderVisibleHeight() > mHeaderHeight && !mPullRefreshing) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					// The header always snaps on release: to its content height while refreshing,
					// otherwise shut.
					resetHeaderHeight();
				}
				// Any margin is removed on release; more than the threshold also asks for a load,
				// which startLoadMore still refuses if it is disabled or busy.
				if (getFooterBottomMargin() > 0) {
					if (getFooterBottomMargin() > mPullLoadMoreDelta) {
						startLoadMore();
					}
					setFooterBottomMargin(0);
				}
				break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working next
		// to the pull effect.
		return super.onTouchEvent(ev);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped at zero so that an upward drag cannot make the height negative.
		if (height < 0) {
			height = 0;
		}
		// The cast works only when the content's parent is a LinearLayout, the same as for the
		// footer margin below.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The float delta is cut to an int, so a 1 px finger move gives 0.55 and changes nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing, the header stays LOADING; otherwise it flips between READY and
			// NORMAL as it crosses its content height.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned on the header while the header grows.
		setSelection(0); // 保持在顶部
	}

	/**
	 * 松手或刷新结束后：正在刷新时停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		if (state == STATE_READY) {
			mHeaderHintTv.setText(R.string.xlistview_header_hint_ready);
			mHeaderProgressBar.setVisibility(View.GONE);
		} else if (state == STATE_LOADING) {
			mHeaderHintTv.setText(R.string.xlistview_header_hint_loading);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHeaderHintTv.setText(R.string.xlistview_header_hint_normal);
			mHeaderProgressBar.setVisibility(View.GONE);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
	}

	private void startLoadMore() {
		// Repeated taps or pulls call onLoadMore only once per load, until stopLoadMore or
		// setPullLoadEnable(true) clears the flag.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterState(int state) {
		// Any state other than LOADING shows the normal hint.
		if (state == STATE_LOADING) {
			mFooterHintTv.setText(R.string.xlistview_footer_hint_loading);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
			mFooterProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from touch or click handling on the list; the owner ends each one with
		 * stopRefresh or stopLoadMore.
		 */
		void onRefresh();

		void onLoadMore();
	}
}
