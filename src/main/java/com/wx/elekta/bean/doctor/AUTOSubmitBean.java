/*
 * Gathers one answer for submission: question, exam and user ids, added text, image paths, a voice
 * path and the question's position in the list.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用 :提交
 */

public class AUTOSubmitBean extends BaseBean {

    public String questionId;

    public String examId;

    public int id;

    public String addText;

    //   多个图片
    public List<String> imgPath=new ArrayList<>();

    // 附加语音 的路径
    public String voicePath;

    //阅读问题列表的位置
    public  int questionPostion;


    /**
     * 这里区分是问题的类型
     */
    public String answerItem;

    public String userId;


}
