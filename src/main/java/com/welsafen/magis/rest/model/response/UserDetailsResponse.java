package com.welsafen.magis.rest.model.response;

import com.welsafen.magis.rest.model.entity.PhoneNumberEntry;

import java.util.List;

/**
 * The server's record of a user: the user's lines.
 */
public class UserDetailsResponse {

    private List<PhoneNumberEntry> voip;

    public List<PhoneNumberEntry> getVoip() {
        return voip;
    }
}
