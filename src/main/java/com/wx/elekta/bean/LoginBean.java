/*
 * Holds the result of a login request as plain public fields: a status envelope of code, text,
 * title, type and token, with the user record nested under data.user and every field null until
 * filled.
 */
package com.wx.elekta.bean;

/**
 * 作用;登录返回的数据
 */

public class LoginBean extends BaseBean {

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
            public String userState;
            public String userType;
        }
    }
}
