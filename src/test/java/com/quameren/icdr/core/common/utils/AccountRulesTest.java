package com.quameren.icdr.core.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the login, register and reset screens check before anything leaves the phone, and the
 * password hash that goes to the server.
 */
public class AccountRulesTest {

    @Test
    public void mobileNumbersAreElevenDigitsFromOne() {
        assertTrue(VerifyUtil.validateMobileNum("13800138000"));
        assertFalse(VerifyUtil.validateMobileNum("23800138000"));
        assertFalse(VerifyUtil.validateMobileNum("1380013800"));
        assertFalse(VerifyUtil.validateMobileNum("138001380001"));
        assertFalse(VerifyUtil.validateMobileNum("1380013800a"));
        assertFalse(VerifyUtil.validateMobileNum(null));
    }

    @Test
    public void passwordsAreSentAsLowerCaseMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.md5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.md5(""));
    }
}
