/*
 * Maps one row of the AddAnswerTextTab table through xUtils annotations. Each row holds a text
 * answer in textMtext, keyed by examId, questionId and userId, along with a crateTime string and
 * an mtype code. ElektaCRUDDb selects and deletes these rows by matching those three column names.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AddAnswerTextTab")
public class AddAnswerTextTab {
    /**
     * The database generates this primary key on insert; unlike the image table, this class also
     * has setId, so an id can be assigned by hand.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;

    @Column(name = "crateTime")
    private String crateTime;

    @Column(name = "mtype")
    private int mtype;

    @Column(name = "textMtext")
    private String textMtext;

    @Column(name = "examId")
    private String examId;

    @Column(name = "userId")
    private String userId;

    @Column(name = "questionId")
    private String questionId;

    public String getCrateTime() {
        return crateTime;
    }

    public void setCrateTime(String crateTime) {
        this.crateTime = crateTime;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getId() {
        return id;
    }

    public int getMtype() {
        return mtype;
    }

    public String getTextMtext() {
        return textMtext;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setTextMtext(String textMtext) {
        this.textMtext = textMtext;
    }
}
