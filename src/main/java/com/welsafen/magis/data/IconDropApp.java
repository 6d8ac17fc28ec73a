/*
 * Plain data holder for one row of the ICON_DROP_APP table. IconDropAppDao reads and writes it
 * field by field. userId links each row to a user, and IconDropAppDao can select all rows for one
 * user by that id.
 */
package com.welsafen.magis.data;

/**
 * An app the server offers as an icon on the user's home screen, installed on demand.
 */
public class IconDropApp {

    /**
     * Null until the row is inserted. The DAO then sets it to the assigned row id.
     */
    private Long id;
    /**
     * Matched by IconDropAppDao's per-user query, which returns every row whose USER_ID equals the
     * given id.
     */
    private long userId;
    private String name;
    private String link;
    private String description;
    private String iconUrl;
    private String packageName;
    /**
     * Stored as the integer 1 or 0, like isInstalled below.
     */
    private boolean isIconDrop;
    private boolean isInstalled;

    public IconDropApp() {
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean getIsIconDrop() {
        return isIconDrop;
    }

    public void setIsIconDrop(boolean isIconDrop) {
        this.isIconDrop = isIconDrop;
    }

    public boolean getIsInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }
}
