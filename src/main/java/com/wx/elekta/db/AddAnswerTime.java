/*
 * Maps one row of the AddAnswerTime table, storing an addTime string and an mtype code for one
 * question a user answered in an exam. Its examId, questionId and userId columns carry the names
 * that ElektaCRUDDb's three-key select and delete filter on.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AddAnswerTime")
public class AddAnswerTime {
    /**
     * This key is generated by the database and has neither a getter nor a setter, so callers
     * never read or set it through this class.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;
    @Column(name = "addTime")
    private String addTime;
    @Column(name = "mtype")
    private int mtype;
    @Column(name = "examId")
    private String examId;
    @Column(name = "questionId")
    private String questionId;
    @Column(name = "userId")
    private String userId;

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

    public void setAddTime(String addTime) {
        this.addTime = addTime;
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

    public String getAddTime() {
        return addTime;
    }
}
