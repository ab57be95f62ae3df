/*
 * Callback delivering a single found item of type T, or an error.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface FindEventListener<T> extends ErrorListener {
    void onFind(T e);
}
