/*
 * Holds one voucher choice: its id, title, value in fen and the text shown for that value.
 */
package com.brivenor.courier.common.model;

/**
 * 代金券，金额单位为分
 */
public class Chit {

    /**
     * id starts at -1, so the title-and-text constructor keeps that marker.
     */
    private int id = -1, gold;
    private String title, valueText;

    /**
     * A gold of 300 shows as -￥3.0; no value text when gold is 0 or less.
     */
    public Chit(int id, String title, int gold) {
        this.id = id;
        this.title = title;
        this.gold = gold;
        // Dividing by 100.0 keeps the fen, so 1999 shows as -￥19.99 and 50 as -￥0.5.
        this.valueText = gold > 0 ? "-￥" + gold / 100.0 : "";
    }

    /**
     * A choice without a voucher: id -1 and gold 0.
     */
    public Chit(String title, String valueText) {
        this.title = title;
        this.valueText = valueText;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValueText() {
        return valueText;
    }

    public int getGold() {
        return gold;
    }
}
