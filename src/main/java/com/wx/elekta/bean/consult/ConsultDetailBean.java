package com.wx.elekta.bean.consult;

import com.wx.elekta.bean.BaseBean;

/**
 * 作用;资讯详情的bean
 */
public class ConsultDetailBean extends BaseBean {
}
