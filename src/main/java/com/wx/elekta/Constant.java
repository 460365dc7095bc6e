package com.wx.elekta;

/**
 * 服务器地址与常量。服务器地址取系统属性 elekta.server，默认是本机的后台替身（stubs/）。
 */
public class Constant {
    // 服务器根地址，以 "/" 结尾
    public static final String M_SEVER_ROOT = System.getProperty("elekta.server", "http://127.0.0.1:8765/");
    // 接口地址
    public static final String M_SEVER_URL = M_SEVER_ROOT + "api/";
    // 论坛地址
    public static final String M_SEVER_URL_BB = M_SEVER_ROOT + "bbs/";
    // 某一天的日程
    public static final String HOME_DAY_DATE = M_SEVER_URL + "schedule/listByDay.do";
    // 一个时间段内有日程的日期
    public static final String HOME_MONTH_DATE = M_SEVER_URL + "schedule/listByMonth.do";
    // token 在 SharedPreferences 中的键
    public static final String M_TOKEN_NAME = "token";
    // token 请求头的名字
    public static final String M_TOKEN_KEY = "token";
    // 待答问卷列表的缓存键
    public static final String M_ToDoFragment_Save = "ToDoFragment_Save";
}
