/*
 * Callback that receives a DataSourceError when an operation fails.
 */
package com.lanvalor.autoventa.Datasource.Listener;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;

public interface ErrorListener {
    void onError(DataSourceError error);
}
