package com.dravoria.android.grocery.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoded error body of an API call: the HTTP status code and the server's messages.
 */
public class Status
{
    private int httpStatusCode;
    /**
     * Starts empty, so callers can check isEmpty before any messages are set.
     */
    private List<Message> messages = new ArrayList<Message>();

    public void setHttpStatusCode(int httpStatusCode)
    {
        this.httpStatusCode = httpStatusCode;
    }
    public List<Message> getMessages()
    {
        return messages;
    }
    public void setMessages(List<Message> messages)
    {
        this.messages = messages;
    }
}
