/*
 * Plain entity that AppWidgetAppDao maps to one row of the APP_WIDGET_APP table, one field per
 * column.
 */
package com.welsafen.magis.data;

/**
 * A web link the server puts on the user's home screen.
 */
public class AppWidgetApp {

    /**
     * Null until stored; the DAO fills it with the row id after insert and treats null as having
     * no key.
     */
    private Long id;
    /**
     * The owning user's id; the DAO lists a user's links by it.
     */
    private long userId;
    private String name;
    private String link;
    private String description;
    private String iconUrl;

    /**
     * The DAO creates an empty entity and fills it from a cursor.
     */
    public AppWidgetApp() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
