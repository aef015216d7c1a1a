/*
 * Generic holder that pairs a title with a list of items of type T and an optional Bundle of
 * extras.
 */
package android.support.v7.widget;

import android.os.Bundle;

import java.util.List;

public class HeaderItem <T>{
	public String title;
	public List<T> contents;
	public Bundle extra;
	public HeaderItem(String title, List<T> contents, Bundle extra) {
		super();
		this.title = title;
		this.contents = contents;
		this.extra = extra;
	}
	
}
