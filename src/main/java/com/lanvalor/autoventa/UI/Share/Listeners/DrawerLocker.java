/*
 * Callback that turns drawer interaction on or off.
 */
package com.lanvalor.autoventa.UI.Share.Listeners;

public interface DrawerLocker {

    void setDrawerEnabled(boolean enabled);
}
