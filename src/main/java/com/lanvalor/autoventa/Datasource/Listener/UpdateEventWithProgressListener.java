/*
 * Adds an integer progress callback to the update success and error callbacks.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface UpdateEventWithProgressListener extends UpdateEventListener {
    void onProgress(int progreso);
}
