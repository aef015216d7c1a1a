/*
 * Pins a child header to the top of a row that is scrolling off the list by translating the
 * header, and reports pin and unpin changes to a listener. The list calls scrollHeader with the
 * row's top edge during scrolling, and calls resetHeader when the header should sit back in place.
 * The reseted flag is cleared by scrolling and set by a reset, so repeated resets cause no extra
 * notification.
 */
package android.support.v7.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quameren.icdr.mobile.R;

public class ItemHeaderWrapper extends FrameLayout {

	private View headerView;
	private View contentView;
	private boolean reseted = true;
	private HeaderListener headerListener;
	
	public ItemHeaderWrapper(Context context) {
		super(context);
		ensureViewInited();
	}
	
	public ItemHeaderWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		ensureViewInited();
	}

	public ItemHeaderWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ensureViewInited();
	}
	
	private void ensureViewInited(){
		// Children may not be findable yet when a constructor runs, so while a view is still null
		// each later call repeats the lookup.
		if(headerView == null) headerView = findViewById(R.id.header_id);
		if(contentView == null) contentView = findViewById(R.id.content_id);
	}
	
	public void scrollHeader(int x, int y){
		ensureViewInited();
		if(headerView == null)	return;
		float tempY = (float)y;
		// A positive y means the row's top is still below the list's top, so the header needs no
		// pinning.
		if(tempY > 0)			return;	
		if(-tempY == ViewCompat.getTranslationY(headerView) && tempY != 0)	return;		
		reseted = false;
		notifyHeaderPositionChanged();
		if(tempY == 0){
			if(ViewCompat.getTranslationY(headerView) != 0)
				ViewCompat.setTranslationY(headerView, 0);
		} else{
			// The translation keeps the header at the list top but never lets it leave the row.
			// With header top 0, header height 40 and row height 200, a y of -50 gives a
			// translation of 50. A y of -180 is clamped to 160, so the header then leaves the
			// screen along with the row's bottom.
			tempY = Math.abs(tempY);
			if(tempY <= headerView.getTop()){
				tempY = headerView.getTop();
			} else if(tempY >= getHeight() - headerView.getHeight()) {
				tempY = getHeight() - headerView.getHeight();
			}			
			ViewCompat.setTranslationY(headerView, tempY - headerView.getTop());
		}
	}
	
	public void resetHeader(){
		ensureViewInited();
		if(headerView == null)	return;
		// The header is already at rest, so there is nothing to translate and nothing to report.
		if(reseted)				return;
		reseted = true;
		ViewCompat.setTranslationY(headerView, 0);
		notifyHeaderPositionChanged();
	}
	
	private void notifyHeaderPositionChanged(){
		ensureViewInited();
		if(headerListener != null) headerListener.onHeaderPositionChanged(this, !reseted);
	}
	
	public void setOnHeaderListener(HeaderListener listener){
		this.headerListener = listener;
	}
	
	public interface HeaderListener{
		void onHeaderPositionChanged(View headerView, boolean showing);
	}
}
