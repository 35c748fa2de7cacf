/*
 * Runs the app's article, code, red gift, real name and share calls and reports each outcome as a
 * string through a ResultCallback. Each public method first checks connectivity and reports a
 * no-network message right away if there is none. Otherwise it picks a BaseHttpApi proxy from
 * NetworkRequest, runs the request on the io scheduler and delivers the results on the Android
 * main thread. Replies follow one of two rules: err equal to 1 for BaseResp replies, or a code
 * field whose success value varies by call (0 for doHAO and doYMCC, 1 for the code and red gift
 * calls). Every transport failure maps to one fixed network-failure message.
 */
package com.renvovan.rainbowchat.logic.add.http.bean;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.logic.add.http.base.BaseCodeResp;
import com.renvovan.rainbowchat.logic.add.http.base.BaseResp;
import com.renvovan.rainbowchat.logic.add.http.base.HttpConstants;
import com.renvovan.rainbowchat.logic.add.http.base.NetworkRequest;
import com.renvovan.rainbowchat.logic.add.http.bean.entity.ArticleExampleReq;
import com.renvovan.rainbowchat.logic.add.util.NetUtils;
import com.renvovan.rainbowchat.logic.add.util.RequestBodyUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ArticleHttp {

    /**
     * The simple class name, ArticleHttp, tags every log line here.
     */
    private final String TAG = getClass().getSimpleName();

    private static ArticleHttp mInstance;

    /**
     * Creates the shared instance on the first call and returns that instance on later calls; the
     * null check runs without a lock.
     */
    public static ArticleHttp getInstance() {
        if (null == mInstance) {
            mInstance = new ArticleHttp();
        }
        return mInstance;
    }

    /**
     * 好地址接口
     */
    public void doHAO(String req, final ResultCallback listener) {
        // Without a network the listener gets the no-network message synchronously, on the
        // caller's thread, and no request is made.
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // Sends req as the url query of the sign article call on the WEB_BASE_HAO proxy.
            // subscribeOn moves the request to the io pool, and observeOn brings every callback
            // back to the main thread.
            NetworkRequest.getHAOObserve().getSignArticle(req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseCodeResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseCodeResp bean) {
                            Log.d(TAG, JSON.toJSONString(bean));

                            // A code of 0 counts as success through handlerCodeNextResult. The
                            // inner callback's empty success message is ignored, and the listener
                            // gets the reply's data instead.
                            handlerCodeNextResult(bean.getCode(), bean.getMsg(), new ResultCallback() {
                                @Override
                                public void onError(String msg) {
                                    listener.onError(msg);
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    // bean is the enclosing onNext argument, so the data comes
                                    // from the same reply whose code was just checked.
                                    listener.onSuccess(bean.getData());
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            // Any transport or parse failure, such as a timeout or a non-JSON
                            // body, reaches the listener as the same fixed message; the detail
                            // goes only to the log.
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            // For a normal single reply this runs after onNext and only logs.
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }

    /**
     * 文章接口
     */
    public void doHBK(ArticleExampleReq req, final ResultCallback listener) {
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // Both values become multipart parts named type and base_url, and RequestBodyUtil
            // turns the map into the part map the API expects.
            Map<String, String> params = new HashMap();
            params.put("type", req.getType());
            params.put("base_url", req.getBase_url());

            // Uses the WEB_BASE proxy, unlike the other calls, which use the HAO or YMCC proxies.
            NetworkRequest.getObserve().getIndexArticle(RequestBodyUtil.generateRequestBody(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResp bean) {
                            Log.d(TAG, JSON.toJSONString(bean));

                            // An err of 1 means success; an err of 0 with a msg set sends that msg
                            // to onError.
                            handlerNextResult(bean.getErr(), bean.getMsg(), new ResultCallback() {
                                @Override
                                public void onError(String msg) {

                                    listener.onError(msg);
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    // On success the listener gets the data object as a JSON
                                    // string from BaseResp.getData, not msg.
                                    listener.onSuccess(bean.getData());
                                }
                            });

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param listener
     */
    public void doRGCodeSend(String phone, final ResultCallback listener) {
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // Sends phone as the phone query on the WEB_BASE_HAO proxy.
            NetworkRequest.getHAOObserve().getIndexCodeSend(phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseCodeResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseCodeResp resp) {
                            Log.d(TAG, JSON.toJSONString(resp));

                            // Unlike doHAO, success here is code 1, and in both branches the
                            // listener receives msg rather than data.
                            if (1 == resp.getCode()) {
                                listener.onSuccess(resp.getMsg());
                            } else {
                                listener.onError(resp.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }

    /**
     * 获取红包
     *
     * @param type
     * @param userId
     * @param listener
     */
    public void doRGSend(String type, String userId, final ResultCallback listener) {
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // type and userId go out as the type and user_id query values.
            NetworkRequest.getHAOObserve().getIndexRedGift(type, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseCodeResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseCodeResp resp) {
                            Log.d(TAG, JSON.toJSONString(resp));
                            // Same rule as doRGCodeSend: code 1 passes msg to onSuccess, and any
                            // other code passes msg to onError.
                            if (1 == resp.getCode()) {
                                listener.onSuccess(resp.getMsg());
                            } else {
                                listener.onError(resp.getMsg());
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }

    /**
     * 修改实名
     *
     * @param userId
     * @param name
     * @param phone
     * @param idnum
     * @param birthday
     * @param listener
     */
    public void doRName(String userId, String name, String phone, String idnum, String birthday, final ResultCallback listener) {
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // Builds the part map the same way as doHBK but sends it on the WEB_BASE_HAO proxy
            // instead of WEB_BASE.
            Map<String, String> params = new HashMap();
            params.put("user_id", userId);
            params.put("name", name);
            params.put("phone", phone);
            params.put("idnum", idnum);
            params.put("birthday", birthday);

            Log.d("canshu", "shuju+" + params);

            Log.d("canshu", "shuju+" + RequestBodyUtil.generateRequestBody(params));

            NetworkRequest.getHAOObserve().updateRealName(RequestBodyUtil.generateRequestBody(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResp bean) {
                            Log.d(TAG, JSON.toJSONString(bean));
                            // Judged by err equal to 1, as in doHBK; on success the listener gets
                            // the data JSON string.
                            handlerNextResult(bean.getErr(), bean.getMsg(), new ResultCallback() {
                                @Override
                                public void onError(String msg) {

                                    listener.onError(msg);
                                }

                                @Override
                                public void onSuccess(String msg) {

                                    listener.onSuccess(bean.getData());
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }

    /**
     * 分享解析接口
     *
     * @param req
     * @param listener
     */
    public void doYMCC(String req, final ResultCallback listener) {
        if (NetUtils.isNetworkAvailable(MyApplication.getInstance())) {

            // Sends req as the url query on the WEB_BASE_YMCC proxy.
            NetworkRequest.getYMCCObserve().getYMCCArticle(req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseCodeResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseCodeResp resp) {
                            Log.d(TAG, JSON.toJSONString(resp));
                            // Success is code 0 here, as in doHAO but checked inline, and the
                            // listener gets data; any other code sends msg to onError.
                            if (0 == resp.getCode()) {
                                listener.onSuccess(resp.getData());
                            } else {
                                listener.onError(resp.getMsg());
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                            listener.onError("网络请求失败");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onCompleted");
                        }
                    });
        } else {
            listener.onError("当前没有网络");
        }
    }


    /**
     * Maps a code-style reply onto the callback: code 0 calls onSuccess with an empty string, and
     * any other code calls onError with msg.
     */
    public void handlerCodeNextResult(int code, String msg, ResultCallback callback) {
        if (code == HttpConstants.HTTP_RESPONSE_CODE) {
            //成功
            if (null != callback) {
                callback.onSuccess("");
            }
        } else {
            callback.onError(msg);
        }

    }

    /**
     * Maps an err-style reply with 1 as the success value: err 1 calls onSuccess with an empty
     * string, while err 0 or 302 calls onError with msg.
     */
    public void handlerNextResult(int code, String msg, ResultCallback callback) {
        if (HttpConstants.HTTP_RESPONSE_SUCCESS == code) {
            //成功
            if (null != callback) {
                callback.onSuccess("");
            }
        } else {
            callback.onError(msg);
        }

    }

}
