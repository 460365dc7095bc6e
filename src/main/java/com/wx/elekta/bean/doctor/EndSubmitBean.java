package com.wx.elekta.bean.doctor;

/**
 * 作用 :最终的提交信息
 */

public class EndSubmitBean  {


    /**
     * code : 200
     * data : {"userExamFeedback":""}
     * text : success
     * title : success
     * type : success
     */

    public String code;
    /**
     * Unlike the other replies this class does not extend BaseBean, so it is not Serializable.
     */
    public DataEntity data;
    public String text;
    public String title;
    public String type;



    public static class DataEntity {
        /**
         * userExamFeedback :
         */

        public String userExamFeedback;
    }
}
