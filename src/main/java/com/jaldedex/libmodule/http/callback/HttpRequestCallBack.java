package com.jaldedex.libmodule.http.callback;

import com.jaldedex.libmodule.http.exception.ApiException;

/**
 * HTTP请求回调接口
 *
 */

public interface HttpRequestCallBack<T> {

    /**
     * 请求成功
     *
     * @param data 请求获取数据
     */
    void onSuccess(T data);

    /**
     * 请求失败
     *
     * @param e Api网络请求异常
     */
    void onFail(ApiException e);

}
