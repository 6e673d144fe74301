/*
 * Turns a JSON error response from the API into an exception whose message is the raw JSON text
 * and whose Status holds the HTTP status code and the list of coded messages.
 */
package com.dravoria.android.grocery.exception;

import com.dravoria.android.grocery.base.model.Message;
import com.dravoria.android.grocery.base.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavingsApiErrorException extends SavingsException {

    private final Status errorStatus = new Status();

    /**
     * Expects httpStatusCode as an int and a messages array whose entries are objects with code
     * and text. A missing key throws JSONException and a non-object entry throws
     * ClassCastException, so no exception object is built.
     */
    public SavingsApiErrorException(JSONObject jsonObject) throws JSONException {
        super(jsonObject.toString());
        errorStatus.setHttpStatusCode(jsonObject.getInt("httpStatusCode"));
        JSONArray jsonMessages = jsonObject.getJSONArray("messages");
        List<Message> messages = new ArrayList<Message>(jsonMessages.length());
        for (int i = 0; i < jsonMessages.length(); i++) {
            JSONObject jsonMessage = (JSONObject) jsonMessages.get(i);
            Message message = new Message();
            // The JSON code field becomes the message's sub-code.
            message.setSubCode(jsonMessage.getInt("code"));
            message.setText(jsonMessage.getString("text"));
            messages.add(message);
        }
        errorStatus.setMessages(messages);

        errorStatus.setHttpStatusCode(jsonObject.getInt("httpStatusCode"));
    }

    public Status getErrorStatus() {
        return errorStatus;
    }
}
