/*
 * Declares one callback that takes a component id, an event id and a parameter.
 */
package com.brivenor.courier.common.listener;

/**
 * 通用事件接口
 */
public interface ItemEventListener {
    public void onItemEvent(int componentID, int eventID, Object param);
}
