/*
 * Unchecked app exception for network connection failures; ExceptionManager logs these but does
 * not report them to Crashlytics.
 */
package com.dravoria.android.grocery.exception;

public class SavingsConnectionException extends SavingsException {

    public SavingsConnectionException(Throwable ex){
        super(ex);
    }

    public SavingsConnectionException(String message, Throwable ex){
        super(message, ex);
    }
}
