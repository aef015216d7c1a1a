/*
 * Binds the Wi-Fi check screen's list, change-password text and the searching and available-list
 * groups to fields of a WifiCheckActivity, and sends clicks on the change-password text and the
 * back button to its onClick. inject looks up each view by id through the finder, and the
 * description string names the field or method when a required view is missing; reset clears the
 * four fields.
 */
package com.quameren.icdr.mobile.main.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class WifiCheckActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final WifiCheckActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_check_connect_list, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.wifi_change_password, "field 'textView' and method 'onClick'");
    target.textView = (TextView) view;
    // The same listener type serves both clickable views, so onClick has to tell them apart by
    // view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.searching_group, "field 'searchingView'");
    target.searchingView = view;
    view = finder.findRequiredView(source, R.id.available_aps_group, "field 'availableView'");
    target.availableView = view;
    // The back button gets only a click listener and no field.
    view = finder.findRequiredView(source, R.id.wifi_check_back_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on their views.
   */
  public static void reset(WifiCheckActivity target) {
    target.listView = null;
    target.textView = null;
    target.searchingView = null;
    target.availableView = null;
  }
}
