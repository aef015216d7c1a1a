/*
 * Binds the fragment's layout views to its fields and routes their click and touch events back to
 * the fragment's own onClick and onTouch methods, while reset clears the same fields again. inject
 * must run once the layout exists and before any field is read. Every lookup is required, so a
 * layout lacking one of these ids fails inside inject instead of leaving a null field to fail
 * later. Views that declare both a click and a touch handler get two separate listeners on the
 * same view.
 */
package com.quameren.icdr.mobile.main.fragment.detail;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.mobile.R;

public class LocalDetailFragment$$ViewInjector {
  /**
   * Each step finds one id under source, casts it to the field's declared type and stores it. The
   * string only describes the binding for the failure message. A layout that puts a different
   * widget type under one of these ids fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final LocalDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_upload_more_vps_content, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.detail_content_type_sp, "field 'detail_content_type_sp' and method 'onClick'");
    target.detail_content_type_sp = (TextView) view;
    // DebouncingOnClickListener ignores clicks that arrive after a handled click until the main
    // thread re-enables clicking. A fast double tap therefore reaches target.onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_back_btn, "field 'detail_back_btn' and method 'onClick'");
    target.detail_back_btn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_select_btn, "field 'detail_content_select_btn', method 'onClick', and method 'onTouch'");
    target.detail_content_select_btn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The touch listener passes on whatever target.onTouch returns. That method returns false, so
    // the touch is not consumed and the click listener above still fires.
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(View p0, MotionEvent p1) {
          return target.onTouch(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_cancel_btn, "field 'detail_content_cancel_btn', method 'onClick', and method 'onTouch'");
    target.detail_content_cancel_btn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(View p0, MotionEvent p1) {
          return target.onTouch(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_content_selected_count, "field 'detail_content_selected_count'");
    target.detail_content_selected_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_ud_upload, "field 'detail_dialog_ud_upload' and method 'onClick'");
    target.detail_dialog_ud_upload = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dialog_ud_delete, "field 'detail_dialog_ud_delete' and method 'onClick'");
    target.detail_dialog_ud_delete = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_notify_close, "field 'detail_notify_close' and method 'onClick'");
    target.detail_notify_close = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // These five fields are plain View, so no cast is made and any widget type under these ids is
    // accepted.
    view = finder.findRequiredView(source, R.id.detail_dialog_ud, "field 'detail_dialog_ud'");
    target.detail_dialog_ud = view;
    view = finder.findRequiredView(source, R.id.detail_notify, "field 'detail_notify'");
    target.detail_notify = view;
    view = finder.findRequiredView(source, R.id.detail_title_bar, "field 'detail_title_bar'");
    target.detail_title_bar = view;
    view = finder.findRequiredView(source, R.id.detail_content_select_mode_bar, "field 'select_bar'");
    target.select_bar = view;
    view = finder.findRequiredView(source, R.id.detail_content_unselect_mode_bar, "field 'unselect_bar'");
    target.unselect_bar = view;
  }

  /**
   * Nulls exactly the fields that inject sets, so the fragment holds no references into the old
   * view tree. Any field read after this is null until inject runs again. Listeners stay attached
   * to the views themselves.
   */
  public static void reset(LocalDetailFragment target) {
    target.recyclerView = null;
    target.detail_content_type_sp = null;
    target.detail_back_btn = null;
    target.detail_content_select_btn = null;
    target.detail_content_cancel_btn = null;
    target.detail_content_selected_count = null;
    target.detail_dialog_ud_upload = null;
    target.detail_dialog_ud_delete = null;
    target.detail_notify_close = null;
    target.detail_dialog_ud = null;
    target.detail_notify = null;
    target.detail_title_bar = null;
    target.select_bar = null;
    target.unselect_bar = null;
  }
}
