/*
 * Lets the user attach a supplementary explanation to one exam question: text, one voice recording
 * and pictures from the camera or the gallery. initData picks the source. With a userExamStatus
 * extra it shows server content taken from intent extras, and every input handler ignores input
 * because each checks that the status is null. Without it, the list is rebuilt from local tables
 * keyed by exam, question and user. Each input path puts the matching item back into mBeans,
 * persists it through ElektaCRUDDb and refreshes the shared AddAnswerAdapter. The data methods use
 * views and the date format, so initView must run before initData, and both before any handler.
 */
package com.wx.elekta.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.elekta.Constant;
import com.wx.elekta.R;
import com.wx.elekta.activity.photos.SelectPhotosActivity;
import com.wx.elekta.adapter.doctor.AddAnswerAdapter;
import com.wx.elekta.bean.doctor.AddAnswerBean;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.db.AddAnswerImgTab;
import com.wx.elekta.db.AddAnswerTextTab;
import com.wx.elekta.db.AddAnswerTime;
import com.wx.elekta.db.AddAnswerVoiceTab;
import com.wx.elekta.db.AddImgCount;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.L;
import com.wx.elekta.utils.T;
import com.wx.elekta.utils.ToastUtil;
import com.wx.elekta.utils.local.LocalImageHelper;
import com.wx.elekta.utils.local.SoundMeter;
import com.wx.elekta.utils.local.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 回答追加说明
 */
public class AnswerAddActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Input mode toggled by the voice icon: 1 shows the hold-to-record button and hides the text
	 * field, 2 does the reverse.
	 */
	private int mInputMode = 1;
	private RelativeLayout mPhoto, mCamera;
	private RelativeLayout mVoice;
	private ImageView mVoiceImg;
	private ListView mListView;
	private Button mVoiceBtn;
	private AddAnswerAdapter mAdapter;
	private List<AddAnswerBean> mBeans;
	private EditText mWordEdt;
	private SoundMeter mSoundMeter;// 录音工具类
	private RelativeLayout mLuYinAnimationRl;
	private TextView mLuYinDecTv;
	/**
	 * The current voice, picture and text items. Handlers take the existing item of their type out
	 * of mBeans, update it and add it back, so an item is changed rather than duplicated.
	 */
	private AddAnswerBean mVoicebean;
	private AddAnswerBean mImgBean;
	private AddAnswerBean mTextbean;
	/**
	 * Handler message codes. START_VOICE (2) begins recording 500 ms after the press,
	 * STOP_VOICE_too (3) stops, checks and saves, STOP_VOICE (1) hides the recording overlay, and
	 * 0 does nothing.
	 */
	private final int M_UpDate_Text = 0;
	private final int M_STOP_VOICE = 1;
	private final int M_STOP_VOICE_too = 3;
	private final int M_START_VOICE = 2;
	private String mQuestionId;
	private String mExamId;
	/**
	 * Only the file name given to SoundMeter.start, questionId + ".mp3". The full path kept in the
	 * voice bean is built in recordMthod from SoundMeter's folder.
	 */
	private String mVoicePath;
	/**
	 * Non-null switches the screen to server data and disables text, voice and picture input.
	 */
	private String mUserExamStatus;
	/**
	 * 已经出现的答题说明
	 */
	private String mUserQuestionAdditionalText;
	/**
	 * Server time strings for each section. They are converted with CommonUtil.getTime for list
	 * items and CommonUtil.getDate for the header.
	 */
	private String mUserQuestionAdditionalTextTime;
	private String mUserQuestionAdditionalVoiceUrl;
	private String mUserQuestionAdditionalVoiceTime;
	private String mUserQuestionAdditionalPicTime;
	private List<AnswerBean.DataEntity.QuestionListEntity.QuestionAdditionaPicsEntity> mQuestionAdditionaPics;

	/**
	 * "HH:mm" format created in proNetData or proLocaData and used to stamp newly added items. It
	 * stays null until initData has run.
	 */
	SimpleDateFormat df;
	private TextView mHeadTimeTv;
	private TextView mHeadTitleTv;
	private ImageView mBackImg;

	@Override
	public void initView() {

		setContentView(R.layout.activity_addanswer);
		// All intent extras may be absent. The null checks in initData and proNetData decide what
		// is shown.
		mQuestionId = getIntent().getStringExtra("questionId");
		mExamId = getIntent().getStringExtra("examId");
		mUserExamStatus = getIntent().getStringExtra("userExamStatus");
		mUserQuestionAdditionalText = getIntent()
				.getStringExtra("userQuestionAdditionalText");
		mUserQuestionAdditionalTextTime = getIntent().getStringExtra(
				"userQuestionAdditionalTextTime");
		mUserQuestionAdditionalVoiceUrl = getIntent().getStringExtra(
				"userQuestionAdditionalVoiceUrl");
		mUserQuestionAdditionalVoiceTime = getIntent().getStringExtra(
				"userQuestionAdditionalVoiceTime");
		mUserQuestionAdditionalPicTime = getIntent().getStringExtra(
				"userQuestionAdditionalPicTime");
		// Unchecked cast of a serializable extra. It is null when the extra is missing, and
		// proNetData checks for that.
		mQuestionAdditionaPics = (List<AnswerBean.DataEntity.QuestionListEntity.QuestionAdditionaPicsEntity>) getIntent()
				.getSerializableExtra("questionAdditionaPics");
		TextView totalTv = (TextView) findViewById(R.id.answer_first_totaltv);
		totalTv.setVisibility(View.GONE);
		mHeadTimeTv = (TextView) findViewById(R.id.answer_first_titletv);
		mHeadTimeTv.setBackgroundResource(R.drawable.shape_answer_time_bg);
		mHeadTitleTv = (TextView) findViewById(R.id.head_title);
		mHeadTitleTv.setText(getString(R.string.ek_doctor_dec));
		mVoice = (RelativeLayout) findViewById(R.id.addanswer_vocie);
		mVoiceImg = (ImageView) findViewById(R.id.addanswer_vocie_img);
		mPhoto = (RelativeLayout) findViewById(R.id.addanswer_photo);
		mCamera = (RelativeLayout) findViewById(R.id.addanswer_camera);
		mVoiceBtn = (Button) findViewById(R.id.addanswer_btn);
		mVoiceBtn.setVisibility(View.VISIBLE);
		mWordEdt = (EditText) findViewById(R.id.addanswer_edt);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		// One recorder helper is reused for every recording and stopped in onDestroy.
		mSoundMeter = new SoundMeter();
		mLuYinAnimationRl = (RelativeLayout) findViewById(R.id.addanswer_rl);
		mLuYinDecTv = (TextView) findViewById(R.id.progressBar_dec_tv);
		mBackImg.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mVoiceBtn.setOnTouchListener(this);
		// Fired by the editor action. The text is saved only for actionId 0 on key release, and
		// the event is then consumed by returning true. A soft keyboard action comes with no key
		// event and is left to the default handling.
		mListView = (ListView) findViewById(R.id.addanswer_lv);
		mWordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null) return false;
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					break;

				case KeyEvent.ACTION_UP:
					if (actionId == EditorInfo.IME_NULL) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mWordEdt.getWindowToken(), 0);
						// Looks for an existing text item. When found, it is taken out of mBeans
						// so it can be re-added at the end. Otherwise a new bean is made only if
						// mTextbean is still null, so a bean from an earlier save is reused.
						// Example: mBeans = [voice, img] with mTextbean null gives a new bean, and
						// after saving mBeans = [voice, img, text].
						if (mBeans.size() > 0) {
							for (int i = 0; i < mBeans.size(); i++) {
								if (mBeans.get(i).Type == AddAnswerAdapter.VALUE_TEXT) {
									mTextbean = mBeans.get(i);
									mBeans.remove(i);
									break;
								} else {
									if (mTextbean == null) {
										mTextbean = new AddAnswerBean();
									}
								}
							}
						} else {
							mTextbean = new AddAnswerBean();
						}
						mTextbean.userId = mUserId;
						mTextbean.Type = AddAnswerAdapter.VALUE_TEXT;
						// A fresh Text object replaces the bean's previous text rather than
						// editing it.
						mTextbean.mText = mTextbean.new Text();
						mTextbean.mText.text = mWordEdt.getText().toString().trim();
						L.e("tag", "mTextbean.mText.text" + mTextbean.mText.text);
						L.e("tag", "mWordEdt.getText().toString().trim()1"
								+ mWordEdt.getText().toString().trim());
						mTextbean.examId = mExamId;
						mTextbean.questionId = mQuestionId;
						mTextbean.crateTime = df.format(new Date());

						// Keeps one text row per exam, question and user: it updates the row when
						// present, otherwise it inserts one.
						AddAnswerTextTab textTab = ElektaCRUDDb.selector(AddAnswerTextTab.class,
								mExamId, mQuestionId, mUserId);
						if (textTab == null) {
							AddAnswerTextTab newTextTab = new AddAnswerTextTab();
							newTextTab.setUserId(mTextbean.userId);
							newTextTab.setCrateTime(mTextbean.crateTime);
							newTextTab.setMtype(mTextbean.Type);
							newTextTab.setExamId(mExamId);
							newTextTab.setQuestionId(mQuestionId);
							newTextTab.setTextMtext(mWordEdt.getText().toString().trim());
							L.e("tag", "mWordEdt.getText().toString().trim()2"
									+ mWordEdt.getText().toString().trim());
							ElektaCRUDDb.save(newTextTab);
						} else {
							textTab.setCrateTime(mTextbean.crateTime);
							textTab.setTextMtext(mWordEdt.getText().toString().trim());
							L.e("tag", "mWordEdt.getText().toString().trim()3"
									+ mWordEdt.getText().toString().trim());
							ElektaCRUDDb.update(textTab);
						}
						mBeans.add(mTextbean);
						mAdapter.notifyDataSetChanged();
						// Clears the field after saving, so the saved text is then visible only in
						// the list item.
						mWordEdt.setText("");
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// mBeans is created only here, and every handler that scans it relies on this.
		mBeans = new ArrayList<AddAnswerBean>();

		if (mUserExamStatus != null) {
			proNetData();
		} else {
			proLocaData();
		}
	}

	/**
	 * 处理网络数据
	 */
	private void proNetData() {
		// Ends up holding the time of the last present section in the order voice, text, pictures.
		// Example: voice and text present with no pictures gives the text time in the header, and
		// a null value falls back to the current date.
		String time = null;
		df = new SimpleDateFormat("HH:mm");
		if (mUserQuestionAdditionalVoiceUrl != null) {
			mVoicebean = new AddAnswerBean();
			mVoicebean.mVoice = mVoicebean.new Voice();
			mVoicebean.Type = AddAnswerAdapter.VALUE_VOICE;
			mVoicebean.mVoice.voicePath = mUserQuestionAdditionalVoiceUrl;
			// MediaPlayer.create returns a prepared player for the server file or null. The player
			// is used only to read the duration and is then released.
			MediaPlayer mp = MediaPlayer.create(mContext,
					Uri.parse(Constant.M_SEVER_URL + mUserQuestionAdditionalVoiceUrl));
			// 获取声音对象的播放时长. A null player (file unreachable) counts as 0, shown as 1.
			int duration = 0;
			if (mp != null) {
				duration = mp.getDuration() / 1000;
				mp.release();
			}
			// getDuration is in milliseconds and integer division truncates, so a 700 ms clip also
			// gives 0 and is shown as 1 second.
			if(duration==0){
				duration = 1;
			}
			mVoicebean.mVoice.vocieTimeLenth = duration;
			time = mUserQuestionAdditionalVoiceTime;
			mVoicebean.crateTime = CommonUtil.getTime(mUserQuestionAdditionalVoiceTime);
			mBeans.add(mVoicebean);
		}

		if (mUserQuestionAdditionalText != null) {
			mTextbean = new AddAnswerBean();
			mTextbean.Type = AddAnswerAdapter.VALUE_TEXT;
			mTextbean.mText = mTextbean.new Text();
			time = mUserQuestionAdditionalTextTime;
			mTextbean.crateTime = CommonUtil.getTime(mUserQuestionAdditionalTextTime);
			mTextbean.mText.text = mUserQuestionAdditionalText;
			mBeans.add(mTextbean);
		}

		// All server pictures are grouped into one image item sharing a single picture time.
		if (mQuestionAdditionaPics != null && mQuestionAdditionaPics.size() > 0) {
			mImgBean = new AddAnswerBean();
			mImgBean.Type = AddAnswerAdapter.VALUE_IMG;
			time = mUserQuestionAdditionalPicTime;
			mImgBean.crateTime = CommonUtil.getTime(mUserQuestionAdditionalPicTime);
			for (int i = 0; i < mQuestionAdditionaPics.size(); i++) {
				AddAnswerBean.Images image = mImgBean.new Images();
				image.imgPath = mQuestionAdditionaPics.get(i).questionAddPicUrl;
				mImgBean.mImages.add(image);
			}
			mBeans.add(mImgBean);

		}
		if (time == null) {
			mHeadTimeTv.setText(CommonUtil.getStringDate());
		} else {
			mHeadTimeTv.setText(CommonUtil.getDate(time));
		}
		// The adapter receives the same list the handlers change, so notifyDataSetChanged after
		// each change is enough to redraw.
		mAdapter = new AddAnswerAdapter(this.mContext, mBeans, mUserExamStatus);
		mAdapter.setmVoiceBtn(mVoiceBtn);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 处理本地数据
	 */
	private void proLocaData() {
		df = new SimpleDateFormat("HH:mm");

		// At most one voice row is read per exam, question and user.
		AddAnswerVoiceTab voiceTab = ElektaCRUDDb.selector(AddAnswerVoiceTab.class, mExamId,
				mQuestionId, mUserId);

		if (voiceTab != null) {
			mVoicebean = new AddAnswerBean();
			mVoicebean.userId = voiceTab.getUserId();
			mVoicebean.questionId = voiceTab.getQuestionId();
			mVoicebean.examId = voiceTab.getExamId();
			mVoicebean.id = voiceTab.getId();
			mVoicebean.Type = voiceTab.getMtype();
			mVoicebean.mVoice = mVoicebean.new Voice();
			mVoicebean.crateTime = voiceTab.getCrateTime();
			mVoicebean.mVoice.voicePath = voiceTab.getVoicePath();
			mVoicebean.mVoice.vocieTimeLenth = voiceTab.getVocieTimeLenth();
			mBeans.add(mVoicebean);
		}

		List<AddAnswerImgTab> imgTab = ElektaCRUDDb.selectorAll(AddAnswerImgTab.class, mExamId,
				mQuestionId, mUserId);

		// The image item takes user and type from the first row. questionId and crateTime are
		// overwritten on each pass, so the last row's time is kept, and each image keeps its row
		// id.
		if (imgTab != null && imgTab.size() != 0) {
			mImgBean = new AddAnswerBean();
			mImgBean.userId = imgTab.get(0).getUserId();
			mImgBean.Type = imgTab.get(0).getMtype();
			for (int i = 0; i < imgTab.size(); i++) {
				mImgBean.questionId = imgTab.get(i).getQuestionId();
				mImgBean.crateTime = imgTab.get(i).getCrateTime();
				mImgBean.examId = mExamId;
				AddAnswerBean.Images image = mImgBean.new Images();
				image.imgPath = imgTab.get(i).getImgaPath();
				image.imgId = imgTab.get(i).getId();
				mImgBean.mImages.add(image);
			}
			mBeans.add(mImgBean);

		}

		AddAnswerTextTab textTab = ElektaCRUDDb.selector(AddAnswerTextTab.class, mExamId,
				mQuestionId, mUserId);

		if (textTab != null) {
			mTextbean = new AddAnswerBean();
			mTextbean.userId = textTab.getUserId();
			mTextbean.Type = textTab.getMtype();
			mTextbean.crateTime = textTab.getCrateTime();
			mTextbean.examId = textTab.getExamId();
			mTextbean.questionId = textTab.getQuestionId();
			mTextbean.mText = mTextbean.new Text();
			mTextbean.mText.text = textTab.getTextMtext();
			mBeans.add(mTextbean);
		}

		// Locally the list order is voice, images, text. From the server it is voice, text,
		// images.
		mAdapter = new AddAnswerAdapter(this.mContext, mBeans, mUserExamStatus);
		mAdapter.setmVoiceBtn(mVoiceBtn);
		mListView.setAdapter(mAdapter);

		// The header shows the stored time of the last change, or the current date when nothing
		// was added yet.
		AddAnswerTime addAnswerTime = ElektaCRUDDb.selector(AddAnswerTime.class, mExamId,
				mQuestionId, mUserId);
		if (addAnswerTime == null) {
			mHeadTimeTv.setText(CommonUtil.getStringDate());
		} else {
			mHeadTimeTv.setText(addAnswerTime.getAddTime());
		}

		// Passes the stored picture count to LocalImageHelper as its current size, and 0 when no
		// count row exists. The photo handlers and onActivityResult keep that row up to date.
		AddImgCount imgCount = ElektaCRUDDb.selector(AddImgCount.class, mExamId, mQuestionId,
				mUserId);
		if (imgCount != null) {
			LocalImageHelper.getInstance().setCurrentSize(imgCount.getImgCount());
		} else {
			LocalImageHelper.getInstance().setCurrentSize(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// 语音
		case R.id.addanswer_vocie:
			// Every input action below does nothing while server data is shown.
			if (mUserExamStatus == null) {
				if (mInputMode == 1) {
					mInputMode = 2;
					// The icon shows the other mode's symbol: the voice icon while typing and the
					// keyboard icon while recording.
					mVoiceImg.setBackgroundResource(R.mipmap.voice_grey2x);
					mWordEdt.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
				} else {
					mInputMode = 1;
					mVoiceImg.setBackgroundResource(R.mipmap.keyboard);
					mWordEdt.setVisibility(View.GONE);
					mVoiceBtn.setVisibility(View.VISIBLE);
				}
			}
			break;
		// 相册
		case R.id.addanswer_photo:
			if (mUserExamStatus == null) {
				AddImgCount imgCount = ElektaCRUDDb.selector(AddImgCount.class, mExamId,
						mQuestionId, mUserId);
				if (imgCount != null) {
					
					// Only a stored count of exactly 3 stops here with a toast. Without a count
					// row no limit is checked.
					if(imgCount.getImgCount()==3){
						T.show(mContext, "最多只能添加3张图片");
						break;
					}
					LocalImageHelper.getInstance().setCurrentSize(imgCount.getImgCount());
				}
				
				Intent intent = new Intent(mContext, SelectPhotosActivity.class);
				// Request code 2 is handled by the gallery branch of onActivityResult.
				startActivityForResult(intent, 2);
				
			}
			break;
		// 拍照
		case R.id.addanswer_camera:
			if (mUserExamStatus == null) {
				AddImgCount imgCount = ElektaCRUDDb.selector(AddImgCount.class, mExamId,
						mQuestionId, mUserId);
				if (imgCount != null) {
					if(imgCount.getImgCount()==3){
						T.show(mContext, "最多只能添加3张图片");
						break;
					}
					LocalImageHelper.getInstance().setCurrentSize(imgCount.getImgCount());
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The helper remembers the chosen output path. The camera branch of
				// onActivityResult reads it back with getCameraImgPath, under request code 1.
				String cameraPath = LocalImageHelper.getInstance().setCameraImgPath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
				startActivityForResult(intent, 1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Collects a LocalFile for each camera picture accepted in onActivityResult.
	 */
	private List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. The camera branch relies on the output file existing, and the
		// gallery branch relies on the helper's resultOk flag.
		switch (requestCode) {
		// 相机回调
		case 1:
			String cameraPath = LocalImageHelper.getInstance().getCameraImgPath();// 图片地址
			if (StringUtils.isEmpty(cameraPath)) {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(cameraPath);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
				localFile.setThumbnailUri(uri.toString());
				localFile.setOriginalUri(uri.toString());
				LocalImageHelper.getInstance().setResultOk(true);
				// Uses the same take-out-or-reuse scan as the text handler, here for the picture
				// item.
				if (mBeans.size() != 0) {
					for (int i = 0; i < mBeans.size(); i++) {
						if (mBeans.get(i).Type == AddAnswerAdapter.VALUE_IMG) {
							mImgBean = mBeans.get(i);
							mBeans.remove(mImgBean);
							break;
						} else {
							if (mImgBean == null) {
								mImgBean = new AddAnswerBean();
							}
						}
					}
				} else {
					mImgBean = new AddAnswerBean();
				}
				mImgBean.crateTime = df.format(new Date());
				mImgBean.Type = AddAnswerAdapter.VALUE_IMG;
				mImgBean.userId = mUserId;
				mImgBean.examId = mExamId;
				mImgBean.questionId = mQuestionId;
				AddAnswerBean.Images img = mImgBean.new Images();
				// 存文件路径（与相册一致），提交时按路径上传文件
				img.imgPath = cameraPath;
				mImgBean.mImages.add(img);
				// One image row is stored per picture. Its path is the camera file itself.
				AddAnswerImgTab addAnswerImgTab = new AddAnswerImgTab();
				addAnswerImgTab.setExamId(mImgBean.examId);
				addAnswerImgTab.setUserId(mImgBean.userId);
				addAnswerImgTab.setCrateTime(mImgBean.crateTime);

				addAnswerImgTab.setMtype(AddAnswerAdapter.VALUE_IMG);
				addAnswerImgTab.setExamId(mExamId);
				addAnswerImgTab.setQuestionId(mQuestionId);
				addAnswerImgTab.setImgaPath(cameraPath);
				ElektaCRUDDb.saveOrUpdate(addAnswerImgTab);

				// The per-question picture count grows by one, starting a row at 1 when none
				// exists.
				AddImgCount imgCount = ElektaCRUDDb.selector(AddImgCount.class, mExamId,
						mQuestionId, mUserId);
				if (imgCount == null) {
					AddImgCount newImgCount = new AddImgCount();
					newImgCount.setImgCount(1);
					newImgCount.setExamId(mExamId);
					newImgCount.setQuestionId(mQuestionId);
					newImgCount.setUserId(mUserId);
					ElektaCRUDDb.save(newImgCount);
				} else {
					int count = imgCount.getImgCount() + 1;
					imgCount.setImgCount(count);
					ElektaCRUDDb.update(imgCount);
				}

				// Records when the answer was last changed. proLocaData shows this in the header.
				AddAnswerTime addAnswerTime = new AddAnswerTime();
				addAnswerTime.setQuestionId(mQuestionId);
				addAnswerTime.setAddTime(CommonUtil.getStringDate());
				addAnswerTime.setUserId(mUserId);
				addAnswerTime.setExamId(mExamId);
				ElektaCRUDDb.saveOrUpdate(addAnswerTime);
				
				mBeans.add(mImgBean);
				mAdapter.notifyDataSetChanged();
				pictures.add(localFile);
			} else {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// 相册回调
		case 2:
			// The flag tells whether the picker confirmed a selection. Resetting it stops a later
			// return without a selection from adding the pictures again.
			if (LocalImageHelper.getInstance().isResultOk()) {

				LocalImageHelper.getInstance().setResultOk(false);
				if (mBeans.size() != 0) {
					for (int i = 0; i < mBeans.size(); i++) {
						if (mBeans.get(i).Type == AddAnswerAdapter.VALUE_IMG) {
							mImgBean = mBeans.get(i);
							mBeans.remove(mImgBean);
							break;
						} else {
							// Unlike the camera branch, this loop stops as soon as a new bean is
							// created, that is, at the first non-image item while mImgBean is
							// null.
							if (mImgBean == null) {
								mImgBean = new AddAnswerBean();
								break;
							}
						}
					}
				} else {
					mImgBean = new AddAnswerBean();
				}

				List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
				mImgBean.crateTime = df.format(new Date());
				mImgBean.Type = AddAnswerAdapter.VALUE_IMG;
				// Each checked item's thumbnail URI is queried for the DATA column to get a file
				// path. That path is stored both in the list item and in one image row per
				// picture.
				String[] proj = { MediaStore.Images.Media.DATA };
				for (int i = 0; i < files.size(); i++) {
					String urlpath = files.get(i).getThumbnailUri();
					Cursor cursor = managedQuery(Uri.parse(urlpath), proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					L.e("tag", "图片路径1" + path);
					L.e("tag", "图片路径2" + Uri.parse(files.get(i).getOriginalUri()));
					L.e("tag", path);
					AddAnswerBean.Images img = mImgBean.new Images();
					img.imgPath = path;
					mImgBean.mImages.add(img);
					mImgBean.userId = mUserId;
					mImgBean.examId = mExamId;
					mImgBean.questionId = mQuestionId;
					AddAnswerImgTab addAnswerImgTab = new AddAnswerImgTab();
					addAnswerImgTab.setCrateTime(mImgBean.crateTime);
					addAnswerImgTab.setUserId(mImgBean.userId);
					addAnswerImgTab.setMtype(AddAnswerAdapter.VALUE_IMG);
					addAnswerImgTab.setExamId(mExamId);
					addAnswerImgTab.setQuestionId(mQuestionId);
					addAnswerImgTab.setImgaPath(path);
					ElektaCRUDDb.save(addAnswerImgTab);
				}

				// The count grows by the number selected. Example: 1 stored plus 2 selected gives
				// 3, which then blocks both picture buttons.
				AddImgCount imgCount = ElektaCRUDDb.selector(AddImgCount.class, mExamId,
						mQuestionId, mUserId);
				if (imgCount == null) {
					AddImgCount newImgCount = new AddImgCount();
					newImgCount.setImgCount(files.size());
					newImgCount.setExamId(mExamId);
					newImgCount.setQuestionId(mQuestionId);
					newImgCount.setUserId(mUserId);
					ElektaCRUDDb.save(newImgCount);
				} else {
					int count = imgCount.getImgCount() + files.size();
					imgCount.setImgCount(count);
					ElektaCRUDDb.update(imgCount);
				}

				AddAnswerTime addAnswerTime = new AddAnswerTime();
				addAnswerTime.setQuestionId(mQuestionId);
				addAnswerTime.setAddTime(CommonUtil.getStringDate());
				addAnswerTime.setUserId(mUserId);
				addAnswerTime.setExamId(mExamId);
				ElektaCRUDDb.saveOrUpdate(addAnswerTime);

				mBeans.add(mImgBean);
				mAdapter.notifyDataSetChanged();
				files.clear();
			}
			// The helper's checked list is cleared on both confirm and cancel, so selections never
			// carry over to the next pick.
			LocalImageHelper.getInstance().getCheckedItems().clear();
			break;
		default:
			break;
		}
	}

	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	private int getBitmapDegree(String path) {
		// Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including a
		// missing tag, and an unreadable file all give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press shows the release prompt, notes the start time and schedules recording 500 ms
		// later. Release and cancel both go to recordMthod. Returning false leaves the button's
		// own touch handling in place.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mUserExamStatus == null) {
				mVoiceBtn.setText(getString(R.string.ek_answerup));
				// The file name depends only on the question, so each new recording reuses the
				// same file.
				mVoicePath = mQuestionId + ".mp3";
				starttime = System.currentTimeMillis();
				handler.sendEmptyMessageDelayed(M_START_VOICE, 500);
			}
			break;
		case MotionEvent.ACTION_UP:
			recordMthod();
			break;
		case MotionEvent.ACTION_MOVE:
			L.e("tag", "MotionEvent.ACTION_MOVE");
			break;
		case MotionEvent.ACTION_CANCEL:
			L.e("tag", "MotionEvent.ACTION_CANCEL");
			recordMthod();
			break;
		}
		return false;
	}

	/**
	 * The handler is created with the activity and runs on that thread's looper, so its cases may
	 * touch views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case M_STOP_VOICE:
				mLuYinAnimationRl.setVisibility(View.GONE);
				break;
			case M_START_VOICE:
				mSoundMeter.start(mVoicePath);
				mLuYinAnimationRl.setVisibility(View.VISIBLE);
				mLuYinDecTv.setText("正在录音");
				break;
			// Stops the recorder, then measures the new file. A null player or a zero-second
			// result shows a failure text and hides the overlay after 500 ms without saving
			// anything.
			case M_STOP_VOICE_too:
				mSoundMeter.stop();

				MediaPlayer mp = MediaPlayer.create(mContext,
						Uri.parse(mVoicebean.mVoice.voicePath));
				if (mp == null) {
					mLuYinDecTv.setText("录音失败");
					handler.sendEmptyMessageDelayed(M_STOP_VOICE, 500);
					return;
				}
				// 获取声音对象的播放时长
				int duration = mp.getDuration() / 1000;
				mp.release();
				if (duration == 0) {
					mLuYinDecTv.setText("录音失败");
					handler.sendEmptyMessageDelayed(M_STOP_VOICE, 500);
					return;
				}
				mLuYinDecTv.setText("录音成功");
				handler.sendEmptyMessageDelayed(M_STOP_VOICE, 500);
				// 存储
				mVoicebean.mVoice.vocieTimeLenth = duration;
				mVoicebean.crateTime = df.format(new Date());
				mVoicebean.examId = mExamId;
				mVoicebean.questionId = mQuestionId;
				mBeans.add(mVoicebean);
				mAdapter.notifyDataSetChanged();

				// Keeps one voice row per exam, question and user: it updates the row when
				// present, otherwise it inserts one.
				AddAnswerVoiceTab voiceTab = ElektaCRUDDb.selector(AddAnswerVoiceTab.class, mExamId,
						mQuestionId, mUserId);

				if (voiceTab != null) {
					voiceTab.setVoicePath(mVoicebean.mVoice.voicePath);
					voiceTab.setMtype(AddAnswerAdapter.VALUE_VOICE);
					voiceTab.setVocieTimeLenth(mVoicebean.mVoice.vocieTimeLenth);
					voiceTab.setCrateTime(mVoicebean.crateTime);
					ElektaCRUDDb.update(voiceTab);
				} else {
					AddAnswerVoiceTab newVoiceTab = new AddAnswerVoiceTab();
					newVoiceTab.setUserId(mVoicebean.userId);
					newVoiceTab.setVoicePath(mVoicebean.mVoice.voicePath);
					newVoiceTab.setMtype(AddAnswerAdapter.VALUE_VOICE);
					newVoiceTab.setVocieTimeLenth(mVoicebean.mVoice.vocieTimeLenth);
					newVoiceTab.setExamId(mExamId);
					newVoiceTab.setQuestionId(mQuestionId);
					newVoiceTab.setCrateTime(mVoicebean.crateTime);
					ElektaCRUDDb.save(newVoiceTab);
				}

				AddAnswerTime addAnswerTime = new AddAnswerTime();
				addAnswerTime.setQuestionId(mQuestionId);
				addAnswerTime.setAddTime(CommonUtil.getStringDate());
				addAnswerTime.setUserId(mUserId);
				addAnswerTime.setExamId(mExamId);
				ElektaCRUDDb.saveOrUpdate(addAnswerTime);
				break;

			case M_UpDate_Text:

				break;
			}
		}
	};
	/**
	 * Press and release times in milliseconds, compared in recordMthod.
	 */
	long starttime = 0;
	long endTime = 0;

	private void recordMthod() {
		if (mUserExamStatus == null) {
			mVoiceBtn.setText(getString(R.string.ek_answerdown));
			endTime = System.currentTimeMillis();
			// Under 500 ms the START_VOICE message is still pending, so removing it means
			// recording never began. Example: a press at t and a release at t + 300 only shows the
			// too-short toast.
			if (endTime - starttime < 500) {
				handler.removeMessages(M_START_VOICE);
				ToastUtil.show(mContext, "录音时间太短", 1000);
			} else {
				// Uses the same take-out-or-reuse scan as the other handlers, here for the voice
				// item.
				if (mBeans.size() != 0) {
					for (int i = 0; i < mBeans.size(); i++) {
						if (mBeans.get(i).Type == AddAnswerAdapter.VALUE_VOICE) {
							mVoicebean = mBeans.get(i);
							mBeans.remove(mVoicebean);
							break;
						} else {
							if (mVoicebean == null) {
								mVoicebean = new AddAnswerBean();
							}
						}
					}
				} else {
					mVoicebean = new AddAnswerBean();
				}
				mVoicebean.mVoice = mVoicebean.new Voice();
				mVoicebean.Type = AddAnswerAdapter.VALUE_VOICE;
				mVoicebean.userId = mUserId;
				// The full path is SoundMeter's folder plus the file name passed to start. The
				// stop handler plays this path to check the recording.
				mVoicebean.mVoice.voicePath = mSoundMeter.getmFilPAth() + "/" + mQuestionId
						+ ".mp3";
				// Stopping is delayed 500 ms, and the overlay stays visible until the handler
				// reports success or failure.
				handler.sendEmptyMessageDelayed(M_STOP_VOICE_too, 500);
				mLuYinAnimationRl.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Drops pending recorder messages, stops a running recording and drops references to views,
	 * lists and the recorder helper once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued messages comes before the fields are nulled. Otherwise a pending start
		// or stop message would run against the released recorder and views.
		handler.removeCallbacksAndMessages(null);
		if (mSoundMeter != null)
			mSoundMeter.stop();
		if (mBeans != null)
			mBeans = null;
		if (mListView != null)
			mListView = null;
		if (mVoice != null)
			mVoice = null;
		if (mPhoto != null)
			mPhoto = null;
		if (mCamera != null)
			mCamera = null;
		if (mVoiceBtn != null)
			mVoiceBtn = null;
		if (mWordEdt != null)
			mWordEdt = null;
		if (mSoundMeter != null)
			mSoundMeter = null;
		if (mVoicebean != null)
			mVoicebean = null;
		if (mImgBean != null)
			mImgBean = null;
		if (mTextbean != null)
			mTextbean = null;
		if (df != null)
			df = null;
		if (mBackImg != null)
			mBackImg = null;
		if (mHeadTimeTv != null)
			mHeadTimeTv = null;
		if (mHeadTitleTv != null)
			mHeadTitleTv = null;

	}
}
