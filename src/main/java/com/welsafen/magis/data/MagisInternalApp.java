/*
 * Plain row object for one app placed in the virtual space: a nullable database key, the owning
 * user's id, the package name and a virtualAppUserId number. MagisInternalAppDao fills and reads
 * these fields column by column.
 */
package com.welsafen.magis.data;

/**
 * An app the user installed into the virtual space.
 */
public class MagisInternalApp {

    private Long id;
    private long userId;
    private String packageName;
    private int virtualAppUserId;

    public MagisInternalApp() {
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVirtualAppUserId() {
        return virtualAppUserId;
    }

    public void setVirtualAppUserId(int virtualAppUserId) {
        this.virtualAppUserId = virtualAppUserId;
    }
}
