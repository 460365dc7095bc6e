/*
 * Converts JSON into the given class with one shared Gson instance; any exception leads to an L.e
 * call and a null return.
 */
package com.wx.elekta.utils;

import com.google.gson.Gson;

/**
 * JSON 转实体，解析失败返回 null
 */
public class GsonUtils {
    private static final Gson mGson = new Gson();

    public static <T> T json2Bean(String json, Class<T> clazz) {
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            L.e("GsonUtils", e.toString());
            return null;
        }
    }
}
