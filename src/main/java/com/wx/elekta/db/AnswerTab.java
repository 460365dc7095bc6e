/*
 * Maps one row of the AnswerTab table, holding one user's answer to one exam question. A row
 * stores the chosen answerItem and questionChoiceId, whether the answer was submitted, and two int
 * positions, one for the question and one for the answer. ElektaCRUDDb.selector finds rows by
 * examId, questionId and userId and returns only the first match.
 */
package com.wx.elekta.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="AnswerTab")
public class AnswerTab {
    @Column(name = "id", isId = true,autoGen = true)
    private int id;

    @Column(name = "userId")
    private String userId;

    @Column(name = "examId")
    private String examId;

    @Column(name = "questionId")
    private String questionId;

    @Column(name = "answerItem")
    private String answerItem;

    /**
     * This boolean is read through isAnswerSubmit and written through setIsAnswerSubmit; a new
     * object starts as false until that setter runs.
     */
    @Column(name = "isAnswerSubmit")
    private boolean isAnswerSubmit;
    @Column(name = "questionChoiceId")
    private String questionChoiceId;

    /**
     * Both int positions default to 0, so a row saved without setting them cannot be told apart
     * from one whose position really is 0.
     */
    @Column(name="questionPostion")
    private int questionPostion;

    @Column(name="answerPostion")
    private int answerPostion;

    public void setQuestionPostion(int questionPostion) {
        this.questionPostion = questionPostion;
    }

    public int getQuestionPostion() {
        return questionPostion;
    }

    public void setIsAnswerSubmit(boolean isAnswerSubmit) {
        this.isAnswerSubmit = isAnswerSubmit;
    }

    public void setQuestionChoiceId(String questionChoiceId) {
        this.questionChoiceId = questionChoiceId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswerItem(String answerItem) {
        this.answerItem = answerItem;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswerItem() {
        return answerItem;
    }

    public boolean isAnswerSubmit() {
        return isAnswerSubmit;
    }

    public String getQuestionChoiceId() {
        return questionChoiceId;
    }

    public int getAnswerPostion() {
        return answerPostion;
    }

    public void setAnswerPostion(int answerPostion) {
        this.answerPostion = answerPostion;
    }
}
