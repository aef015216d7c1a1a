/*
 * Binds LocalFragment's four views from the inflated layout into its fields by resource id,
 * casting each to the field's type. It also routes clicks on the two hint text views to the
 * fragment's onClick, and reset clears the same four fields.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.support.v7.widget.StickyHeaderRecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class LocalFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.fragment.LocalFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field it was looking for.
    view = finder.findRequiredView(source, R.id.local_content, "field 'wrapper'");
    target.wrapper = (StickyHeaderRecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.how_to_connect_device, "field 'howToConnectDevice' and method 'onClick'");
    target.howToConnectDevice = (TextView) view;
    // The click goes through DebouncingOnClickListener, so a rapid second tap on either hint does
    // not reach onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.net_not_available, "field 'netNotAvailable' and method 'onClick'");
    target.netNotAvailable = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onClick(view);
        }
      });
  }

  public static void reset(com.quameren.icdr.mobile.main.fragment.LocalFragment target) {
    target.wrapper = null;
    target.emptyView = null;
    target.howToConnectDevice = null;
    target.netNotAvailable = null;
  }
}
