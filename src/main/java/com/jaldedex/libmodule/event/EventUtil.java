/*
 * Wraps the default EventBus in a single shared instance: subscribers call register to receive
 * events posted with sendMsg, and unRegister to stop receiving them.
 */
package com.jaldedex.libmodule.event;

import org.greenrobot.eventbus.EventBus;

/**
 * @description :EventBus 事件发布/订阅工具类
 */
public class EventUtil {

    private EventUtil() {

    }

    public static EventUtil getInstance() {
        return EventUtilHolder.sInstance;
    }

    /**
     * The holder is initialized only when getInstance first reads it, so the JVM builds the one
     * instance once without explicit locking.
     */
    private static class EventUtilHolder {
        private static final EventUtil sInstance = new EventUtil();
    }

    /**
     * 发布事件
     *
     * @param ev 事件内容
     */
    public  <T> void sendMsg(MessageEvent<T> ev) {
        EventBus.getDefault().post(ev);
    }

    /**
     * 订阅事件
     *
     * @param subscriber
     */
    public  void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * 取消订阅事件
     *
     * @param subscriber
     */
    public void unRegister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
