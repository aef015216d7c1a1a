/*
 * Binds MainActivity's view fields to the views in its layout and hooks two of them to its click
 * handler. inject looks up each id with findRequiredView, casts the result to the field's type and
 * stores it on the target. The side-pane toggle button and the right-hand opening strip both
 * forward clicks to MainActivity.onClick. reset is the counterpart to inject and clears every
 * field it set.
 */
package com.quameren.icdr.mobile.main.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quameren.icdr.mobile.R;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.activity.MainActivity target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the layout, and puts this description in the
    // error message, so a renamed id shows up at bind time and not later as a null field.
    view = finder.findRequiredView(source, R.id.sliding_pane_layout, "field 'slidingPaneLayout'");
    target.slidingPaneLayout = (android.support.v4.widget.SlidingPaneLayout) view;
    view = finder.findRequiredView(source, R.id.fragment_switch_bar, "field 'fragment_switch_bar'");
    target.fragment_switch_bar = (android.widget.RadioGroup) view;
    view = finder.findRequiredView(source, R.id.sliding_opening_right, "field 'sliding_opening_right' and method 'onClick'");
    target.sliding_opening_right = (android.widget.TextView) view;
    // The debouncing listener filters out quick repeat clicks before passing the view on to
    // target.onClick, which then switches on the view id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.rb_local_fragment = (android.widget.RadioButton) finder.findRequiredView(source, R.id.rb_local_fragment, "field 'rb_local_fragment'");
    view = finder.findRequiredView(source, R.id.rb_remote_fragment, "field 'rb_remote_fragment'");
    target.rb_remote_fragment = (android.widget.RadioButton) view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'top_bar'");
    target.top_bar = view;
    view = finder.findRequiredView(source, R.id.sliding_panel_toggle_btn, "field 'slidingPanelToggleBtn' and method 'onClick'");
    target.slidingPanelToggleBtn = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.fragmentContainer = (android.view.ViewGroup) finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
  }

  /**
   * Clears the same eight fields that inject sets, so the activity no longer holds references to
   * the views.
   */
  public static void reset(com.quameren.icdr.mobile.main.activity.MainActivity target) {
    target.slidingPaneLayout = null;
    target.fragment_switch_bar = null;
    target.sliding_opening_right = null;
    target.rb_local_fragment = null;
    target.rb_remote_fragment = null;
    target.top_bar = null;
    target.slidingPanelToggleBtn = null;
    target.fragmentContainer = null;
  }
}
