package com.quameren.icdr.core.model.user;

/**
 * Register answer: the new customer's id and mobile number.
 */
public class RegisterInfo {

    private long customerId;

    private String mobile;

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "customerId=" + customerId +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
