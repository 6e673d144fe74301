/*
 * Wraps a JSON parsing failure as an unchecked app exception.
 */
package com.dravoria.android.grocery.exception;

import org.json.JSONException;

public class SavingsApiParserException extends SavingsException {

    public SavingsApiParserException(JSONException e){
        super(e);
    }

}
