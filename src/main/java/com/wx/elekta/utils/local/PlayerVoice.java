/*
 * Plays an audio file from a path and counts its remaining seconds down in a text view through a
 * Handler message loop, while the button is greyed out and disabled. On completion the loop stops,
 * the full length is shown again and the button is restored. Call setmTime and setmVoiceBtn before
 * start, because the listeners read that view, the button and the context.
 */
package com.wx.elekta.utils.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.wx.elekta.R;

import java.io.IOException;

public class PlayerVoice{
	private MediaPlayer mMediaPlayer;
	private final int M_UPDATE_TIME=0;
	private TextView mTime;
	/**
	 * Seconds left, decremented by the handler; the Too field keeps the starting value for the
	 * display on completion.
	 */
	private int mVoiceToalTime;
	private int  mVoiceToalTimeToo;
	private Button mVoiceBtn;
	private Context mContext;
	
	public TextView getmTime() {
		return mTime;
	}
	public void setmTime(TextView mTime) {
		this.mTime = mTime;
	}
	public void setmVoiceBtn(Button mVoiceBtn,Context context) {
		this.mVoiceBtn = mVoiceBtn;
		this.mContext=context;
	}
	public Button getmVoiceBtn() {
		return mVoiceBtn;
	}
	public void start(String path) {
		try {
			// The player of the previous playback is done (callers start only when none plays).
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			// prepare() blocks until the source is ready. On IOException the player is released
			// and no listeners are set.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Duration arrives in milliseconds and is truncated, so 4500 ms becomes 4.
				mVoiceToalTimeToo=mVoiceToalTime =mp.getDuration()/1000;
				getmTime().setText(mVoiceToalTime + "'");
				handler.sendEmptyMessageDelayed(M_UPDATE_TIME, 1000);
				getmVoiceBtn().setEnabled(false);
				getmVoiceBtn().setTextColor(mContext.getResources().getColor(R.color.ekbfbfbf));
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeMessages(M_UPDATE_TIME);
				mTime.setText(mVoiceToalTimeToo + "'");
				getmVoiceBtn().setEnabled(true);
				getmVoiceBtn().setTextColor(mContext.getResources().getColor(R.color.ek00aef0));
			}
		});
		
	}
	public boolean isPalying() {
     // Returns false while mMediaPlayer is null: before the first start and after a failed one.
     return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
	// 每秒将剩余播放时长减一并刷新显示
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case M_UPDATE_TIME:
				// The pre-decrement makes the first tick, one second in, show the total minus one;
				// each message reposts itself until onCompletion removes it.
				getmTime().setText(--mVoiceToalTime+"'");
				handler.sendEmptyMessageDelayed(M_UPDATE_TIME, 1000);
				break;
			}
		}
	};
}
