package com.wx.elekta.bean.date;

import java.util.ArrayList;

/***
 * 作用 ：某月中有日程的日期（HOME_MONTH_DATE 的返回）
 */
public class HomeCalendar {

    /**
     * code : 0000
     * text : success
     * data : {"schedule":[{"scheduleDate":"2017-05-02"}]}
     */
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    /**
     * Null when the reply has no data.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private ArrayList<ScheduleEntity> schedule;

        /**
         * Null when data has no schedule (e.g. "data":{}).
         */
        public ArrayList<ScheduleEntity> getSchedule() {
            return schedule;
        }

        public static class ScheduleEntity {
            /**
             * yyyy-MM-dd; stored as is in MyDateDBDao, and the calendar looks days up in this form.
             */
            private String scheduleDate;

            public String getScheduleDate() {
                return scheduleDate;
            }
        }
    }
}
