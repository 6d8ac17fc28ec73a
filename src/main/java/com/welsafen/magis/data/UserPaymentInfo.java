/*
 * Holds the payment figures kept for a user as a plain bean that UserPaymentInfoDao stores in
 * USER_PAYMENT_INFO. The id is null until the first insert, and the three int fields map to NOT
 * NULL columns, so unset values are stored as 0.
 */
package com.welsafen.magis.data;

/**
 * Payment state of the user as the login response gives it.
 */
public class UserPaymentInfo {

    private Long id;
    private int setLineOnEnrol;
    private int freeDays;
    private int credit;

    public UserPaymentInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSetLineOnEnrol() {
        return setLineOnEnrol;
    }

    public void setSetLineOnEnrol(int setLineOnEnrol) {
        this.setLineOnEnrol = setLineOnEnrol;
    }

    public int getFreeDays() {
        return freeDays;
    }

    public void setFreeDays(int freeDays) {
        this.freeDays = freeDays;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }
}
