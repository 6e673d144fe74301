/*
 * Unchecked base exception for the app's errors, so subclasses need not be declared in throws
 * clauses.
 */
package com.dravoria.android.grocery.exception;

public class SavingsException extends RuntimeException {

    public SavingsException(String detailMessage) {
        super(detailMessage);
    }

    public SavingsException(Throwable e){
        super(e);
    }

    public SavingsException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
