/*
 * Runs UserProvider's login and verification-code requests against a local app server that holds
 * one account added before each test. Refused calls must come back prefixed with their status: a
 * wrong password, registering a number already known, or resetting an unknown number. The accepted
 * reset request comes back as the bare body.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/**
 * How UserProvider hands on the app server's answers: a 200 answer's body as it is, any other as
 * "code:<status>;" followed by the body.
 */
@RunWith(PhoneRunner.class)
public class UserProviderTest {

    private final UserProvider provider = new UserProvider();

    @Before
    public void startServers() {
        Servers.start();
        // The account must exist so that registering 13600136000 is refused as a duplicate and
        // resetting it succeeds, while 13600136001 stays unknown.
        Servers.app().addAccount("13600136000", "secret_1");
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void onlyRefusedAnswersCarryTheirStatus() throws Exception {
        assertEquals("code:401;{\"message\":\"用户名或密码错误，请重新登录，或重置密码\"}",
                provider.login("13600136000", "secret_2", "imei"));
        assertEquals("code:409;{\"message\":\"电话号码已存在\"}", provider.registerVertifyCode("13600136000"));
        assertEquals("code:404;{\"message\":\"您的手机号尚未注册\"}", provider.resetVertifyCode("13600136001"));
        // A 200 answer carries no code prefix.
        assertEquals("{\"message\":\"验证码已发送\"}", provider.resetVertifyCode("13600136000"));
    }
}
