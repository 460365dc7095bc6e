/*
 * Holds the schedule entries of one day as private fields behind getters and setters. The outer
 * object carries a status envelope of code, text, title and type plus a DataEntity, which wraps a
 * ScheduleEntity, which owns the list of ResultEntity items. Each class in this chain implements
 * Serializable, so a whole response can go through Java serialization in one piece. Setters only
 * store the reference given and getters return it, with no copying or checks.
 */
package com.wx.elekta.bean.date;

import java.io.Serializable;
import java.util.List;

/***
 * 作用 ：每天的日程数据
 */
public class HomeDateForDay   implements Serializable {

    /**
     * All five fields are null until their setters run, so getData returns null on a freshly built
     * object.
     */
    private String code;
    private DataEntity data;
    private String text;
    private String title;
    private String type;

    /**
     * Each setter stores its argument as is, null included, and the matching getter hands back
     * that same value.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored DataEntity itself, so changes made through the result are seen by every
     * other holder of this object.
     */
    public DataEntity getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Declares Serializable itself because a static nested class does not take on the outer
     * class's interfaces; without it, serializing a HomeDateForDay holding a DataEntity would
     * throw NotSerializableException.
     */
    public static class DataEntity implements Serializable{

        /**
         * Null until setSchedule runs; callers walking data.schedule.result need a null check at
         * each level.
         */
        private ScheduleEntity schedule;

        public void setSchedule(ScheduleEntity schedule) {
            this.schedule = schedule;
        }

        public ScheduleEntity getSchedule() {
            return schedule;
        }

        public static class ScheduleEntity implements Serializable{
            /**
             * Null until setResult runs, so callers must treat a missing list and an empty list as
             * separate cases when iterating.
             */
            private List<ResultEntity> result;

            /**
             * Keeps the caller's list object, so later additions or removals on that list show up
             * here too.
             */
            public void setResult(List<ResultEntity> result) {
                this.result = result;
            }

            public List<ResultEntity> getResult() {
                return result;
            }

            /**
             * One entry per scheduled item; dates, times, queue and wait values are kept as the
             * text supplied and never parsed here.
             */
            public static class ResultEntity  implements Serializable{

                private String scheduleAddr;
                private String scheduleDate;
                private String scheduleDatePart;
                /**
                 * The first, last and next times are set independently; nothing in this class
                 * keeps them in order or consistent with each other.
                 */
                private String scheduleFirstTime;
                private String scheduleHospId;
                private String scheduleHospName;
                /**
                 * A primitive int, so an id that was never set reads as 0 and cannot be told from
                 * a real id of 0.
                 */
                private int scheduleId;
                private String scheduleLastTime;
                private String scheduleNextTime;
                private String scheduleQueue;
                /**
                 * Also a primitive, defaulting to 0 when never set, while every String field
                 * defaults to null.
                 */
                private int scheduleStatus;
                private String scheduleTime;
                private String scheduleTreatItem;
                /**
                 * Part and part name are stored separately, and no code here keeps the name in
                 * step with the part.
                 */
                private String scheduleTreatPart;
                private String scheduleTreatPartName;
                private String scheduleTreatType;
                private String scheduleType;
                private String scheduleWaitTime;

                public void setScheduleAddr(String scheduleAddr) {
                    this.scheduleAddr = scheduleAddr;
                }

                public void setScheduleDate(String scheduleDate) {
                    this.scheduleDate = scheduleDate;
                }

                public void setScheduleDatePart(String scheduleDatePart) {
                    this.scheduleDatePart = scheduleDatePart;
                }

                public void setScheduleFirstTime(String scheduleFirstTime) {
                    this.scheduleFirstTime = scheduleFirstTime;
                }

                public void setScheduleHospId(String scheduleHospId) {
                    this.scheduleHospId = scheduleHospId;
                }

                public void setScheduleHospName(String scheduleHospName) {
                    this.scheduleHospName = scheduleHospName;
                }

                public void setScheduleId(int scheduleId) {
                    this.scheduleId = scheduleId;
                }

                public void setScheduleLastTime(String scheduleLastTime) {
                    this.scheduleLastTime = scheduleLastTime;
                }

                public void setScheduleNextTime(String scheduleNextTime) {
                    this.scheduleNextTime = scheduleNextTime;
                }

                public void setScheduleQueue(String scheduleQueue) {
                    this.scheduleQueue = scheduleQueue;
                }

                public void setScheduleStatus(int scheduleStatus) {
                    this.scheduleStatus = scheduleStatus;
                }

                public void setScheduleTime(String scheduleTime) {
                    this.scheduleTime = scheduleTime;
                }

                public void setScheduleTreatItem(String scheduleTreatItem) {
                    this.scheduleTreatItem = scheduleTreatItem;
                }

                public void setScheduleTreatPart(String scheduleTreatPart) {
                    this.scheduleTreatPart = scheduleTreatPart;
                }

                public void setScheduleTreatPartName(String scheduleTreatPartName) {
                    this.scheduleTreatPartName = scheduleTreatPartName;
                }

                public void setScheduleTreatType(String scheduleTreatType) {
                    this.scheduleTreatType = scheduleTreatType;
                }

                public void setScheduleType(String scheduleType) {
                    this.scheduleType = scheduleType;
                }

                public void setScheduleWaitTime(String scheduleWaitTime) {
                    this.scheduleWaitTime = scheduleWaitTime;
                }

                public String getScheduleAddr() {
                    return scheduleAddr;
                }

                public String getScheduleDate() {
                    return scheduleDate;
                }

                public String getScheduleDatePart() {
                    return scheduleDatePart;
                }

                public String getScheduleFirstTime() {
                    return scheduleFirstTime;
                }

                public String getScheduleHospId() {
                    return scheduleHospId;
                }

                public String getScheduleHospName() {
                    return scheduleHospName;
                }

                public int getScheduleId() {
                    return scheduleId;
                }

                public String getScheduleLastTime() {
                    return scheduleLastTime;
                }

                public String getScheduleNextTime() {
                    return scheduleNextTime;
                }

                public String getScheduleQueue() {
                    return scheduleQueue;
                }

                /**
                 * Returns 0 for an entry whose status was never set, so a status of 0 alone does
                 * not show the value was supplied.
                 */
                public int getScheduleStatus() {
                    return scheduleStatus;
                }

                public String getScheduleTime() {
                    return scheduleTime;
                }

                public String getScheduleTreatItem() {
                    return scheduleTreatItem;
                }

                public String getScheduleTreatPart() {
                    return scheduleTreatPart;
                }

                public String getScheduleTreatPartName() {
                    return scheduleTreatPartName;
                }

                public String getScheduleTreatType() {
                    return scheduleTreatType;
                }

                public String getScheduleType() {
                    return scheduleType;
                }

                public String getScheduleWaitTime() {
                    return scheduleWaitTime;
                }
            }
        }
    }
}
