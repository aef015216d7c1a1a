/*
 * Drives login, registration, password reset and logout through the app's screens against the
 * local app server. setUp places one recording on the phone, and asking to upload it with no
 * account kept opens LoginActivity. Each step types with UserSteps, clicks, and waits for a toast
 * or for the return to main. The test then checks the account Bundle kept by MainApplication and
 * what the server recorded. The main field is set by loginScreen or mainWithRecorderAway, and
 * backTo waits for it to come back.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;
import com.quameren.icdr.start.Servers;
import com.quameren.icdr.start.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging in, registering, resetting the password and logging out, against the app server.
 * Uploading with no account kept is how the login screen is reached.
 */
@RunWith(PhoneRunner.class)
public class AccountTest {

    private static final String MOBILE = "13912345678";

    /**
     * Set by loginScreen or mainWithRecorderAway; the rotation test builds LoginActivity directly
     * and never sets it.
     */
    private Activity main;

    @Before
    public void startServers() throws Exception {
        Servers.start();
        // This recording is the one whose upload opens the login screen and later reports success
        // once the user is logged in.
        Recordings.onPhone("20150603074500", 1, 1, 0, 0);
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void logInKeepsTheAccount() throws Exception {
        Servers.app().addAccount(MOBILE, "road_2015");
        Activity login = loginScreen();
        assertTrue(login instanceof LoginActivity);

        // Ten digits, one short of MOBILE, are refused on the phone: a toast appears and the
        // server receives no request.
        UserSteps.type(login, R.id.user_login_username, "1391234567");
        UserSteps.type(login, R.id.user_login_password, "road_2015");
        login.findViewById(R.id.user_login_submit).performClick();
        assertTrue(UserSteps.toastShown("请输入正确的手机号", 1000));
        assertTrue(Servers.app().requests().isEmpty());

        UserSteps.type(login, R.id.user_login_username, MOBILE);
        UserSteps.type(login, R.id.user_login_password, "road_2014");
        login.findViewById(R.id.user_login_submit).performClick();
        assertTrue(UserSteps.toastShown("用户名或密码错误，请重新登录，或重置密码", 10000));
        // After a wrong password nothing is kept, and the username reads as an empty string.
        assertEquals("", account().getString("username"));

        UserSteps.type(login, R.id.user_login_password, "road_2015");
        login.findViewById(R.id.user_login_submit).performClick();
        // backTo succeeds once the main screen is in front again, which happens only after a login
        // is accepted.
        assertTrue(UserSteps.backTo(main, 10000));
        assertEquals(MOBILE, account().getString("username"));
        assertEquals("road_2015", account().getString("password"));
        // The customer id kept by the app must match the one the server assigned to this number.
        assertEquals(Servers.app().customerId(MOBILE), MainApplication.getInstance().getUserInfo().getCustomerId());
        // Logged in, the upload that asked for it goes on.
        assertTrue(UserSteps.toastShown("20150603074500.mp4上传成功", 30000));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.user_login_resigter).performClick();
        // The pause gives the register view time to replace the login view before its fields are
        // typed into.
        Phone.idle(500);
        UserSteps.type(login, R.id.user_register_username, MOBILE);
        login.findViewById(R.id.user_register_get_vertify).performClick();
        assertTrue(UserSteps.toastShown("获取验证码成功", 10000));

        // The code comes from the server's record of the SMS it sent to this number.
        UserSteps.type(login, R.id.user_register_vertify, Servers.app().smsCode(MOBILE));
        UserSteps.type(login, R.id.user_register_password, "fresh_2015");
        login.findViewById(R.id.user_register_submit).performClick();
        assertTrue(UserSteps.backTo(main, 10000));
        assertTrue(Servers.app().hasAccount(MOBILE));
        assertEquals(MOBILE, account().getString("username"));
        assertEquals(Servers.app().customerId(MOBILE), MainApplication.getInstance().getUserInfo().getCustomerId());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Servers.app().addAccount(MOBILE, "old_pass1");
        Activity login = loginScreen();
        login.findViewById(R.id.user_login_reset).performClick();
        Phone.idle(500);
        UserSteps.type(login, R.id.user_reset_username, MOBILE);
        login.findViewById(R.id.user_reset_get_vertify).performClick();
        // The reset screen names the number in its toast.
        assertTrue(UserSteps.toastShown("验证码已发送至" + MOBILE, 10000));
        UserSteps.type(login, R.id.user_reset_vertify, Servers.app().smsCode(MOBILE));
        UserSteps.type(login, R.id.user_reset_password, "new_pass2");
        login.findViewById(R.id.user_reset_submit).performClick();
        assertTrue(UserSteps.toastShown("修改成功", 10000));
        // Waits for the reset screen to give way to the login fields before they are typed into.
        Phone.idle(500);

        UserSteps.type(login, R.id.user_login_username, MOBILE);
        UserSteps.type(login, R.id.user_login_password, "old_pass1");
        login.findViewById(R.id.user_login_submit).performClick();
        // The old password is refused after the reset.
        assertTrue(UserSteps.toastShown("用户名或密码错误，请重新登录，或重置密码", 10000));
        UserSteps.type(login, R.id.user_login_password, "new_pass2");
        login.findViewById(R.id.user_login_submit).performClick();
        assertTrue(UserSteps.backTo(main, 10000));
        assertEquals("new_pass2", account().getString("password"));
    }

    @Test
    public void logOutClearsTheAccount() {
        // The account is kept directly with no server call, so the quit button shows in the
        // sliding panel.
        MainApplication.getInstance().setUserAccount(MOBILE, "road_2015");
        main = UserSteps.mainWithRecorderAway();
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(500);
        View quit = main.findViewById(R.id.sliding_connect_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        Phone.idle(500);
        Dialog confirm = UserSteps.dialog(main, "LogoutConfirmDialogFragment");
        confirm.findViewById(R.id.dialog_logout_confirm_ok).performClick();
        // Waits until the server has logged the logout GET. Only then does the test check that the
        // account is cleared, the button is hidden and the dialog is closed.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Servers.app().requests().contains("GET /drvrec-uc-ws/ws/0.1/user/logout");
            }
        }, 10000));
        assertEquals("", account().getString("username"));
        assertEquals(View.INVISIBLE, quit.getVisibility());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void turningThePhoneKeepsTheRegisterScreenAloneAndBackLeadsToLogin() {
        // The login screen is built on its own, without going through main.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.user_login_resigter).performClick();
        Phone.idle(500);
        // recreate stands in for turning the phone. Afterwards the container must hold only the
        // register view, with no login view stacked under it.
        controller.recreate();
        Phone.idle(500);
        LoginActivity turned = controller.get();
        ViewGroup container = (ViewGroup) turned.findViewById(R.id.user_container);
        assertEquals(1, container.getChildCount());
        assertNotNull(container.findViewById(R.id.user_register_username));
        // Going back shows the login view alone, still as a single child.
        turned.popBack();
        Phone.idle(500);
        assertEquals(1, container.getChildCount());
        assertNotNull(container.findViewById(R.id.user_login_username));
    }

    @Test
    public void aFailedCodeRequestSaysWhy() throws Exception {
        Servers.app().addAccount(MOBILE, "old_pass1");
        Activity login = loginScreen();
        login.findViewById(R.id.user_login_reset).performClick();
        Phone.idle(500);
        UserSteps.type(login, R.id.user_reset_username, MOBILE);
        // The server is stopped after typing, so the code request cannot connect. Resetting
        // ShadowToast clears earlier toasts, so the count waits only for the new one.
        Servers.stop();
        ShadowToast.reset();
        login.findViewById(R.id.user_reset_get_vertify).performClick();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        }, 20000));
        // The failure toast names the local server's address.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }

    /** Uploading a recording with no account kept opens the login screen. */
    private Activity loginScreen() {
        main = UserSteps.mainWithRecorderAway();
        // Asks to upload the recording at index 0; with no account kept, this opens the login
        // screen.
        UserSteps.askUpload(main, 0, true, false);
        // Returns the activity that opens within 5 seconds.
        return Phone.follow(5000);
    }

    private static Bundle account() {
        return MainApplication.getInstance().getUserAccount();
    }
}
