/*
 * Hosts the account screens in one container, starting with UserLoginFragment, and gives those
 * fragments access to the shared UserProcesser through public methods. Each request method first
 * sets the caller's UserCallback on the processor, then starts the request. showFragment swaps
 * screens and records back-stack entries. The back key pops one entry or, when none is left,
 * finishes with the same slide animation that onLogin uses.
 */
package com.quameren.icdr.mobile.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.core.processor.UserProcesser.UserCallback;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.fragment.UserLoginFragment;

public class LoginActivity extends AbsActivity {

    /**
     * Fetched in onCreate through getProcessor. Its class is the one listed by createProcessor.
     */
    private UserProcesser userProcesser;

    private FragmentManager manager;

    private String tag = "LoginActivity";

    /**
     * The fragment most recently shown. After recreation it is read back from the container, so
     * showFragment keeps choosing replace over add.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_user);
        userProcesser = (UserProcesser) getProcessor(UserProcesser.class);

        manager = getSupportFragmentManager();
        // A recreated activity gets its fragments and back stack back from the saved state.
        currentFragment = manager.findFragmentById(R.id.user_container);
        // Only a fresh start adds the login fragment. A recreated activity gets its fragments back
        // from the saved state.
        if (currentFragment == null) {
            showFragment(new UserLoginFragment());
        }
    }

    public void showFragment(AbsFragment fragment) {
        if (null != fragment) {
            FragmentTransaction tran = manager.beginTransaction();

            // Every fragment after the first replaces the current one and pushes a back-stack
            // entry, so popBack returns to the previous screen. The first fragment is added
            // without an entry, so back from it finishes the activity.
            if (currentFragment != null) {
                tran.replace(R.id.user_container, fragment);
                tran.addToBackStack(currentFragment.getTag());
            }else{
                tran.add(R.id.user_container, fragment, fragment.getTag());
                tran.show(fragment);
            }
            currentFragment = fragment;
            tran.commit();
        }
    }

    public void onLogin() {
        // RESULT_OK tells the activity that started this one, through onActivityResult, that login
        // succeeded.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void popBack() {
        int count = manager.getBackStackEntryCount();
        // An empty back stack means the first screen is showing, so the activity closes instead of
        // popping.
        if (count <= 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        } else {
            manager.popBackStack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // The back key is always consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.popBack();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    public void login(String phone, String password, UserCallback call) {
        // The callback is set before the request starts, so it is in place when the processor
        // reports. The other request methods below follow the same order.
        userProcesser.setUserCallback(call);
        userProcesser.login(phone, password);
    }

    public void getVertifyForReset(String phone, UserCallback call) {
        userProcesser.setUserCallback(call);
        userProcesser.resetVertifyCode(phone);
    }

    public void getVertifyForRegister(String phone, UserCallback call) {
        userProcesser.setUserCallback(call);
        userProcesser.registerVertifyCode(phone);
    }

    public void reset(String phone, String vertifyCode, String password,
                      UserCallback call) {
        userProcesser.setUserCallback(call);
        userProcesser.reset(phone, vertifyCode, password);
    }

    public void register(String phone, String vertifyCode, String password,
                         UserCallback call) {
        userProcesser.setUserCallback(call);
        userProcesser.register(phone, vertifyCode, password);
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class[]{UserProcesser.class};
    }
}
