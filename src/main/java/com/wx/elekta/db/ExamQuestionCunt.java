/*
 * Maps one row of the ExamQuestionCunt table, storing an examCount integer for one user and exam.
 * The generated id column is declared last but is still the primary key.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="ExamQuestionCunt")
public class ExamQuestionCunt {

    @Column(name = "userId")
    private String userId;

    @Column(name = "examId")
    private String examId;

    @Column(name = "examCount")
    private int examCount;

    /**
     * This key has no accessors, so code using this class works only through userId, examId and
     * examCount.
     */
    @Column(name = "id", isId = true,autoGen = true)
    private int id;


    public String getUserId() {
        return userId;
    }

    public String getExamId() {
        return examId;
    }

    public int getExamCount() {
        return examCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }
}
