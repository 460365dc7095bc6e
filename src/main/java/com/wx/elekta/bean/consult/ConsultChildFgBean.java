/*
 * Holds one page of information items: a status envelope, then data.info with paging counters and
 * a result list whose entries each carry an id, title, summary, content, picture URL and
 * timestamps.
 */
package com.wx.elekta.bean.consult;

import com.wx.elekta.bean.BaseBean;

import java.util.List;

/**
 * 作用;资讯的子节点
 */

public class ConsultChildFgBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {

        public InfoEntity info;

        public static class InfoEntity {

            public int pageNo;
            public int pageSize;
            public int pageTotal;
            public int start;
            public int totalCount;
            /**
             * Stays null until filled, so callers must check it before iterating; the int counters
             * above read as 0 when absent.
             */
            public List<ResultEntity> result;

            public static class ResultEntity {

                public String infoContent;
                public String infoCreateDate;
                public String infoId;
                public String infoPicUrl;
                public String infoSummary;
                public String infoTime;
                public String infoTitle;
                public String infoUpdateDate;
            }
        }
    }
}
