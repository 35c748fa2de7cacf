/*
 * Declares Retrofit endpoints that each return an RxJava Observable of a response wrapper.
 * Multipart posts take a map of named RequestBody parts, and GET calls send their arguments as
 * query parameters. The paths start with a slash, so they resolve against the host of whichever
 * base URL the Retrofit instance was built with.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * @Description: 一些首页接口
 */
public interface BaseHttpApi {

    //文章请求地址
    @Multipart
    @POST("/api/Index/article")
    Observable<BaseResp> getIndexArticle(@PartMap Map<String, RequestBody> map);


    //获取验证码
    @GET("/api/ymyl/send_code")
    Observable<BaseCodeResp> getIndexCodeSend(@Query("phone") String phone);

    //获取红包
    @GET("/api/ymyl/sub_red")
    Observable<BaseCodeResp> getIndexRedGift(@Query("type") String type, @Query("user_id") String userId);


    /**
     * Sends the page address as the url query value; the reply is parsed as a BaseCodeResp.
     */
    @GET("/v1/share/analyse")
    Observable<BaseCodeResp> getYMCCArticle(@Query("url") String url);


    //修改实名
    @Multipart
    @POST("/api/ymyl/real_name")
    Observable<BaseResp> updateRealName(@PartMap Map<String, RequestBody> map);

    /**
     * Same shape as getYMCCArticle but on a different path; ArticleHttp calls it through the proxy
     * built on WEB_BASE_HAO.
     */
    @GET("/api/sign/get_sign_data")
    Observable<BaseCodeResp> getSignArticle(@Query("url") String url);
}
