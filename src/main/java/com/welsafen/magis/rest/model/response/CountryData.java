package com.welsafen.magis.rest.model.response;

import java.util.List;

/**
 * Countries the user can take a number in. A Country is a country or one of its regions.
 */
public class CountryData {

    private List<Country> relatedCountries;
    private List<Country> notRelatedCountries;

    /** The countries (or regions) with a free trial line for the user. */
    public List<Country> getRelatedCountries() {
        return relatedCountries;
    }

    public List<Country> getNotRelatedCountries() {
        return notRelatedCountries;
    }

    /** A country or region with the price and trial of its numbers. */
    public class Country {

        private String countryName;
        private String countryCode;
        private String prefix;
        private String flag;
        private int regionId;
        private boolean haveRegions;
        private boolean related;
        private int freeDays;
        private double subscriptionPrice;

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public int getRegionId() {
            return regionId;
        }

        public boolean haveRegions() {
            return haveRegions;
        }

        public boolean isRelated() {
            return related;
        }

        public void setRelated(boolean related) {
            this.related = related;
        }

        public int getFreeDays() {
            return freeDays;
        }

        public double getSubscriptionPrice() {
            return subscriptionPrice;
        }
    }
}
