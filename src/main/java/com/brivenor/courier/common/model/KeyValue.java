/*
 * Pairs a string key with any value. isKey compares keys with equals, so a pair built with a null
 * key throws when isKey is called.
 */
package com.brivenor.courier.common.model;

/**
 * 一个key，value的模型
 */
public class KeyValue {

    private String key;
    private Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean isKey(String key) {
        return this.key.equals(key);
    }

    public Object getValue() {
        return value;
    }
}
