package com.lanvalor.autoventa.Application;

import android.app.Application;

import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;

/**
 * Application class named in the manifest. It keeps the running instance so code without a
 * Context can reach it, and owns the single local database helper shared by every screen.
 */
public class ArpaApplication extends Application {

    private static ArpaApplication instance;

    private ArpaDatabaseLocal database;

    /**
     * Set in onCreate, so it is null only before the application has been created.
     */
    public static ArpaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The helper is built on first use and the same one is returned afterwards.
     */
    public synchronized ArpaDatabaseLocal getDatabase() {
        if (database == null) {
            database = new ArpaDatabaseLocal(this);
        }
        return database;
    }
}
