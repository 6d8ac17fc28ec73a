package com.welsafen.magis.rest.model.response;

/**
 * The country the server places the device's address in (ISO code).
 */
public class CountryResponse {

    private String country;

    public String getCountry() {
        return country;
    }
}
