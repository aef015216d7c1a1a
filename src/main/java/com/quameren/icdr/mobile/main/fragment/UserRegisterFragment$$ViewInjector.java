/*
 * Binds the registration layout's views to UserRegisterFragment's fields and routes their clicks,
 * then undoes the binding. inject looks up six views by id from source through the ButterKnife
 * Finder and casts each to EditText or Button. It stores each one directly in the fragment's
 * package-private field. The three buttons get DebouncingOnClickListener instances that forward to
 * the fragment's single onClick, which switches on the view id. reset sets all six fields back to
 * null.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class UserRegisterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserRegisterFragment target, Object source) {
    View view;
    // The description string names the field, and for buttons also the click method.
    // findRequiredView uses it in the error it reports when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.user_register_username, "field 'user_register_username'");
    target.user_register_username = (EditText) view;
    view = finder.findRequiredView(source, R.id.user_register_password, "field 'user_register_password'");
    target.user_register_password = (EditText) view;
    view = finder.findRequiredView(source, R.id.user_register_vertify, "field 'user_register_vertify'");
    target.user_register_vertify = (EditText) view;
    view = finder.findRequiredView(source, R.id.user_register_back_btn, "field 'user_register_back_btn' and method 'onClick'");
    target.user_register_back_btn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.user_register_get_vertify, "field 'user_register_get_vertify' and method 'onClick'");
    target.user_register_get_vertify = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.user_register_submit, "field 'user_register_submit' and method 'onClick'");
    target.user_register_submit = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(UserRegisterFragment target) {
    target.user_register_username = null;
    target.user_register_password = null;
    target.user_register_vertify = null;
    target.user_register_back_btn = null;
    target.user_register_get_vertify = null;
    target.user_register_submit = null;
  }
}
