/*
 * Callback signalling a data-less successful update, or an error.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface UpdateEventListener extends ErrorListener {
     void onSuccess();
}
