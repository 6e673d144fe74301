/*
 * Base for persisted entities that take part in syncing: each one carries an update time, a synced
 * flag and a sync version. Subclasses supply their unique identifier both as a string and as a
 * Long.
 */
package com.dravoria.android.grocery.base.model;

public abstract class SyncablePersistentEntity extends PersistentEntity
{
    protected long updateTime = 0L;
    protected boolean synced = false;
    /**
     * Starts at 1 and can only grow, through incrementVersion; no setter exists.
     */
    protected long syncVersion = 1L;

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getSyncVersion() {
        return syncVersion;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void incrementVersion()
    {
        syncVersion++;
    }

    public abstract String getStringUniqueIdentifier();
    public abstract Long getUniqueIdentifier();
}
