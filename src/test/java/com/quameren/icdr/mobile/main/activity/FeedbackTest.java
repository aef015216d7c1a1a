/*
 * Opens feedback from the main screen's sliding panel against a local app server. First it submits
 * three characters, which the phone refuses with a toast. Then it submits a longer text with a
 * contact, which the server stores. The test checks the stored content and contact, and checks
 * that the text field is emptied afterwards.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Servers;
import com.quameren.icdr.start.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Feedback from the sliding panel reaches the app server; a short one never leaves the phone.
 */
@RunWith(PhoneRunner.class)
public class FeedbackTest {

    @Before
    public void startServers() {
        Servers.start();
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void feedbackReachesTheServer() {
        Activity main = UserSteps.mainWithRecorderAway();
        main.findViewById(R.id.sliding_connect_feedback).performClick();
        Activity feedback = Phone.follow(2000);

        UserSteps.type(feedback, R.id.feedback_suggest_et, "太短了");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        // The three-character text is refused within a second, with a toast asking for at least
        // six characters.
        assertTrue(UserSteps.toastShown("您的意见或建议不能少于6个字，请继续输入", 1000));

        UserSteps.type(feedback, R.id.feedback_suggest_et, "希望能按日期筛选录像");
        UserSteps.type(feedback, R.id.feedback_contactformation_et, "13800138000");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        assertTrue(UserSteps.toastShown("您已成功提交反馈信息", 10000));
        List<JsonObject> kept = Servers.app().feedback();
        // Only one entry is stored, so the short text never reached the server.
        assertEquals(1, kept.size());
        assertEquals("希望能按日期筛选录像", kept.get(0).get("content").getAsString());
        assertEquals("13800138000", kept.get(0).get("contact").getAsString());
        // The suggestion field is emptied once the server accepts it.
        assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_suggest_et)).getText().toString());
    }
}
