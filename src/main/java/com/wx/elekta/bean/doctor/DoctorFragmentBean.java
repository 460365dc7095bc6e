/*
 * Holds one page of exam records: the status envelope, then data.examList with paging counters and
 * a result list where each entry describes one user exam with doctor, progress, dates and status.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

import java.util.List;

public class DoctorFragmentBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {

        public ExamListEntity examList;

        public static class ExamListEntity {

            /**
             * Paging counters are primitive ints, so missing values read as 0 and cannot be told
             * apart from a real zero.
             */
            public int pageNo;
            public int pageSize;
            public int pageTotal;
            public int start;
            public int totalCount;
            public List<ResultEntity> result;

            public static class ResultEntity {

                public String examId;
                public String examTime;
                public String userExamCreateDate;
                public String userExamDoctorId;
                public String userExamDoctorName;
                public String userExamDoctorWord;
                public String userExamExpireDate;
                public String userExamFinish;
                public String userExamId;
                /**
                 * Progress, total, finish and status are all text, so any arithmetic on them needs
                 * parsing first.
                 */
                public String userExamProgress;
                public String userExamStartDate;
                public String userExamStatus;
                public String userExamSummary;
                public String userExamTitle;
                public String userExamTotal;
                public String userExamUpdateDate;
                public String userId;
            }
        }
    }
}
