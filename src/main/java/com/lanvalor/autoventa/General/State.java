package com.lanvalor.autoventa.General;

/**
 * Progress of an asynchronous operation, published through a Bindable.
 */
public enum State {
    idle,
    loading,
    success,
    error
}
