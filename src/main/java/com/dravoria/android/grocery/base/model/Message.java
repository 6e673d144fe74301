/*
 * Holds an integer sub-code together with a text, each read and written through its own getter and
 * setter.
 */
package com.dravoria.android.grocery.base.model;

public class Message
{
    private int subCode;
    private String text;

    public int getSubCode()
    {
        return subCode;
    }
    public void setSubCode(int subCode)
    {
        this.subCode = subCode;
    }
    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
}
