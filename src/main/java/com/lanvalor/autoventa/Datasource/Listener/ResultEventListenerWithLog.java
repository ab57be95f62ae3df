/*
 * Callback reporting a boolean outcome together with a log string.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface ResultEventListenerWithLog {
    void onResult(boolean resultado, String log);
}
