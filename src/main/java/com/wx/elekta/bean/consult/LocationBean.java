/*
 * Holds a list of tree entries, each an id with x, y, width and height integers that all read as 0
 * when no value is supplied.
 */
package com.wx.elekta.bean.consult;

import com.wx.elekta.bean.BaseBean;

import java.util.List;

/**
 * 作用;通过ID 去 解析json文件
 */
public class LocationBean extends BaseBean {
    public List<JsondataEntity> jsondata;

    public static class JsondataEntity {
        /**
         * treeH : 0
         * treeId : 1
         * treeW : 0
         * treeX : 0
         * treeY : 0
         */

        public int treeH;
        public int treeId;
        public int treeW;
        public int treeX;
        public int treeY;
    }
}
