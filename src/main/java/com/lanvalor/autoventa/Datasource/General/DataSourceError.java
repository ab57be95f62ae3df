/*
 * Carries a message and an ErrorType that defaults to generalError; the no-argument constructor
 * leaves the message null.
 */
package com.lanvalor.autoventa.Datasource.General;

public class DataSourceError {

    String message;
    ErrorType errorType = ErrorType.generalError;

    public DataSourceError(String message) {
        this.message = message;
    }

    public DataSourceError() { }

    public String getMessage() {
        return message;
    }

    public enum ErrorType {
        requestError,
        generalError
    }

}
