package com.welsafen.magis.rest.model.content;

import java.util.List;

/**
 * Free numbers of a country or region.
 */
public class CountryNumbersResponse {

    private List<CountryNumbers> countriesNumbers;

    public List<CountryNumbers> getCountriesNumbers() {
        return countriesNumbers;
    }

    /** The free numbers found. */
    public static class CountryNumbers {

        private List<String> numbers;

        public List<String> getNumbers() {
            return numbers;
        }
    }
}
