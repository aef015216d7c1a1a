/*
 * Binds the gallery activity's views to its fields and sends their clicks to its onClick method.
 * inject looks up each view by resource id from source through the finder, casts it to the field's
 * type and stores it on target. For the buttons it also attaches a listener that passes the
 * clicked view to target.onClick, so one handler serves them all and tells them apart by view id.
 * reset nulls the fields inject filled, so inject must run before any field is read.
 */
package com.quameren.icdr.mobile.main.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.core.view.video.VideoControlView;
import com.quameren.icdr.mobile.R;

public class LocalGalleryActivity$$ViewInjector {
  /**
   * The quoted description names the field or method that needed the view, for the error
   * findRequiredView raises when the id is absent. The local view is reused for each lookup, so
   * every listener is set on the view just found.
   */
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.activity.LocalGalleryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_share, "field 'vp_share' and method 'onClick'");
    target.vp_share = (ImageButton) view;
    // The debouncing listener ignores a repeat click that arrives in the same short window, so a
    // rapid double tap on share or delete reaches onClick once. doClick passes the view on so
    // onClick can switch on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.vp_delete, "field 'vp_delete' and method 'onClick'");
    target.vp_delete = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.vp_location, "field 'vp_location' and method 'onClick'");
    target.vp_location = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.vp_edit, "field 'vp_edit' and method 'onClick'");
    target.vp_edit = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.vp_more, "field 'vp_more' and method 'onClick'");
    target.vp_more = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // These views get a field but no listener; the cast is done inline where the view is not
    // needed again.
    target.gallery_title = (TextView) finder.findRequiredView(source, R.id.gallery_title, "field 'gallery_title'");
    view = finder.findRequiredView(source, R.id.vp_pic, "field 'vp_pic'");
    target.vp_pic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.vp_video, "field 'vp_video'");
    target.vp_video = (VideoControlView) view;
    view = finder.findRequiredView(source, R.id.gallery_top_bar, "field 'gallery_top_bar'");
    // The two bars and the layout stay plain View with no cast, since the activity only changes
    // their visibility.
    target.gallery_top_bar = view;
    view = finder.findRequiredView(source, R.id.gallery_bottom_bar, "field 'gallery_bottom_bar'");
    target.gallery_bottom_bar = view;
    view = finder.findRequiredView(source, R.id.gallery_layout, "field 'gallery_layout'");
    target.gallery_layout = view;
    target.gallery = (RecyclerView) finder.findRequiredView(source, R.id.gallery, "field 'gallery'");
    view = finder.findRequiredView(source, R.id.left_btn, "field 'left_btn' and method 'onClick'");
    target.left_btn = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.right_btn, "field 'right_btn' and method 'onClick'");
    target.right_btn = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The back button has no field on the activity, so it is looked up only to take the click
    // listener, and reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.gallery_back_btn, "method 'onClick'");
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
   * Clears the same fourteen fields that inject assigned, dropping the activity's references to
   * its views; the click listeners set on those views are not removed here.
   */
  public static void reset(com.quameren.icdr.mobile.main.activity.LocalGalleryActivity target) {
    target.vp_share = null;
    target.vp_delete = null;
    target.vp_location = null;
    target.vp_edit = null;
    target.vp_more = null;
    target.gallery_title = null;
    target.vp_pic = null;
    target.vp_video = null;
    target.gallery_top_bar = null;
    target.gallery_bottom_bar = null;
    target.gallery_layout = null;
    target.gallery = null;
    target.left_btn = null;
    target.right_btn = null;
  }
}
