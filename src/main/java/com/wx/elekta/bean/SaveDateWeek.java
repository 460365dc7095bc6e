/*
 * Single process-wide holder for a week count and a year; getInstance creates it lazily on first
 * call without locking, and the setters just overwrite the values.
 */
package com.wx.elekta.bean;

/**
 * 作用 :保存选中日期所在的周数和年份的单例
 */
public class SaveDateWeek {

    private int count;
    private int year;

    private static SaveDateWeek instance = null;

    private SaveDateWeek() {
    }

    public static SaveDateWeek getInstance() {
        if (instance == null) {
            instance = new SaveDateWeek();
        }
        return instance;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
