/*
 * Binds DeleteConfirmDialogFragment's views to the inflated layout. inject stores the title view
 * on the target and sends clicks on both buttons to the target's one onClick, which tells them
 * apart by view id. reset clears the stored title.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class DeleteConfirmDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.fragment.dialog.DeleteConfirmDialogFragment target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted binding if the id is absent, so the
    // layout must contain all three views.
    view = finder.findRequiredView(source, R.id.dialog_delete_confirm_title, "field 'dialog_delete_confirm_title'");
    target.dialog_delete_confirm_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_delete_confirm_ok, "method 'onClick'");
    // The debouncing wrapper drops a click that follows another too closely, so a double tap
    // reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dialog_delete_confirm_cancel, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.quameren.icdr.mobile.main.fragment.dialog.DeleteConfirmDialogFragment target) {
    target.dialog_delete_confirm_title = null;
  }
}
