/*
 * Callback reporting a yes or no existence result, or an error.
 */
package com.lanvalor.autoventa.Datasource.Listener;

public interface ExistsEventListener extends ErrorListener {
     void onExists(boolean esta);
}
