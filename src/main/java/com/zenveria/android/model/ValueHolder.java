package com.zenveria.android.model;

/**
 * Mutable holder for one int; the value is 0 until setValue is called.
 */
public class ValueHolder {

    private int value;

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(int value) {
        this.value = value;
    }

}
