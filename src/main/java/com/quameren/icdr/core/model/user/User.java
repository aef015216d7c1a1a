/*
 * Carries the three values of a login request, fixed by the constructor, which stores them
 * unchecked; toString prints all three, the password included.
 */
package com.quameren.icdr.core.model.user;

/**
 * Login request body; the password is already md5-hashed.
 */
public class User {

    private String mobile;

    private String password;

    private String imei;

    public User(String mobile, String password, String imei) {
        this.mobile = mobile;
        this.password = password;
        this.imei = imei;
    }

    @Override
    public String toString() {
        return "User{" +
                "mobile='" + mobile + '\'' +
                ", password='" + password + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }
}
