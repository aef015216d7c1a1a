/*
 * Binds VideoEditActivity's views through the ButterKnife finder. inject looks up each required id
 * in source, casts the view to its field's type and stores it on the target, and routes clicks on
 * the play, back and edit buttons to target.onClick. It also gathers the five frame image views
 * into edit_rgbs. reset nulls the same fields so the target stops holding those views.
 */
package com.quameren.icdr.mobile.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quameren.icdr.core.view.rangebar.RangeBar;
import com.quameren.icdr.mobile.R;

public class VideoEditActivity$$ViewInjector {
  /**
   * The description string passed to findRequiredView names the field or method in the error
   * raised when that id is not found in source. A missing id therefore fails here at inject time,
   * not later as a null field. A view of the wrong class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.activity.VideoEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_play, "field 'edit_play' and method 'onClick'");
    target.edit_play = (ImageView) view;
    // DebouncingOnClickListener collapses clicks that arrive in quick succession, so a fast double
    // tap on play reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_seek_bar_wrapper, "field 'edit_seek_bar_wrapper'");
    target.edit_seek_bar_wrapper = view;
    view = finder.findRequiredView(source, R.id.edit_cover_wrapper, "field 'edit_cover_wrapper'");
    target.edit_cover_wrapper = view;
    view = finder.findRequiredView(source, R.id.edit_seek_bar, "field 'edit_seek_bar'");
    target.edit_seek_bar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.edit_range_bar, "field 'edit_range_bar'");
    target.edit_range_bar = (RangeBar) view;
    view = finder.findRequiredView(source, R.id.edit_video, "field 'edit_video'");
    target.edit_video = (VideoView) view;
    view = finder.findRequiredView(source, R.id.edit_video_start_time, "field 'edit_video_start_time'");
    target.edit_video_start_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_video_total_time, "field 'edit_video_total_time'");
    target.edit_video_total_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_video_stop_time, "field 'edit_video_stop_time'");
    target.edit_video_stop_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_cover_left, "field 'edit_cover_left'");
    target.edit_cover_left = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_cover_right, "field 'edit_cover_right'");
    target.edit_cover_right = (TextView) view;
    // The back and edit buttons get no field; only their listener is set, and onClick tells the
    // buttons apart by view id.
    view = finder.findRequiredView(source, R.id.edit_video_back_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_video_edit_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // List order follows the ids 01 to 05, so indexes 0 to 4 of edit_rgbs map to those views in
    // that order.
    target.edit_rgbs = ButterKnife.Finder.listOf(
        (ImageView) finder.findRequiredView(source, R.id.edit_rgb_01, "edit_rgbs"), 
        (ImageView) finder.findRequiredView(source, R.id.edit_rgb_02, "edit_rgbs"), 
        (ImageView) finder.findRequiredView(source, R.id.edit_rgb_03, "edit_rgbs"), 
        (ImageView) finder.findRequiredView(source, R.id.edit_rgb_04, "edit_rgbs"), 
        (ImageView) finder.findRequiredView(source, R.id.edit_rgb_05, "edit_rgbs")
    );
  }

  /**
   * Only the fields are cleared; the click listeners that inject set stay attached to the views.
   */
  public static void reset(com.quameren.icdr.mobile.main.activity.VideoEditActivity target) {
    target.edit_play = null;
    target.edit_seek_bar_wrapper = null;
    target.edit_cover_wrapper = null;
    target.edit_seek_bar = null;
    target.edit_range_bar = null;
    target.edit_video = null;
    target.edit_video_start_time = null;
    target.edit_video_total_time = null;
    target.edit_video_stop_time = null;
    target.edit_cover_left = null;
    target.edit_cover_right = null;
    target.edit_rgbs = null;
  }
}
