/*
 * Binds a list of answer attachments where each row is a voice clip, up to three images or a text
 * note. It picks the row layout from each bean's Type and caches the row's views in a per-type
 * holder kept as the view's tag. The status string given to the constructor switches between two
 * modes: when it is null, paths are used as given and remove buttons are shown; when it is set,
 * paths get the Constant.M_SEVER_URL prefix, remove buttons are hidden and voice playback first
 * checks the network. Removing a voice or text row deletes its database record and drops the row,
 * while removing an image goes through delteImg, which deletes the image record, lowers or clears
 * the stored image count, updates LocalImageHelper and drops that image from its row. One
 * PlayerVoice is shared by all rows, and the button set through setmVoiceBtn is handed to it each
 * time playback starts.
 */
package com.wx.elekta.adapter.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wx.elekta.Constant;
import com.wx.elekta.EApplication;
import com.wx.elekta.R;
import com.wx.elekta.adapter.MyBaseAdapter;
import com.wx.elekta.bean.doctor.AddAnswerBean;
import com.wx.elekta.db.AddAnswerImgTab;
import com.wx.elekta.db.AddAnswerTextTab;
import com.wx.elekta.db.AddAnswerVoiceTab;
import com.wx.elekta.db.AddImgCount;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.ToastUtil;
import com.wx.elekta.utils.local.LocalImageHelper;
import com.wx.elekta.utils.local.PlayerVoice;

import java.util.List;

public class AddAnswerAdapter extends MyBaseAdapter<AddAnswerBean> {

    private String mUserExamStatus;
    /**
     * A single player shared by every voice row; a new clip starts only while it is not already
     * playing.
     */
    private PlayerVoice mPlayer = new PlayerVoice();
    /**
     * An external button passed to the player on each playback start; it stays null until
     * setmVoiceBtn is called.
     */
    private Button mVoiceBtn;
    public void setmVoiceBtn(Button mVoiceBtn) {
        this.mVoiceBtn = mVoiceBtn;
    }
    public Button getmVoiceBtn() {
        return mVoiceBtn;
    }
    public static final String KEY = "key";
    public static final String VALUE = "value";

    /**
     * Row type codes matched against each bean's Type in getItemViewType and getView: 0 is voice,
     * and VALUE_IMG and VALUE_TEXT below are 1 and 2.
     */
    public static final int VALUE_VOICE =0;


    /**
     * userExamStatus is only ever tested for null; its content is never read.
     */
    public AddAnswerAdapter(Context context, List<AddAnswerBean>
            datas ,String userExamStatus) {
        super(context, datas);
        this.mUserExamStatus = userExamStatus;
    }

   public static final int VALUE_IMG =1;
   public static final int VALUE_TEXT = 2;

    @Override
    public int getViewTypeCount() {
        // ListView expects each getItemViewType result to lie in 0 to 3 with this count. The three
        // defined types use 0 to 2, and any other value falls through the default branches, so no
        // layout is inflated or bound for it.
        return 4;
    }



    @Override
    public int getItemViewType(int position) {
        // Because the type comes from the bean, ListView hands getView a recycled view only from a
        // row of the same type, which keeps the tag casts below matching.
        return mAdapterDatas.get(position).Type;
    }

    @Override
    public View getView(final  int i, View view, ViewGroup viewGroup) {
        VoiceHodler mVoiceHodler = null;
        ImgHodler mImgHodler = null;
        TextHodler mTextHodler = null;

        int tepy = mAdapterDatas.get(i).Type;
        // A new view is inflated and its children looked up once, then the holder is stored as the
        // tag so later binds skip findViewById.
        if (view == null) {

            switch (tepy) {

                case VALUE_VOICE:
                    mVoiceHodler = new VoiceHodler();
                    view = View.inflate(mContext, R.layout.addanswer_voice_lv_item, null);
                    mVoiceHodler.mVoiceRemove = (ImageView) view.findViewById(R.id.addanswer_voice_removeimg);
                    mVoiceHodler.mVoiceStart = (ImageView) view.findViewById(R.id.addanswer_voice_palyimg);
                    mVoiceHodler.mVoiceTime = (TextView) view.findViewById(R.id.addanswer_voice_timetv);
                    mVoiceHodler.mVoiceLl = (LinearLayout) view.findViewById(R.id.addanswer_vocie_ll);
                    mVoiceHodler.mVoicePalyTime = (TextView) view.findViewById(R.id.addanswer_vocie_paly_timetv);
                    mVoiceHodler.mVoice_startll = (LinearLayout) view.findViewById(R.id.addanswer_vocie_start);

                    view.setTag(mVoiceHodler);

                    break;
                case VALUE_IMG:
                    mImgHodler = new ImgHodler();
                    view = View.inflate(mContext, R.layout.addanswer_img_lv_item, null);

                    mImgHodler.mImgOne = (ImageView) view.findViewById(R.id.addanswer_img_one);
                    mImgHodler.mVoiceRemoveOne = (ImageView) view.findViewById(R.id.addanswer_img_remove_one);

                    mImgHodler.mImgTwo = (ImageView) view.findViewById(R.id.addanswer_img_two);
                    mImgHodler.mVoiceRemoveTwo = (ImageView) view.findViewById(R.id.addanswer_img_remove_two);

                    mImgHodler.mImgThree = (ImageView) view.findViewById(R.id.addanswer_img_three);
                    mImgHodler.mVoiceRemoveThree = (ImageView) view.findViewById(R.id.addanswer_img_remove_three);

                    mImgHodler.mImgTime = (TextView) view.findViewById(R.id.addanswer_img_timetv);
                    mImgHodler.mRlOne = (RelativeLayout) view.findViewById(R.id.addanswer_rl_one);
                    mImgHodler.mRlTwo = (RelativeLayout) view.findViewById(R.id.addanswer_rl_two);
                    mImgHodler.mRlThree = (RelativeLayout) view.findViewById(R.id.addanswer_rl_three);

                    view.setTag(mImgHodler);

                    break;
                case VALUE_TEXT:
                    mTextHodler = new TextHodler();
                    view = View.inflate(mContext, R.layout.addanswer_word_lv_item, null);

                    mTextHodler.mTextDec = (TextView) view.findViewById(R.id.addanswer_word_dectv);
                    mTextHodler.mTextRemove = (ImageView) view.findViewById(R.id.addanswer_word_removeimg);
                    mTextHodler.mTextTime = (TextView) view.findViewById(R.id.addanswer_word_timetv);

                    view.setTag(mTextHodler);

                    break;
                default:
                    break;
            }
        }else {
            // A recycled view carries the holder class of its own type, so after this switch only
            // the holder for tepy is non-null.
            switch (tepy){
                case VALUE_VOICE:
                    mVoiceHodler = (VoiceHodler) view.getTag();
                    break;
                case VALUE_IMG:
                    mImgHodler = (ImgHodler) view.getTag();
                    break;
                case VALUE_TEXT:
                    mTextHodler = (TextHodler) view.getTag();
                    break;
                default:
                    break;
            }
        }
        // These ids are captured by the remove listeners to identify this row's database records.
        final  String examId  = mAdapterDatas.get(i).examId;
        final String questionId = mAdapterDatas.get(i).questionId;
        final String userId = mAdapterDatas.get(i).userId;

        switch (tepy){
            case VALUE_VOICE:
                mVoiceHodler.mVoiceTime.setText(mAdapterDatas.get(i).crateTime);
                mVoiceHodler.mVoicePalyTime.setText(mAdapterDatas.get(i).mVoice.vocieTimeLenth+"'");
                // The shared player is pointed at this row's time label when its play is tapped.
                final TextView playTime = mVoiceHodler.mVoicePalyTime;
                // A non-null status hides the remove button and a null status shows it; the image
                // and text rows follow the same rule.
                if (mUserExamStatus != null) {
                    mVoiceHodler.mVoiceRemove.setVisibility(View.GONE);
                } else {
                    mVoiceHodler.mVoiceRemove.setVisibility(View.VISIBLE);
                }
                  // Deletes the voice record for this exam, question and user, then drops the row
                  // at the index i captured at bind time. notifyDataSetChanged rebinds the visible
                  // rows, so their listeners capture the updated positions.
                  mVoiceHodler.mVoiceRemove.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          ElektaCRUDDb.delete(AddAnswerVoiceTab.class,examId, questionId,userId);
                          mAdapterDatas.remove(i);
                          notifyDataSetChanged();
                      }
                  });
                mVoiceHodler.mVoice_startll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String path;
                        // With a null status, the stored voicePath is played as is. Otherwise it
                        // is appended to Constant.M_SEVER_URL and needs the network: a 0 from
                        // isNetworkAvailable shows a toast and returns without playing.
                        if (mUserExamStatus == null) {
                          path =  mAdapterDatas.get(i).mVoice.voicePath;

                        }else {
                            path = Constant.M_SEVER_URL+ mAdapterDatas.get(i).mVoice.voicePath;

                            if (CommonUtil.isNetworkAvailable(mContext) == 0) {
                                ToastUtil.show(mContext,mContext.getString(R.string.ek_net_State1),1000);

                                return;
                           }
                        }
                        // Taps while the player is busy are ignored; otherwise the row's label is
                        // given to the player before start, and the external button is attached
                        // after it.
                        if (!mPlayer.isPalying()) {
                            mPlayer.setmTime(playTime);
                            mPlayer.start(path);
                            mPlayer.setmVoiceBtn(getmVoiceBtn(),mContext);

                        }

                    }
                });


                break;
            case VALUE_IMG:
                // imgs is the row's own list, so when delteImg removes from mImages, the indexes
                // used by the listeners below change too.
                final List<AddAnswerBean.Images> imgs = mAdapterDatas.get(i).mImages;

                final ImgHodler finalMImgHodler = mImgHodler;
                // The time label is shown when the row has images; the only code here that hides
                // it is the first remove handler when one image is left.
                if (imgs.size() > 0) {
                    finalMImgHodler.mImgTime.setVisibility(View.VISIBLE);
                }
                finalMImgHodler.mImgTime.setText(mAdapterDatas.get(i).crateTime);

                // The three slots are filled in order from indexes 0 to 2; a missing or null entry
                // hides its slot, and setFit makes a filled slot visible.
                if (imgs != null && imgs.size() > 0) {


                    if (imgs.size() > 0 && imgs.get(0) != null) {

                        setFit(finalMImgHodler.mImgOne, imgs.get(0).imgPath,finalMImgHodler.mRlOne);
                        finalMImgHodler.mRlOne.setVisibility(View.VISIBLE);
                    }else {
                        finalMImgHodler.mRlOne.setVisibility(View.GONE);
                    }

                    if (imgs.size() > 1 && imgs.get(1)!= null) {

                        setFit(finalMImgHodler.mImgTwo, imgs.get(1).imgPath,finalMImgHodler.mRlTwo);

                    }else {
                        finalMImgHodler.mRlTwo.setVisibility(View.GONE);
                    }
                    if (imgs.size() > 2 && imgs.get(2) != null) {

                        setFit(finalMImgHodler.mImgThree, imgs.get(2).imgPath,finalMImgHodler.mRlThree);

                    }else {
                        finalMImgHodler.mRlThree.setVisibility(View.GONE);
                    }


                }
                if (mUserExamStatus != null) {
                    finalMImgHodler.mVoiceRemoveOne.setVisibility(View.GONE);
                    finalMImgHodler.mVoiceRemoveTwo.setVisibility(View.GONE);
                    finalMImgHodler.mVoiceRemoveThree.setVisibility(View.GONE);
                }else {
                    finalMImgHodler.mVoiceRemoveOne.setVisibility(View.VISIBLE);
                    finalMImgHodler.mVoiceRemoveTwo.setVisibility(View.VISIBLE);
                    finalMImgHodler.mVoiceRemoveThree.setVisibility(View.VISIBLE);
                }
                // When the first image is the only one left, its slot and the time label are
                // hidden at once. delteImg then removes index 0, and the rebind refills the slots
                // from the shorter list, so the former second image moves into slot one.
                finalMImgHodler.mVoiceRemoveOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (imgs.size() == 1) {
                            finalMImgHodler.mRlOne.setVisibility(View.GONE);
                            finalMImgHodler.mImgTime.setVisibility(View.GONE);
                        } else {
                            finalMImgHodler.mRlOne.setVisibility(View.VISIBLE);
                            finalMImgHodler.mImgTime.setVisibility(View.VISIBLE);

                        }
                            delteImg(userId,i,imgs.get(0).imgPath,0,examId, questionId);

                    }
                });

                // Removes the image at index 1 of this row; the rebind after delteImg shifts any
                // third image into this slot.
                finalMImgHodler.mVoiceRemoveTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        delteImg(userId,i,imgs.get(1).imgPath,1,examId, questionId);

                    }
                });
                // Removes the image at index 2, the last slot.
                finalMImgHodler.mVoiceRemoveThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        delteImg(userId,i,imgs.get(2).imgPath,2,examId, questionId);
                    }
                });


                break;
            case VALUE_TEXT:

                // Text rows show the creation time and the note's text; the remove rule and the
                // database delete mirror the voice row but use AddAnswerTextTab.
                mTextHodler.mTextTime.setText(mAdapterDatas.get(i).crateTime);
                mTextHodler.mTextDec.setText(mAdapterDatas.get(i).mText.text);
                if (mUserExamStatus != null) {
                    mTextHodler.mTextRemove.setVisibility(View.GONE);
                }else {
                    mTextHodler.mTextRemove.setVisibility(View.VISIBLE);
                }
                mTextHodler.mTextRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ElektaCRUDDb.delete(AddAnswerTextTab.class,examId, questionId,userId);

                        mAdapterDatas.remove(i);
                        notifyDataSetChanged();

                    }
                });
                break;

            default:
                break;
        }
        return view;
    }
    /**
     * Sizes the image view, loads path into it with Glide and shows its container. With a null
     * status, path is used as given; otherwise it is relative to Constant.M_SEVER_URL.
     */
    private void setFit(ImageView imgView,String path ,RelativeLayout mRl) {
        ViewGroup.LayoutParams params = imgView.getLayoutParams();

        // 宽为屏幕三分之一减100，宽高比 240:280
        int w = (EApplication.mScrrenW /3) -100;
        // This is integer math: a 1080-pixel screen gives w = 1080/3 - 100 = 260 and h =
        // 260*280/240 = 303, with the fraction dropped.
        int h = w *280/240;
        params.width = w;
        params.height = h;
        imgView.setLayoutParams(params);

        if (mUserExamStatus == null) {
            Glide.with(mContext).load(path).into(imgView);
        }else {
            Glide.with(mContext).load(Constant.M_SEVER_URL+path).into(imgView);
        }
        mRl.setVisibility(View.VISIBLE);
    }
    /**
     * Removes one image of a row: it deletes the AddAnswerImgTab record by path and ids,
     * decrements the AddImgCount record for the same exam, question and user, and removes entry
     * location from the row's mImages.
     */
    private void delteImg(String userId,int position,String imgPath,int location,String examId,String questionId) {

        ElektaCRUDDb.delete(AddAnswerImgTab.class,imgPath,userId,examId, questionId);

        // getImgCount is called on the result directly, so a count record must exist for these
        // ids.
        AddImgCount mCount = ElektaCRUDDb.selector(AddImgCount.class,examId, questionId,userId);

        int remainingCount = mCount.getImgCount() -1;
        // A count of 3 becomes 2 and is saved; a count of 1 gives 0, and the record is deleted
        // instead of being stored as zero.
        if (remainingCount > 0) {
            mCount.setImgCount(remainingCount);
            ElektaCRUDDb.saveOrUpdate(mCount);
        } else {
            ElektaCRUDDb.delete(AddImgCount.class,examId, questionId,userId);
        }

        // LocalImageHelper is told the new count, which is 0 when the last image goes.
        LocalImageHelper.getInstance().setCurrentSize(remainingCount);
        // Removing by index shifts later images down: removing location 0 of three leaves the old
        // second and third images at 0 and 1.
        mAdapterDatas.get(position).mImages.remove(location);
        notifyDataSetChanged();

    }



    /**
     * Views of a voice row, cached as the row view's tag.
     */
    class VoiceHodler{

        ImageView mVoiceRemove;
        ImageView mVoiceStart;
        TextView mVoiceTime;
        LinearLayout mVoiceLl;
        TextView mVoicePalyTime;
        LinearLayout mVoice_startll;


    }
    /**
     * Views of an image row: three image slots, each with its remove button and container, plus
     * the shared time label.
     */
    class ImgHodler{

        ImageView mImgOne;
        ImageView mVoiceRemoveOne;

        ImageView mImgTwo;
        ImageView mVoiceRemoveTwo;

        ImageView mImgThree;
        ImageView mVoiceRemoveThree;
        TextView mImgTime;
        RelativeLayout mRlOne,mRlTwo,mRlThree;

    }
    /**
     * Views of a text row: the note, its remove button and its time.
     */
    class TextHodler{
        TextView mTextDec;

        ImageView mTextRemove;
        TextView mTextTime;
    }

}
