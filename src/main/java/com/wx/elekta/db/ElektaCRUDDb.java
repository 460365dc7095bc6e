/*
 * Static helpers wrap the xUtils DbManager from XutilsDb.getDbManager() to save, update, delete
 * and query entity tables by key columns. Every helper catches DbException and only prints the
 * stack trace, so a failure returns normally. The void helpers give no sign that anything went
 * wrong, and the query helpers return null, which for the single-row lookups is the same value as
 * "no match". Where-clause column names are literal strings and must match the @Column names of
 * the class passed in.
 */
package com.wx.elekta.db;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class ElektaCRUDDb {

    /*删除整个数据库*/
    public static void dropDb(){
        try {
            XutilsDb.getDbManager().dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inserts without checking for an existing row with the same examId, questionId and userId, so
     * repeated calls can leave duplicates, and the findFirst selectors then return only one of
     * them.
     */
    public static <T> void  save(T t){
        try {
            XutilsDb.getDbManager().save(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every row of clazz that matches all three keys, not just the first one.
     */
    public static <T> void  delete(Class clazz ,String examId,String questionId,String userId){
        try {
            XutilsDb.getDbManager().delete(clazz, WhereBuilder.b("examId","=",examId).and("questionId","=",questionId).and("userId","=",userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on examId and postion only, so clazz must map a postion column, as AnswreUnSubmit
     * does; matching rows are removed for every userId.
     */
    public static <T> void  delete(Class clazz ,String examId,String postion){
        try {
            XutilsDb.getDbManager().delete(clazz, WhereBuilder.b("examId","=",examId).and("postion","=",postion));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static <T> void  delete(Class clazz ,String examId){
        try {
            XutilsDb.getDbManager().delete(clazz, WhereBuilder.b("examId","=",examId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * clazz must map an imgaPath column, as AddAnswerImgTab does. The arguments come in a
     * different order from the other deletes: the path first, then userId, examId and questionId.
     */
    public static <T> void  delete(Class clazz ,String imagPath,String userId,String examId,String questionId){
        try {
            XutilsDb.getDbManager().delete(clazz, WhereBuilder.b("imgaPath","=",imagPath).and("userId","=",userId).and("examId","=",examId).and("questionId","=",questionId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * With no where clause, this empties the whole table for clazz.
     */
    public static <T> void  delete(Class clazz ){
        try {
            XutilsDb.getDbManager().delete(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }




    /**
     * Writes t over the row that has its id, so t must carry an existing row's id, such as an
     * object returned by one of the selectors.
     */
    public static <T> void  update(T t){
        try {
            XutilsDb.getDbManager().update(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static <T> void  saveOrUpdate(T t){
        try {
            XutilsDb.getDbManager().saveOrUpdate(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row that matches all three keys, or null when nothing matches or the query
     * fails. Because the cast is unchecked, a wrong T only shows up at the caller's assignment.
     */
    public static <T> T selector(Class clazz, String examId, String questionId, String userId){
        T t=null;
        try {

            t=(T) XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).and("questionId","=",questionId).and("userId","=",userId).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return  t;
    }

    public static <T> T selector(Class clazz, String examId, String questionId, String questionChoiceId,String userId){
        T t=null;
        try {

            t=(T) XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).and("questionId","=",questionId).and("questionChoiceId","=",questionChoiceId).and("userId","=",userId).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return  t;
    }
    /**
     * Deletes by the same four keys as the four-key selector, so it removes exactly the rows that
     * lookup could return.
     */
    public static  void deleteMoreAnswer(Class clazz, String examId, String questionId, String questionChoiceId,String userId){

        try {

            XutilsDb.getDbManager().delete(clazz, WhereBuilder.b("examId","=",examId).and("questionId","=",questionId).and("questionChoiceId","=",questionChoiceId).and("userId","=",userId));

        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns every matching row rather than just the first; the result is null when a DbException
     * was caught.
     */
    public static <T> List<T> selectorAll(Class clazz, String examId, String questionId, String userId){
        List<T> t=null;
        try {
            t=XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).and("questionId","=",questionId).and("userId","=",userId).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> List<T> selectorAll(Class clazz, String examId,String userId){
        List<T> t=null;
        try {
            t=XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).and("userId","=",userId).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }
    public static <T> List<T> selectorAll(Class clazz, String examId){
        List<T> t=null;
        try {
            t=XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> List<T> selectorAll(Class  clazz){
        List<T> t=null;

        try {
            t= XutilsDb.getDbManager().selector(clazz).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  t;
    }

    /**
     * A two-key lookup for tables without a questionId, such as AnswerCountTab and
     * ExamQuestionCunt; if several rows share examId and userId, only the first is returned.
     */
    public static <T> T  selector(Class clazz,String examId,String userId){
        T t=null;
        try {
            t=(T) XutilsDb.getDbManager().selector(clazz).where("examId","=",examId).and("userId","=",userId).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return  t;
    }


}
