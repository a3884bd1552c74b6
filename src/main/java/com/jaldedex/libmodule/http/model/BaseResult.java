package com.jaldedex.libmodule.http.model;

/**
 * 服务器返回的统一结构: status 0 为成功, msg 为提示, data 为数据
 */
public class BaseResult<T> {

    private int status;

    private String msg;

    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
