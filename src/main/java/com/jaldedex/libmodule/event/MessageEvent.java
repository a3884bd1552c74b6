package com.jaldedex.libmodule.event;

/**
 * @description :EventBus 事件，订阅者按 code 区分
 */
public class MessageEvent<T> {

    private final int code;

    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
