/*
 * A serializable holder for one text remark, read and written through its accessor pair; text
 * starts as null.
 */
package com.brivenor.courier.common.model;

import java.io.Serializable;

public class Remark implements Serializable {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
