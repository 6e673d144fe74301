/*
 * Loads one Store by chain region id through the base Dao's get, passing a selection string such
 * as chainRegionId=42.
 */
package com.dravoria.android.grocery.store.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.store.Store;

public class StoreDao extends Dao<Store>
{
    public Store getByChainRegionId(long chainRegionId)
    {
        return (Store) this.get("chainRegionId=" + chainRegionId);
    }
}
