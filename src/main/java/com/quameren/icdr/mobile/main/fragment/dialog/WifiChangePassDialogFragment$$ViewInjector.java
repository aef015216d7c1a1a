/*
 * Wires WifiChangePassDialogFragment to its layout. The two password fields and the subtitle view
 * are looked up by id into the fragment's fields. Both the ok and cancel buttons are routed to the
 * fragment's single onClick. findRequiredView throws when an id is absent, so each of these ids
 * must exist under source.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class WifiChangePassDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WifiChangePassDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_password_et, "field 'new_password_et'");
    target.new_password_et = (EditText) view;
    view = finder.findRequiredView(source, R.id.confirm_new_password_et, "field 'confirm_new_password_et'");
    target.confirm_new_password_et = (EditText) view;
    // The view with id sub_title is stored in the field title_tv.
    view = finder.findRequiredView(source, R.id.sub_title, "field 'title_tv'");
    target.title_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.change_wifi_ok_btn, "method 'onClick'");
    // DebouncingOnClickListener drops a click that arrives before the main thread has run again
    // after the previous one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.change_wifi_cancel_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Only the view fields are cleared. The click listeners stay set on the buttons.
   */
  public static void reset(WifiChangePassDialogFragment target) {
    target.new_password_et = null;
    target.confirm_new_password_et = null;
    target.title_tv = null;
  }
}
