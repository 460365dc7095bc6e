package com.wx.elekta.bean.date;

import com.wx.elekta.bean.BaseBean;

/**
 * Status-only reply with no data field; code is a String.
 */
public class PraiseBean extends BaseBean {

    /**
     * code : 200
     * text : success
     * title : success
     * type : success
     */

    public String code;
    public String text;
    public String title;
    public String type;
}
