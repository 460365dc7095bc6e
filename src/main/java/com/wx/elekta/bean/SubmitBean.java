/*
 * Holds a response with the same envelope and nested data.user layout as the login result, except
 * that the user record here also carries userName.
 */
package com.wx.elekta.bean;

public class SubmitBean extends BaseBean {

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String token;
    public String type;



    public static class DataEntity {

        public UserEntity user;

        public static class UserEntity {
            public String userDeviceToken;
            public String userDeviceType;
            public String userId;
            public String userIp;
            public String userMobile;
            public String userMobileSmsCode;
            public String userMrNo;
            /**
             * The only field this user record has beyond the login user record.
             */
            public String userName;
            public String userState;
            public String userType;
        }
    }
}
