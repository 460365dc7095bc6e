/*
 * Lists every MediaStore image as a content URI, newest first, in a square grid. Taps toggle a
 * selection capped by how many images LocalImageHelper already holds. Confirming replaces
 * LocalImageHelper's checked list with the picks, sets its result flag and ends with RESULT_OK;
 * back ends without touching the helper.
 */
package com.wx.elekta.activity.photos;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wx.elekta.R;
import com.wx.elekta.activity.BaseActivity;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.utils.T;
import com.wx.elekta.utils.local.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：网格列出 MediaStore 中的图片（content URI），最多选 3 - 已添加数 张。
 * 确定时把选中的图片放入 LocalImageHelper.getCheckedItems()，setResultOk(true)，以 RESULT_OK 结束。
 */
public class SelectPhotosActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 一次问题说明最多的图片数 */
	private static final int M_MAX_COUNT = 3;

	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mOkTv;
	private GridView mGridView;
	private PhotosAdapter mAdapter;
	/** 相册中全部图片的 content URI，按添加时间倒序 */
	private List<String> mPhotos = new ArrayList<String>();
	/** 已勾选的 content URI，按勾选顺序 */
	private List<String> mChecked = new ArrayList<String>();
	/** 本次还可选的张数 */
	private int mMaxSelect;

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_photos);
		mBackTv = (TextView) findViewById(R.id.select_photos_back);
		mTitleTv = (TextView) findViewById(R.id.select_photos_title);
		mOkTv = (TextView) findViewById(R.id.select_photos_ok);
		mGridView = (GridView) findViewById(R.id.select_photos_gv);
		mBackTv.setOnClickListener(this);
		mOkTv.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// Cap is 3 minus the images already attached, e.g. 1 attached gives 2; clamped to 0 so a
		// helper holding more than 3 still yields a non-negative cap.
		mMaxSelect = M_MAX_COUNT - LocalImageHelper.getInstance().getCurrentSize();
		if (mMaxSelect < 0) {
			mMaxSelect = 0;
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			while (cursor.moveToNext()) {
				Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						cursor.getLong(idIndex));
				mPhotos.add(uri.toString());
			}
			cursor.close();
		}
		mAdapter = new PhotosAdapter(mPhotos);
		mGridView.setAdapter(mAdapter);
		updateTitle();
	}

	/** 标题显示已选/可选张数 */
	private void updateTitle() {
		// photos_title receives the selected count and the cap, e.g. 1 and 2.
		mTitleTv.setText(getString(R.string.photos_title, mChecked.size(), mMaxSelect));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String uri = mPhotos.get(position);
		// Unchecking is always allowed, even at the cap; matching is by URI string.
		if (mChecked.contains(uri)) {
			mChecked.remove(uri);
		} else {
			// With cap 2 and two already checked, a third tap only calls T.show with photos_max
			// and changes nothing; with cap 0 every new tap ends here.
			if (mChecked.size() >= mMaxSelect) {
				T.show(mContext, getString(R.string.photos_max, mMaxSelect));
				return;
			}
			mChecked.add(uri);
		}
		// The grid rebinds so each checkbox is read again from mChecked.
		mAdapter.notifyDataSetChanged();
		updateTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photos_back:
			finish();
			break;
		case R.id.select_photos_ok:
			// Clearing first makes the helper hold only this pick, in tap order; the same URI
			// serves as thumbnail and original.
			List<LocalImageHelper.LocalFile> items = LocalImageHelper.getInstance().getCheckedItems();
			items.clear();
			for (String uri : mChecked) {
				LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
				file.setThumbnailUri(uri);
				file.setOriginalUri(uri);
				items.add(file);
			}
			LocalImageHelper.getInstance().setResultOk(true);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 相册网格：正方形缩略图加勾选框
	 */
	private class PhotosAdapter extends MyBaseAdapter<String> {
		/** 3 列，每格边长为屏宽的三分之一 */
		private int mSize = getResources().getDisplayMetrics().widthPixels / 3;

		PhotosAdapter(List<String> datas) {
			super(SelectPhotosActivity.this, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.select_photos_item, null);
				// Grid children need AbsListView.LayoutParams; setting both sides to mSize makes
				// the cells square.
				convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
				holder = new Holder();
				holder.mImg = (ImageView) convertView.findViewById(R.id.select_photos_item_img);
				holder.mCheck = (CheckBox) convertView.findViewById(R.id.select_photos_item_cb);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String uri = mAdapterDatas.get(position);
			// Glide loads from the content URI each time a cell is bound, so a recycled cell shows
			// its new image.
			Glide.with(SelectPhotosActivity.this).load(Uri.parse(uri)).into(holder.mImg);
			// Checked state comes from mChecked on every bind rather than from the recycled view,
			// so it cannot carry over to another photo.
			holder.mCheck.setChecked(mChecked.contains(uri));
			return convertView;
		}
	}

	/**
	 * Caches the cell's image and checkbox so recycled cells skip findViewById.
	 */
	class Holder {
		ImageView mImg;
		CheckBox mCheck;
	}
}
