/*
 * Wraps a checked Parse SDK ParseException as an unchecked app exception, with an optional
 * message.
 */
package com.dravoria.android.grocery.exception;

import com.parse.ParseException;

public class SavingsParseException extends SavingsException {

    public SavingsParseException(ParseException ex){
        super(ex);
    }

    public SavingsParseException(String message, ParseException ex){
        super(message, ex);
    }
}
