package com.jaldedex.libmodule.http.exception;

/**
 * Api网络请求异常（Java 回调 HttpRequestCallBack 使用）
 */
public class ApiException extends Exception {
}
