package com.lanvalor.autoventa.General;

/**
 * Mutable int holder, so a final local can be updated from a worker loop and read inside
 * Runnables posted to the UI thread. Starts at 0.
 */
public class IntClass {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
