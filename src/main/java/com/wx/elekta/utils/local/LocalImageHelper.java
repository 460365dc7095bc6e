/*
 * Holds the picture-picking state in one process-wide instance: the count of pictures already
 * added, the last camera file path, a result flag and the checked gallery items. Nothing here
 * resets this state, so each value persists between uses until a caller changes it. The checked
 * list is final and handed out directly.
 */
package com.wx.elekta.utils.local;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片的选择状态：相册选中的图片、拍照的文件路径、已添加的图片数量。
 * 单例，在 AnswerAddActivity 与 SelectPhotosActivity 之间传递结果。
 */
public class LocalImageHelper {

	private static LocalImageHelper mInstance;

	/** 已经添加的图片数，相册最多可再选 3 - mCurrentSize 张 */
	private int mCurrentSize;
	private String mCameraImgPath;
	private boolean mResultOk;
	/** 相册确定时填入，调用方用完后 clear */
	private final List<LocalFile> mCheckedItems = new ArrayList<LocalFile>();

	private LocalImageHelper() {
	}

	/**
	 * synchronized so that two threads calling at the same moment still create only one instance.
	 */
	public static synchronized LocalImageHelper getInstance() {
		if (mInstance == null) {
			mInstance = new LocalImageHelper();
		}
		return mInstance;
	}

	public int getCurrentSize() {
		return mCurrentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.mCurrentSize = currentSize;
	}

	/**
	 * 生成一个新的拍照文件路径（应用外部文件目录下 camera/时间戳.jpg），记下并返回。
	 * 相机通过 EXTRA_OUTPUT 直接写入该文件。
	 */
	public String setCameraImgPath() {
		File folder = appFolder("camera");
		// The folder is created if needed; the jpg file itself is not created here.
		folder.mkdirs();
		// Each call replaces the remembered path with a new file named by the current time in
		// milliseconds.
		mCameraImgPath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		return mCameraImgPath;
	}

	/**
	 * 应用外部文件目录（没有时用内部文件目录）下的子目录
	 */
	static File appFolder(String name) {
		// x.app() is the xUtils application context; getExternalFilesDir returns null when shared
		// storage is unavailable, which is why internal storage is used as the fallback.
		File dir = x.app().getExternalFilesDir(null);
		if (dir == null) {
			dir = x.app().getFilesDir();
		}
		return new File(dir, name);
	}

	public String getCameraImgPath() {
		return mCameraImgPath;
	}

	public boolean isResultOk() {
		return mResultOk;
	}

	public void setResultOk(boolean resultOk) {
		this.mResultOk = resultOk;
	}

	public List<LocalFile> getCheckedItems() {
		// The live list is returned, not a copy, so callers fill it and clear it in place.
		return mCheckedItems;
	}

	/**
	 * 一张本地图片：缩略图和原图的 URI（字符串形式，相册为 content://，拍照为 file://）
	 */
	public static class LocalFile {
		private String mThumbnailUri;
		private String mOriginalUri;

		public String getThumbnailUri() {
			return mThumbnailUri;
		}

		public void setThumbnailUri(String thumbnailUri) {
			this.mThumbnailUri = thumbnailUri;
		}

		public String getOriginalUri() {
			return mOriginalUri;
		}

		public void setOriginalUri(String originalUri) {
			this.mOriginalUri = originalUri;
		}
	}
}
