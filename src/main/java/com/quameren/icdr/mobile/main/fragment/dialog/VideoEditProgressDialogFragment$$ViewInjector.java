/*
 * Looks up the two views of VideoEditProgressDialogFragment by id and stores them in its
 * package-private fields; reset clears them again. findRequiredView throws when either id is
 * missing from source. reset sets both fields to null, so the fragment stops holding the old
 * views.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quameren.icdr.mobile.R;

public class VideoEditProgressDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoEditProgressDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_edit_export_progress_bg, "field 'dialog_edit_export_progress_bg'");
    target.dialog_edit_export_progress_bg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.dialog_edit_export_progress, "field 'dialog_edit_export_progress'");
    target.dialog_edit_export_progress = (TextView) view;
  }

  public static void reset(VideoEditProgressDialogFragment target) {
    target.dialog_edit_export_progress_bg = null;
    target.dialog_edit_export_progress = null;
  }
}
