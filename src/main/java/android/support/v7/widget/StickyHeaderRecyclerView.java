/*
 * Vertical RecyclerView that drives ItemHeaderWrapper rows so that the first visible row's header
 * stays pinned while that row scrolls off. It installs its own layout manager, scroll listener,
 * adapter observer and recycler listener. It keeps the scroll and recycler listeners that callers
 * supply in fields, so its internal listeners can forward to them. Pinning is reapplied after each
 * scroll and each layout. Headers of the other rows are reset when the visible range changes, when
 * the adapter reports changes and when a view is recycled.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StickyHeaderRecyclerView extends RecyclerView {

	private static final String TAG = "StickyHeaderRecyclerView";
	
	private LinearLayoutManager layoutManager;
	private OnScrollListener scrollListener;
	private AdapterDataObserver headerObserver;
	private RecyclerListener recyclerListener;
	
	public StickyHeaderRecyclerView(Context context) {
		super(context);
		initScrollDelegate();
	}

	public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollDelegate();
	}

	public StickyHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollDelegate();
	}
	
	/**
	 * Ignored, so the vertical LinearLayoutManager set up in initScrollDelegate stays in place;
	 * every position lookup here goes through that field.
	 */
	public void setLayoutManager(LayoutManager layout) {};
	
	private void initScrollDelegate(){
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setReverseLayout(false);
		super.setLayoutManager(layoutManager);
		super.setOnScrollListener(new OnScrollListener() {

			private int lastFirst = 0;
			private int lastLast = 0;
			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				super.onScrollStateChanged(rv, newState);
				if(scrollListener != null) scrollListener.onScrollStateChanged(rv, newState);
			}

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				super.onScrolled(rv, dx, dy);
				// The row's top edge goes negative as the row scrolls off, and scrollHeader turns
				// that value into the header's translation.
				View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
				if(firstView instanceof ItemHeaderWrapper){
					((ItemHeaderWrapper) firstView).scrollHeader(firstView.getLeft(), firstView.getTop());
					int firstPosition = layoutManager.findFirstVisibleItemPosition();
					int lastPostion = layoutManager.findLastVisibleItemPosition();
					boolean changed = false;
					if(lastFirst != firstPosition){
						lastFirst = firstPosition;
						changed = true;
					}
					if(lastLast != lastPostion){
						lastLast = lastPostion;
						changed = true;
					}
					// This runs only when the first or last visible position has moved. It clears
					// any pinned offset that rows below the first kept from an earlier scroll.
					if(changed){
						for(int i=firstPosition+1; i<=lastPostion; i++){
							((ItemHeaderWrapper)layoutManager.findViewByPosition(i)).resetHeader();
						}
					}
				}
				if(scrollListener != null) scrollListener.onScrolled(rv, dx, dy);
			}
			
		});
		
		headerObserver = new AdapterDataObserver() {
			
			@Override
			public void onChanged() {
				resetOldHeader();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				resetOldHeader(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				resetOldHeader(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				resetOldHeader(fromPosition, itemCount);
			}
			
			private void resetOldHeader(){
				// Uses the last visible position as the range end, so every visible row is reset.
				resetOldHeader(0, layoutManager.findLastVisibleItemPosition() + 1);
			}
			
			// Counting starts at 0, not at positionStart, so every laid-out row from the top
			// through positionStart+itemCount-1 is reset. For example, inserting 2 items at
			// position 3 resets rows 0 to 4. Positions with no view return null, which the
			// instanceof check skips.
			private void resetOldHeader(int positionStart, int itemCount){
				View view;
				for(int i=0; i<(positionStart+itemCount); i++){
					view = layoutManager.findViewByPosition(i);
					if(view instanceof ItemHeaderWrapper){
						((ItemHeaderWrapper)view).resetHeader();
					}
				}
			}
		};
		
		super.setRecyclerListener(new RecyclerListener() {
			
			@Override
			public void onViewRecycled(ViewHolder holder) {
				// Without this reset, a recycled wrapper would carry its old translation into the
				// row it is rebound to.
				if(holder.itemView instanceof ItemHeaderWrapper){
					((ItemHeaderWrapper)holder.itemView).resetHeader();
				}
				if(recyclerListener != null) recyclerListener.onViewRecycled(holder);
			}
		});
	}
	
	/**
	 * The listener is not passed to super, because super's slot holds the internal listener that
	 * forwards to this one.
	 */
	public void setOnScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout can move rows without a scroll event, so the pin is reapplied here.
		super.onLayout(changed, l, t, r, b);
		View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
		if(firstView instanceof ItemHeaderWrapper){
			((ItemHeaderWrapper) firstView).scrollHeader(firstView.getLeft(), firstView.getTop());
		}
	}
	
	public void setAdapter(Adapter adapter){
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes reset headers.
		if(getAdapter() != null) getAdapter().unregisterAdapterDataObserver(headerObserver);
		if(adapter != null) adapter.registerAdapterDataObserver(headerObserver);
		super.setAdapter(adapter);
	}
	
	public void setRecyclerListener(RecyclerListener recyclerListener){
		this.recyclerListener = recyclerListener;
	}
}
