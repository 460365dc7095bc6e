/*
 * Both POST helpers start from getParams, which adds the stored token as a header, then send
 * asynchronously through x.http() to the given callback. PostTOJson turns the map into a JSON body
 * with Gson, e.g. {"id":"5"}; UpLoadFile sends multipart text fields followed by file parts under
 * their map keys.
 */
package com.wx.elekta.http;

import com.google.gson.Gson;
import com.wx.elekta.Constant;
import com.wx.elekta.utils.SPUtils;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 网络请求，每个请求都在头 Constant.M_TOKEN_KEY 里带上保存的 token
 */
public class Xutil {

    /**
     * 以 JSON 请求体 POST
     */
    public static void PostTOJson(String url, Map<String, String> map, CommonCallback<String> callback) {
        RequestParams params = getParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(new Gson().toJson(map));
        x.http().post(params, callback);
    }

    /**
     * multipart 上传：文本字段和文件
     */
    public static void UpLoadFile(String url, Map<String, String> map, Map<String, File> files, CommonCallback<String> callback) {
        RequestParams params = getParams(url);
        params.setMultipart(true);
        // Text fields are added before the files.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(params, callback);
    }

    private static RequestParams getParams(String url) {
        RequestParams params = new RequestParams(url);
        // With no saved token the header is still sent, carrying an empty string.
        params.addHeader(Constant.M_TOKEN_KEY, (String) SPUtils.get(x.app(), Constant.M_TOKEN_NAME, ""));
        return params;
    }
}
