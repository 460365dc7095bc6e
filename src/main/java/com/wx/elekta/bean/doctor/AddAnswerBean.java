/*
 * Collects one appended answer: ids for the answer, question, exam and user, a creation time
 * string, and optional text, image and voice parts selected by Type.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用 :追加回答
 */

public class AddAnswerBean  extends BaseBean{
    /**
     * 答案的id
     */
    public int id;
    /**
     * 问题id
     */
    public String  questionId;
    /**
     * 检查id
     */
    public String examId;
    /**
     * 当前用户的id
     */
    public String userId;

    public  String crateTime;

    /**
     * 追加文字
     */
    public  class Text{

        public  String text;

    }

    /**
     *  追加图片
     *
     */

    public class Images {
        /**
         * imgId : 1
         * imgPath : /img/doctorHead.jpeg
         */

        public int imgId;
        public String imgPath;

    }

    /**
     * 语音内容
     */

    public class Voice{

        /**
         * 语音长度
         */
        public int vocieTimeLenth;
        /**
         * 语音url
         */
        public String voicePath;
    }

    /**
     * Starts as an empty list, so it is never null unless reassigned, whereas mVoice and mText
     * start null; Images, Voice and Text are inner classes, so each instance has to be created
     * through an AddAnswerBean, as in bean.new Images().
     */
    public List<Images> mImages=new ArrayList<>();

    public  Voice  mVoice;

    public Text  mText;


    /**
     * 回答的类型 0 代表语音 1 代表图片 2代表输入
     */
    public int Type;

}
