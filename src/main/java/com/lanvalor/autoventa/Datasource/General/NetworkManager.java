package com.lanvalor.autoventa.Datasource.General;

import android.content.Context;

/**
 * Shared network access point for the data sources, one instance per process.
 */
public class NetworkManager {

    private static NetworkManager instance;

    /**
     * The first call creates the instance; later calls return it whatever context they pass.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }
}
