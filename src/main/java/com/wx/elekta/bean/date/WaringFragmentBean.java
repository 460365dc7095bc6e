/*
 * Holds one attention notice: the status envelope plus data.attention, a single record rather than
 * a list, with id, title, content, type, hospital id and name, creation and update dates, and a
 * treatment type.
 */
package com.wx.elekta.bean.date;

import com.wx.elekta.bean.BaseBean;

public class WaringFragmentBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {

        public AttentionEntity attention;

        public static class AttentionEntity {

            public String attentionContent;
            public String attentionCreateDate;
            public String attentionHospId;
            public String attentionHospName;
            public String attentionId;
            public String attentionTitle;
            public String attentionType;
            public String attentionUpdateDate;
            public String scheduleTreatType;
        }
    }
}
