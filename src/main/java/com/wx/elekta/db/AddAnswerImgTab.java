/*
 * Maps one row of the AddAnswerImgTab table through xUtils annotations. Each row links an image
 * file path to an exam, a question and a user, and also holds a crateTime string and an mtype
 * code. ElektaCRUDDb writes and deletes these rows, and its image delete matches on the imgaPath
 * column name declared here.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AddAnswerImgTab")
public class AddAnswerImgTab{
    /**
     * The database generates this primary key on insert; there is no setter, so code here never
     * assigns it.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;
    @Column(name = "crateTime")
    private String crateTime;
    @Column(name = "mtype")
    private int mtype;
    @Column(name = "examId")
    private String examId;

    @Column(name = "userId")
    private String userId;

    @Column(name = "questionId")
    private String questionId;
    /**
     * The column name must stay imgaPath, because ElektaCRUDDb's five-argument delete filters on
     * that exact string.
     */
    @Column(name="imgaPath")
    private String imgaPath;

    public int getId() {
        return id;
    }

    public String getCrateTime() {
        return crateTime;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }
    public void setCrateTime(String crateTime) {
        this.crateTime = crateTime;
    }

    public int getMtype() {
        return mtype;
    }

    public String getImgaPath() {
        return imgaPath;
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

    public void setImgaPath(String imgaPath) {
        this.imgaPath = imgaPath;
    }
}
