/*
 * Maps one row of the AddAnswerVoiceTab table, recording a voice file path and its length for one
 * exam question and user, plus a crateTime string and an mtype code. Like the other answer tables,
 * it is looked up by examId, questionId and userId, which ElektaCRUDDb uses when it selects or
 * deletes rows.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AddAnswerVoiceTab")
public class AddAnswerVoiceTab {
    /**
     * This generated key can be read through getId but is never assigned by this class.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;

    @Column(name = "crateTime")
    private String crateTime;
    @Column(name = "mtype")
    private int mtype;
    @Column(name = "voicePath")
    private String voicePath;
    @Column(name = "examId")
    private String examId;
    @Column(name = "userId")
    private String userId;
    @Column(name = "questionId")
    private String questionId;

    /**
     * The recording length is stored as an int column; no unit is fixed here, so it is whatever
     * the caller of setVocieTimeLenth passes in.
     */
    @Column(name = "vocieTimeLenth")
    private int vocieTimeLenth;

    public int getId() {
        return id;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getCrateTime() {
        return crateTime;
    }

    public void setCrateTime(String crateTime) {

        this.crateTime = crateTime;
    }

    public int getMtype() {
        return mtype;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public int getVocieTimeLenth() {
        return vocieTimeLenth;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }



    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVocieTimeLenth(int vocieTimeLenth) {
        this.vocieTimeLenth = vocieTimeLenth;
    }
}
