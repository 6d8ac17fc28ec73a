/*
 * Plain data holder for one row of the MAGIS_CONTACT table. MagisContactDao reads and writes it
 * field by field. userId ties each contact to one user, and every other field is an optional
 * string that may be null.
 */
package com.welsafen.magis.data;

/**
 * A contact kept in the private phone book of a user.
 */
public class MagisContact {

    /**
     * Stays null until MagisContactDao inserts the row and writes back its row id.
     */
    private Long id;
    /**
     * The only non-null column besides the key. The per-user query in MagisContactDao filters on
     * it.
     */
    private long userId;
    private String displayName;
    private String phoneNumber;
    /**
     * A free-form string, stored and returned without any check by the DAO.
     */
    private String type;
    private String email;
    private String general;
    private String photoUrl;

    public MagisContact() {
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
