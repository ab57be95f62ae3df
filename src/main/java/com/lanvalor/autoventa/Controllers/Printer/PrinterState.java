/*
 * Connection states PrinterController publishes to observers; idle is only the initial value.
 */
package com.lanvalor.autoventa.Controllers.Printer;

public enum PrinterState {
    idle,
    connecting,
    connected,
    disconnected
}
