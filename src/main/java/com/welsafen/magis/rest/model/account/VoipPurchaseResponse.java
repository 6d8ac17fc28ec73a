package com.welsafen.magis.rest.model.account;

import com.welsafen.magis.rest.model.entity.PhoneNumberEntry;

import java.util.List;

/**
 * The lines the user holds after buying one.
 */
public class VoipPurchaseResponse {

    public List<PhoneNumberEntry> listOfVoip;

    public List<PhoneNumberEntry> getListOfVoip() {
        return listOfVoip;
    }
}
