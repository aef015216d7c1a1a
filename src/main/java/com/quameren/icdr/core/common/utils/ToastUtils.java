/*
 * Shows short messages as toasts. Every showToast overload ends in one that builds a centered
 * toast from a string. showTopToast instead inflates a custom full-width layout near the top and
 * keeps that toast so hideTopToast and stop can cancel it later.
 */
package com.quameren.icdr.core.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;

public class ToastUtils {

	final static int DEFAULT_LENGTH = Toast.LENGTH_SHORT;

	/**
	 * Holds the most recent centered toast; each showToast call overwrites it.
	 */
	private static Toast toast = null;
	static Toast notify;
	static boolean show = true;

	public static void showToast(Context context, String msg) {
		showToast(context, msg, DEFAULT_LENGTH);
	}

	public static void showToast(Context context, int rid) {
		showToast(context, rid, DEFAULT_LENGTH);
	}
	
	public synchronized static void showToast(Context context, int rid, int len) {
		showToast(context, context.getString(rid), len);
	}

	/**
	 * Each call makes a new toast and does not cancel the previous one, so quick calls queue up
	 * one after another.
	 */
	public synchronized static void showToast(Context context, String msg, int len) {
		toast = Toast.makeText(context, msg, len);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Builds the toast from the application instance rather than the passed context; the offsets
	 * shift it away from the screen center.
	 */
	public synchronized static void showToast(Context context, String msg, int xOffset, int yOffset, int len) {

		toast = Toast.makeText(MainApplication.getInstance(), msg, len);
		toast.setGravity(Gravity.CENTER, xOffset, yOffset);
		toast.show();

	}

	public static void showTopToast(Context context, String msg, int yoffset) {

		// Stored in notify so hideTopToast can cancel it; a later call replaces the reference,
		// leaving only the newest top toast cancellable.
		notify = new Toast(context);
		// TOP with FILL_HORIZONTAL stretches the view across the screen width, yoffset pixels
		// below the top edge.
		notify.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yoffset);

		View rootview = LayoutInflater.from(context).inflate(R.layout.layout_toast_test, null);

		TextView toast_content = (TextView) rootview.findViewById(R.id.toast_content);
		toast_content.setText(msg);

		notify.setView(rootview);

		notify.setDuration(Toast.LENGTH_LONG);
		notify.show();
	}

	public static void hideTopToast() {

		if (notify != null) {
			notify.cancel();
		}
	}

	/**
	 * Clears the show flag and cancels any top toast still on screen; start only sets the flag
	 * back.
	 */
	public static void stop() {
		show = false;
		hideTopToast();
	}

	public static void start() {
		show = true;
	}

}
