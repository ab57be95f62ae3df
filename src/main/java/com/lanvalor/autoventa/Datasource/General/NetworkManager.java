package com.lanvalor.autoventa.Datasource.General;

import android.content.Context;

/**
 * Shared network access point for the data sources. There is one instance per process, tied to
 * the application context so it never keeps an Activity alive.
 */
public class NetworkManager {

    private static NetworkManager instance;

    private Context context;

    private NetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first call creates the instance; later calls return it whatever context they pass.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
