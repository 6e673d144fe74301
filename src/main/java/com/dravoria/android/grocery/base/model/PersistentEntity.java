package com.dravoria.android.grocery.base.model;

import java.io.Serializable;

/**
 * Base of every stored entity. The id is the row id the database assigned; 0 means the entity was
 * never saved, so the next save inserts a new row. The id is not a column of its own: every table
 * already has its id as primary key.
 */
public abstract class PersistentEntity implements Serializable
{
    private static final long serialVersionUID = -3305127364719870281L;

    protected long id;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
