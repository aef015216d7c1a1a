/*
 * Turns a string-array resource of resource names into an array of resource ids, looking each name
 * up under the drawable or id type in the app's own package.
 */
package com.quameren.icdr.core.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {

	public static int[] resArraryByDrawable(Context context, int rid) {
		return resArrayToId(context, rid, "drawable");
	}

	public static int[] resArraryById(Context context, int rid) {

		return resArrayToId(context, rid, "id");
	}

	private static int[] resArrayToId(Context context, int arrayId, String tag) {

		int[] ids = null;
		Resources res = context.getResources();
		String[] names = res.getStringArray(arrayId);
		int len = names.length;
		// An empty name array returns null, not an empty int array; a name that does not resolve
		// gets id 0 from getIdentifier.
		if (len > 0) {
			ids = new int[len];
			String packge = context.getPackageName();
			for (int i = 0; i < len; i++) {
				ids[i] = res.getIdentifier(names[i], tag, packge);
			}
		}
		return ids;
	}

}
