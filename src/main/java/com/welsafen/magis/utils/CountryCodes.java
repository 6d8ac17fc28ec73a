package com.welsafen.magis.utils;

import io.michaelrocks.libphonenumber.android.CountryCodeToRegionCodeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The countries a number can be registered in, with their calling codes, as libphonenumber knows
 * them.
 */
public class CountryCodes {

    /** Region code of libphonenumber's non-geographic numbers, which belong to no country. */
    private static final String NON_GEO_REGION = "001";

    /**
     * Maps each ISO 3166 alpha-2 code, upper case, to its spinner label "(XX) +NN", e.g. "DE" to
     * "(DE) +49".
     */
    public static HashMap<String, String> getAll() {
        HashMap<String, String> countryCodes = new HashMap<>();
        for (Map.Entry<Integer, List<String>> entry : CountryCodeToRegionCodeMap.getCountryCodeToRegionCodeMap().entrySet()) {
            for (String region : entry.getValue()) {
                if (!NON_GEO_REGION.equals(region)) {
                    countryCodes.put(region, "(" + region + ") +" + entry.getKey());
                }
            }
        }
        return countryCodes;
    }
}
