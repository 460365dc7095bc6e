/*
 * Records the microphone to an AAC file in an MPEG-4 container under the voice folder, one
 * recording at a time: start does nothing while a recorder exists, and stop releases it so that
 * start can run again.
 */
package com.wx.elekta.utils.local;

import android.media.MediaRecorder;

import com.wx.elekta.utils.L;


import java.io.File;

/**
 * 录音工具类：start(文件名) 用 MediaRecorder 录到 getmFilPAth() 目录下，stop() 结束。
 */
public class SoundMeter {

	private MediaRecorder mRecorder;
	/** 录音文件所在目录，不以 "/" 结尾，调用方自行拼接 "/" + 文件名 */
	private String mFilPAth;

	public SoundMeter() {
		mFilPAth = LocalImageHelper.appFolder("voice").getAbsolutePath();
	}

	public String getmFilPAth() {
		return mFilPAth;
	}

	public void start(String fileName) {
		if (mRecorder != null) {
			return;
		}
		new File(mFilPAth).mkdirs();
		mRecorder = new MediaRecorder();
		try {
			// The setters follow MediaRecorder's required order: source, format, encoder, file,
			// then prepare and start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mFilPAth + "/" + fileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// 麦克风不可用或无权限：放弃本次录音，调用方打开文件失败时提示“录音失败”
			L.e("SoundMeter", "start " + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时 stop 会抛出异常
			L.e("SoundMeter", "stop " + e);
		}
		// release runs even when stop failed, so the recorder is freed and the next start is not
		// blocked.
		mRecorder.release();
		mRecorder = null;
	}
}
