/*
 * Carries the four values of a register request, set once by the constructor and exposed by no
 * getters; toString prints every field as stored, the code and password included.
 */
package com.quameren.icdr.core.model.user;

/**
 * Register request body: the mobile number, the SMS code and the md5-hashed password.
 */
public class Register {

    private String mobile;

    private String code;

    private String password;

    private String imei;

    /**
     * Values are stored as given and unchecked, so nulls stay null.
     */
    public Register(String mobile, String code, String password, String imei) {
        this.mobile = mobile;
        this.code = code;
        this.password = password;
        this.imei = imei;
    }

    @Override
    public String toString() {
        return "Register{" +
                "mobile='" + mobile + '\'' +
                ", code='" + code + '\'' +
                ", password='" + password + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }
}
