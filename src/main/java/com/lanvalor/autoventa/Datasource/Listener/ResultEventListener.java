/*
 * Callback reporting a boolean outcome; it has no error callback.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface ResultEventListener {
    void onResult(boolean resultado);
}
