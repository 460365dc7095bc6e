package com.wx.elekta.bean.date;

/**
 * 作用 :日历中的一天（只作类型使用）
 */
public class DateItem {
}
