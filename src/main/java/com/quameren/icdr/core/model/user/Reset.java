package com.quameren.icdr.core.model.user;

/**
 * Reset-password request body: the mobile number, the SMS code and the new md5-hashed password.
 */
public class Reset {

    private String mobile;

    private String code;

    private String password;

    public Reset(String mobile, String code, String password) {
        this.mobile = mobile;
        this.code = code;
        this.password = password;
    }

    @Override
    public String toString() {
        return "Reset{" +
                "mobile='" + mobile + '\'' +
                ", code='" + code + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
