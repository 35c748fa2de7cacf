/*
 * Builds one shared OkHttpClient and lazily creates three Retrofit BaseHttpApi proxies on it, one
 * per base URL field of BaseUrl. Each getter first ensures the client exists, builds its proxy on
 * first use with Gson conversion and RxJava 2 call adaptation, and returns that same proxy on
 * later calls. The client uses a 10 MiB disk cache under the app cache directory, logs full
 * bodies, sets FORCE_NETWORK cache control on each network request and applies 20 second timeouts.
 * Because proxies are kept after creation, a later change to a BaseUrl field does not reach a
 * proxy that already exists.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkRequest {

    /**
     * In seconds; applied to connect, write and read.
     */
    public static final int DEFAULT_TIMEOUT = 20;

    private static OkHttpClient mOkHttpClient;
    private static BaseHttpApi baseHttpApi;
    private static BaseHttpApi baseSignHttpApi;//好地址
    private static BaseHttpApi baseYMCCHttpApi;

    /**
     * Both factories are shared by all three Retrofit builders.
     */
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();

    static {
        // Creates the client when the class loads, which needs MyApplication.getInstance() to be
        // ready so the cache directory can be read.
        getOkHttpClient();
    }

    /**
     * Returns the proxy for WEB_BASE_HAO; ArticleHttp uses it for the sign article, code, red gift
     * and real name calls.
     */
    public static BaseHttpApi getHAOObserve() {
        getOkHttpClient();
        if (null == baseSignHttpApi) {
            baseSignHttpApi = new Retrofit.Builder()
                    .addConverterFactory(gsonConverterFactory)//设置数据解析器
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .client(mOkHttpClient)
                    .baseUrl(BaseUrl.WEB_BASE_HAO)
                    .build()
                    .create(BaseHttpApi.class);
        }
        return baseSignHttpApi;
    }

    private static HttpLoggingInterceptor getHttpLog() {
        // BODY logs request and response lines, headers and bodies through Log.d under the Network
        // tag.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("Network", "OkHttp====Message:" + message);
            }
        });
        interceptor.setLevel(logLevel);
        return interceptor;
    }

    /**
     * Returns the proxy for WEB_BASE, which doHBK uses for the article post.
     */
    public static BaseHttpApi getObserve() {
        getOkHttpClient();
        if (null == baseHttpApi) {
            baseHttpApi = new Retrofit.Builder()
                    .addConverterFactory(gsonConverterFactory)//设置数据解析器
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .client(mOkHttpClient)
                    .baseUrl(BaseUrl.WEB_BASE)
                    .build()
                    .create(BaseHttpApi.class);
        }
        return baseHttpApi;
    }

    /**
     * 没有缓存，每次请求网络
     */
    public static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Replaces the request's cache control with FORCE_NETWORK, which asks for a fresh
            // network response, before passing the request on down the chain.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            return chain.proceed(request);
        }


    }

    /**
     * Does nothing when the client already exists; otherwise it builds the client inside a lock on
     * the class.
     */
    public static void getOkHttpClient() {

        if (mOkHttpClient == null) {
            synchronized (NetworkRequest.class) {
                //设置 网络缓存
                int cacheSize = 10 * 1048576;
                Cache cache = new Cache(new File(MyApplication.getInstance().getCacheDir(), "BYCache"), cacheSize);
                // The cache interceptor is a network interceptor, so it sees requests going to the
                // server. The logging interceptor is an application interceptor and sees each call
                // once.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .cache(cache)
                        .addNetworkInterceptor(new CacheInterceptor())
                        .addInterceptor(getHttpLog())
                        .retryOnConnectionFailure(true)//错误重连
                        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
                builder.cache(cache);
                mOkHttpClient = builder.build();

            }
        }


    }

    /**
     * Returns the proxy for WEB_BASE_YMCC, which doYMCC uses for the share analyse call.
     */
    public static BaseHttpApi getYMCCObserve() {
        getOkHttpClient();
        if (null == baseYMCCHttpApi) {
            baseYMCCHttpApi = new Retrofit.Builder()
                    .addConverterFactory(gsonConverterFactory)//设置数据解析器
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .client(mOkHttpClient)
                    .baseUrl(BaseUrl.WEB_BASE_YMCC)
                    .build()
                    .create(BaseHttpApi.class);
        }
        return baseYMCCHttpApi;
    }
}
