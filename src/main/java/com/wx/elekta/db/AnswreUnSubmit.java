/*
 * Maps one row of the AnswreUnSubmit table, recording a postion string for a user's exam.
 * ElektaCRUDDb's three-argument delete removes rows by examId and postion without looking at
 * userId.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AnswreUnSubmit")
public class AnswreUnSubmit {
    @Column(name = "id", isId = true,autoGen = true)
    private int id;

    @Column(name = "userId")
    private String userId;

    @Column(name = "examId")
    private String examId;

    /**
     * The position is held as text, so a delete must pass it in exactly the string form that was
     * saved.
     */
    @Column(name = "postion")
    private String postion;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getExamId() {
        return examId;
    }

    public String getPostion() {
        return postion;
    }
}
