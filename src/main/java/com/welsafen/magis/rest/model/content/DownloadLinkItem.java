package com.welsafen.magis.rest.model.content;

/**
 * An app or link to put on the home screen: an .apk or Play Store link is downloaded, an icon
 * drop is shown and installed on demand, any other link is a web link.
 */
public class DownloadLinkItem {

    private String name;
    private String packageName;
    private String link;
    private String iconUrl;
    private String description;
    private boolean iconDrop;
    private String tags;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIconDrop() {
        return iconDrop;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
