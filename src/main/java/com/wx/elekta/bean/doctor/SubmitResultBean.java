/*
 * Holds only the status envelope of a submit response, with no data part.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

/**
 * 作用 :每次提交 返回信息的 success
 */

public class SubmitResultBean  extends  BaseBean{

    public String code;
    public String text;
    public String title;
    public String type;

}
