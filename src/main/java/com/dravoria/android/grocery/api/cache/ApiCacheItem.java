package com.dravoria.android.grocery.api.cache;

import com.dravoria.android.grocery.base.model.PersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;

import java.util.Date;

/**
 * A cached API response. url and creationTime are columns, so entries can be found by URL and
 * expired by age; the response itself lives only in the stored object.
 */
public class ApiCacheItem extends PersistentEntity {

    private static final long serialVersionUID = 7562214837014472236L;

    /**
     * The request URL, already URL-encoded by the caller. Not unique: the same URL may be stored
     * twice.
     */
    @Column
    private String url;

    /**
     * Milliseconds since the epoch.
     */
    @Column
    private long creationTime;

    private String jsonResponse;

    public ApiCacheItem(String url, String jsonResponse) {
        this.url = url;
        this.jsonResponse = jsonResponse;
        this.creationTime = new Date().getTime();
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    /**
     * Leaves out the response, which can be long.
     */
    @Override
    public String toString() {
        return "ApiCacheItem{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", creationTime=" + creationTime +
                '}';
    }
}
