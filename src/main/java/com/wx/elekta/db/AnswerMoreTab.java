/*
 * Maps one row of the AnswerMoreTab table, tying a questionChoiceId and a qusetionIschoiced flag
 * to a user's exam question. ElektaCRUDDb's four-key selector and deleteMoreAnswer match on
 * examId, questionId, questionChoiceId and userId, so one question can have several rows, each
 * told apart by its questionChoiceId.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AnswerMoreTab")
public class AnswerMoreTab {
    @Column(name = "id", isId = true,autoGen = true)
    private int id;

    @Column(name = "userId")
    private String userId;

    @Column(name = "examId")
    private String examId;

    @Column(name = "questionId")
    private String questionId;

    @Column(name = "questionChoiceId")
    private String questionChoiceId;

    /**
     * This flag defaults to false on a new object, so a row saved without calling the setter reads
     * back as not chosen.
     */
    @Column(name = "qusetionIschoiced")
    private boolean qusetionIschoiced;

    public void setQusetionIschoiced(boolean qusetionIschoiced) {
        this.qusetionIschoiced = qusetionIschoiced;
    }

    public boolean getQusetionIschoiced() {
        return qusetionIschoiced;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionChoiceId(String questionChoiceId) {
        this.questionChoiceId = questionChoiceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionChoiceId() {
        return questionChoiceId;
    }
}
