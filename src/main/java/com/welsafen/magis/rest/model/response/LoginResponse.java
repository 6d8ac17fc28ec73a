/*
 * Carries the result of a login as read-only values: the session token, whether the user is
 * registered, a line price and local country code, and the nested user, payment, wallpaper and
 * line data. The wallpapers are the only part a caller can replace after the object exists.
 */
package com.welsafen.magis.rest.model.response;

import com.welsafen.magis.rest.model.entity.PhoneNumberEntry;
import com.welsafen.magis.rest.model.entity.WallpapersModel;

import java.util.List;

/**
 * The server's answer to a login: the session token, the user, the payment state, the user's
 * lines and the wallpapers of the user's group.
 */
public class LoginResponse {

    private String token;
    private boolean registered;
    private int lineOnEnrol;
    private double phoneLinePrice;
    private String localUserCountryCode;
    private LoginUser loginUser;
    private PaymentModel paymentModel;
    private WallpapersModel wallpapersModel;
    /**
     * Each entry pairs a line's server id with its PhoneNumberModel. An unset list reads null, so
     * check it before iterating.
     */
    private List<PhoneNumberEntry> voip;

    public String getToken() {
        return token;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Despite its is-prefix, this getter returns the int field unchanged, so callers compare it
     * with a number rather than test it as a boolean.
     */
    public int isLineOnEnrol() {
        return lineOnEnrol;
    }

    public double getPhoneLinePrice() {
        return phoneLinePrice;
    }

    public String getLocalUserCountryCode() {
        return localUserCountryCode;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public WallpapersModel getWallpapersModel() {
        return wallpapersModel;
    }

    /**
     * This is the class's only setter.
     */
    public void setWallpapersModel(WallpapersModel wallpapersModel) {
        this.wallpapersModel = wallpapersModel;
    }

    public List<PhoneNumberEntry> getVoip() {
        return voip;
    }

    /** The logged-in user. */
    public static class LoginUser {

        private int id;
        private boolean verified;
        private boolean suspended;
        private String userPhoneNumber;

        public int getId() {
            return id;
        }

        public boolean getVerified() {
            return verified;
        }

        public boolean getSuspended() {
            return suspended;
        }

        public String getUserPhoneNumber() {
            return userPhoneNumber;
        }
    }

    /** The user's credit and days of free trial left. */
    public static class PaymentModel {

        /**
         * Credit is whole-number here, unlike the decimal text balance of BalanceResponse.
         */
        private int credit;
        private int freeDays;

        public int getCredit() {
            return credit;
        }

        public int getFreeDays() {
            return freeDays;
        }
    }
}
