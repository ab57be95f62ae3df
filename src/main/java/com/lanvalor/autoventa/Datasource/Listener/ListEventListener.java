/*
 * Callback delivering an ArrayList of T that was found, or an error.
 */
package com.lanvalor.autoventa.Datasource.Listener;

import java.util.ArrayList;

public interface ListEventListener<T> extends ErrorListener {
    void onFind(ArrayList<T> array);
}
