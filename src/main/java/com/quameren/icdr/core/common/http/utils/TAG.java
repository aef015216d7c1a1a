/*
 * Holds the fixed log tag string for the HTTP code.
 */
package com.quameren.icdr.core.common.http.utils;

public class TAG {
	public static final String TAG = "Http Network";
}
