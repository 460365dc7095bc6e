/*
 * Holds one page of messages: a status envelope, then data.messages with paging counters and a
 * result list of messages, each with an id, title, content, time, type, status and owning user id.
 */
package com.wx.elekta.bean.consult;

import com.wx.elekta.bean.BaseBean;

import java.util.List;

/**
 * 作用 :消息
 */

public class MessageFgBean extends BaseBean{

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {

        public MessagesEntity messages;

        public static class MessagesEntity {

            public int pageNo;
            public int pageSize;
            public int pageTotal;
            public int start;
            public int totalCount;
            public List<ResultEntity> result;

            public static class ResultEntity {

                /**
                 * Every message field, status and type included, is text, so checks against codes
                 * must be string comparisons.
                 */
                public String messageContent;
                public String messageId;
                public String messageStatus;
                public String messageTime;
                public String messageTitle;
                public String messageType;
                public String userId;
            }
        }
    }
}
