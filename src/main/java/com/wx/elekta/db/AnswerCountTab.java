/*
 * Maps one row of the AnswerCountTab table, pairing an answerCurrentCount with a totalCount for
 * one user and exam. If several rows share that pair, ElektaCRUDDb.selector with examId and userId
 * returns only the first of them.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AnswerCountTab")
public class AnswerCountTab {
    /**
     * This generated key has no accessors, so a newly built object keeps the int default of 0 in
     * this field.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;
    @Column(name = "userId")
    private String userId;

    @Column(name = "examId")
    private String examId;

    @Column(name = "answerCurrentCount")
    private int answerCurrentCount;

    @Column(name = "totalCount")
    private int totalCount;


    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public int getTotalCount() {
        return totalCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setAnswerCurrentCount(int answerCurrentCount) {
        this.answerCurrentCount = answerCurrentCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getExamId() {
        return examId;
    }

    public int getAnswerCurrentCount() {
        return answerCurrentCount;
    }
}
