package com.welsafen.magis.rest.model.entity;

/**
 * One line of the user: its number and its id on the server.
 */
public class PhoneNumberEntry {

    private long phoneNumberId;
    private PhoneNumberModel phoneNumber;

    public long getPhoneNumberId() {
        return phoneNumberId;
    }

    public PhoneNumberModel getPhoneNumber() {
        return phoneNumber;
    }
}
