/*
 * Holds one doctor profile: the status envelope plus data.doctor with id, name, hospital, summary,
 * content, photo directory and URL, a picture list and dates.
 */
package com.wx.elekta.bean.doctor;

import com.wx.elekta.bean.BaseBean;

import java.util.List;

public class DoctorDescriptionBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {

        public DoctorEntity doctor;

        public static class DoctorEntity {

            public String doctorContent;
            public String doctorCreateDate;
            public String doctorHospId;
            public String doctorHospName;
            public String doctorId;
            public String doctorName;
            public String doctorPhotoDir;
            public String doctorPhotoUrl;
            /**
             * The element type is left open, so each entry must be cast to a known type before
             * use.
             */
            public List<?> doctorPicList;
            public String doctorSummary;
            public String doctorUpdateDate;
        }
    }
}
