/*
 * Checks a mobile number against a regex that must match the whole string; null is rejected.
 */
package com.wx.elekta.utils;

/**
 * 输入校验
 */
public class VerifyUtil {
    // 11 位手机号码，1 开头，第二位 3-9
    public static boolean checkMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
