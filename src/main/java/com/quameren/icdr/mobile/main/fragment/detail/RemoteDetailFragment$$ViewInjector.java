/*
 * Binds each view in RemoteDetailFragment's inflated layout to the matching field and attaches the
 * fragment's click and touch handlers to it. reset later drops those references. inject runs
 * through ButterKnife.inject in onCreateView, so every field that onViewCreated uses is already
 * set by then. findRequiredView fails on a missing id rather than leaving a field null.
 */
package com.quameren.icdr.mobile.main.fragment.detail;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quameren.icdr.mobile.R;

public class RemoteDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RemoteDetailFragment target, Object source) {
    View view;
    // The quoted text only names the binding in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.detail_upload_more_vps_content, "field 'gridView'");
    target.gridView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.remote_detail_title_bar, "field 'detail_title_bar'");
    target.detail_title_bar = view;
    view = finder.findRequiredView(source, R.id.detail_content_type_sp, "field 'detail_content_type_sp' and method 'onClick'");
    target.detail_content_type_sp = (TextView) view;
    // ButterKnife's debouncing wrapper ignores a click that follows too closely on a previous one,
    // so a double tap does not run onClick twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_back_btn, "field 'detail_back_btn' and method 'onClick'");
    target.detail_back_btn = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_select_btn, "field 'detail_content_select_btn', method 'onClick', and method 'onTextTouch'");
    target.detail_content_select_btn = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // onTextTouch always returns false, so the touch is not consumed and the same tap still
    // reaches the click listener set just above on this view.
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          MotionEvent p1
        ) {
          return target.onTextTouch(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_cancel_btn, "field 'detail_content_cancel_btn', method 'onClick', and method 'onTextTouch'");
    target.detail_content_cancel_btn = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          MotionEvent p1
        ) {
          return target.onTextTouch(p0, p1);
        }
      });
    // This one is bound without the local variable because it gets no listener.
    target.detail_content_selected_count = (TextView) finder.findRequiredView(source, R.id.detail_content_selected_count, "field 'detail_content_selected_count'");
    // The layout id differs from the field name. This is the button that showDownloadbar and
    // hideDownloadbar toggle.
    view = finder.findRequiredView(source, R.id.remote_download_btn, "field 'detail_dialog_download_btn' and method 'onClick'");
    target.detail_dialog_download_btn = (ImageButton) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_select_mode_bar, "field 'select_bar'");
    target.select_bar = view;
    view = finder.findRequiredView(source, R.id.detail_content_unselect_mode_bar, "field 'unselect_bar'");
    target.unselect_bar = view;
  }

  /**
   * Nulls each of the ten fields that inject sets. Listeners stay attached to the views
   * themselves.
   */
  public static void reset(RemoteDetailFragment target) {
    target.gridView = null;
    target.detail_title_bar = null;
    target.detail_content_type_sp = null;
    target.detail_back_btn = null;
    target.detail_content_select_btn = null;
    target.detail_content_cancel_btn = null;
    target.detail_content_selected_count = null;
    target.detail_dialog_download_btn = null;
    target.select_bar = null;
    target.unselect_bar = null;
  }
}
