package com.lanvalor.autoventa.General;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvalor.autoventa.Application.ArpaApplication;

/**
 * Typed access to the application's default SharedPreferences. Saving null removes the key, so a
 * later read gives the default again. Doubles are stored as the long bits of the value, which
 * keeps them exact.
 */
public class SharedPreferencesHelper {

    private SharedPreferences preferences;

    private SharedPreferencesHelper() {
        preferences = PreferenceManager.getDefaultSharedPreferences(ArpaApplication.getInstance());
    }

    /**
     * Needs ArpaApplication to have been created, since its context opens the preferences. Android
     * keeps one SharedPreferences per file, so each helper reads and writes the same values.
     */
    public static SharedPreferencesHelper getInstance() {
        return new SharedPreferencesHelper();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public Integer getInteger(String key, Integer defaultValue) {
        if (!preferences.contains(key)) return defaultValue;
        return preferences.getInt(key, 0);
    }

    public Double getDouble(String key, Double defaultValue) {
        if (!preferences.contains(key)) return defaultValue;
        return Double.longBitsToDouble(preferences.getLong(key, 0L));
    }

    public void save(String key, String value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putString(key, value).apply();
    }

    public void save(String key, Integer value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, Double value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }
}
