package com.lanvalor.autoventa.General;

import java.util.Observable;

/**
 * Observable holder of one value. Every setValue notifies the observers, even when the new value
 * equals the old one, so repeated states (for example loading with a new progress) reach them.
 */
public class Bindable<T> extends Observable {

    private T value;

    public Bindable(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Observers run on the calling thread and receive the new value as the update argument.
     */
    public void setValue(T value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}
