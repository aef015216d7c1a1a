/*
 * Login answer that is read only through getters. No constructor or setter fills the fields, so
 * they keep their defaults, 0 and null, unless they are filled from outside the class.
 */
package com.quameren.icdr.core.model.user;

/**
 * Login answer: the customer id and the FTP host (address, port, user, password, folder) that
 * uploads go to.
 */
public class UserInfo {

    private long customerId;

    /**
     * Has no getter, so it shows only in toString.
     */
    private String mobile;

    private String ipAddress;

    /**
     * Primitive int, so an absent port reads as 0.
     */
    private int port;

    private String username;

    private String password;

    private String path;

    public long getCustomerId() {
        return customerId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "customerId=" + customerId +
                ", mobile='" + mobile + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
