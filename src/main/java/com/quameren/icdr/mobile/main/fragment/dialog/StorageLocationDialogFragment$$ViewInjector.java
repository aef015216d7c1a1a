/*
 * Binds StorageLocationDialogFragment's list, its empty-state view and its cancel button from the
 * inflated layout. The list and empty view use the platform ids android.R.id.list and
 * android.R.id.empty, and reset nulls both fields.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class StorageLocationDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.fragment.dialog.StorageLocationDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'storage_list'");
    target.storage_list = (ListView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = view;
    // Cancel clicks go through a debouncing listener, so a rapid double tap reaches onClick once.
    view = finder.findRequiredView(source, R.id.dialog_storage_location_cancel, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.quameren.icdr.mobile.main.fragment.dialog.StorageLocationDialogFragment target) {
    target.storage_list = null;
    target.emptyView = null;
  }
}
