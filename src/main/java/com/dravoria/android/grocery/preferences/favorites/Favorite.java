package com.dravoria.android.grocery.preferences.favorites;

/**
 * An item or brand the user can mark as a favorite.
 */
public class Favorite {

    /**
     * Constant names are the server's type text, matched exactly.
     */
    public enum FavoriteType {
        Item,
        Brand
    }

    private long id;
    private String title;
    private FavoriteType type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FavoriteType getType() {
        return type;
    }

    public void setType(FavoriteType type) {
        this.type = type;
    }
}
