/*
 * Carries the state of a subscription as read-only values: its type and how many days remain, with
 * and without the grace period.
 */
package com.welsafen.magis.rest.model.response;

/**
 * The state of the user's subscription or trial.
 */
public class SubscriptionResponse {

    private boolean success;
    private String subscriptionType;
    private int expirationDaysLeft;
    private int gracePeriodDays;
    private int expirationDaysLeftWithGracePeriod;

    public boolean getSuccess() {
        return success;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public int getExpirationDaysLeft() {
        return expirationDaysLeft;
    }

    public int getGracePeriodDays() {
        return gracePeriodDays;
    }

    /**
     * Returned as stored; nothing here adds expirationDaysLeft and gracePeriodDays together.
     */
    public int getExpirationDaysLeftWithGracePeriod() {
        return expirationDaysLeftWithGracePeriod;
    }
}
