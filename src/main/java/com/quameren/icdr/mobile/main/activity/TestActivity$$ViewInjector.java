/*
 * Binds TestActivity's views: R.id.query must exist and is stored in query as a ListView, and
 * R.id.init gets a debounced click listener forwarding to onClick. reset only nulls query and
 * leaves the listener in place.
 */
package com.quameren.icdr.mobile.main.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

// Generated code from Butter Knife. Do not modify!
public class TestActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final TestActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.query, "field 'query'");
    target.query = (ListView) view;
    view = finder.findRequiredView(source, R.id.init, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.onClick(view);
        }
      });  }

  public static void reset(TestActivity target) {
    target.query = null;
  }
}
