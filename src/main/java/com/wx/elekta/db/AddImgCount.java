/*
 * Maps one row of the AddImgCount table, holding an imgCount integer for a given user, exam,
 * question and mtype code. Nothing here ties imgCount to the number of AddAnswerImgTab rows with
 * the same keys, so any such match depends entirely on the callers.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AddImgCount")
public class AddImgCount {

    /**
     * The key is generated on insert; setId lets a caller put a known id on the object before
     * passing it to ElektaCRUDDb.update or saveOrUpdate.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;
    @Column(name = "userId")
    private String userId;
    @Column(name = "mtype")
    private int mtype;
    @Column(name = "examId")
    private String examId;
    @Column(name = "questionId")
    private String questionId;
    @Column(name = "imgCount")
    private int imgCount;

    public void setId(int id) {
        this.id = id;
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

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }
    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getMtype() {
        return mtype;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getImgCount() {
        return imgCount;
    }
}
