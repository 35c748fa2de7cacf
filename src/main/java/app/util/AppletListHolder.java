/*
 * Keeps an in-memory list of applets fetched from the server and builds coupon page addresses.
 * loadApplets runs fetchApplets as a background task, which parses the server's JSON reply with
 * Gson and swaps in the new list; getApplets returns whichever list was last stored.
 */
package app.util;

import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.kt.CoroutineManager;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppletListHolder {

    /**
     * Volatile so a list stored by the background task is seen by other threads; it starts empty
     * and is only ever replaced whole.
     */
    private static volatile List<AppletListBean> applets = new ArrayList<>();

    public static void loadApplets() {
        // 获取数据列表（小程序列表）
        CoroutineManager.INSTANCE.submitTask(() -> fetchApplets());
    }

    public static void fetchApplets() {
        try {
            DataFromServer dfs = RainbowHttpApi.queryAppletList();
            List<AppletListBean> list = new Gson().fromJson(dfs.getReturnValue().toString(), new TypeToken<List<AppletListBean>>() {
            }.getType());
            // An empty or null parse result, or any exception, keeps the previous list.
            if (list != null && list.size() > 0) {
                applets = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildCouponUrl(String H5Url, String couponUrl, String appId) {
        // Only couponUrl is URL-encoded, so "a b&c" becomes "a+b%26c", while appId is appended as
        // given.
        String url = H5Url + "/coupon/smallProgram.html?url=" + encodeParam(couponUrl) + "&appId=" + appId;
        return url;
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server query on the calling thread and returns its reply as text.
     */
    public static String fetchCouponData(){
        DataFromServer dataFromServer = RainbowHttpApi.queryServiceStatus();
        return dataFromServer.getReturnValue().toString();
    }

    public static List<AppletListBean> getApplets() {
        return applets;
    }
}
