package com.wx.elekta.bean;

import java.io.Serializable;

/**
 * 作用;bean 的基类
 */

public class BaseBean implements Serializable {
}
