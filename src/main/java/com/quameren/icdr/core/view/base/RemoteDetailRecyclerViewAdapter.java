/*
 * Backs a RecyclerView of remote files keyed by file name, with a filter between all, video and
 * photo entries, a per-file download status and a multi-select mode. The inner data holder keeps
 * three name lists sorted by numeric value, largest first, plus maps from name to item and from
 * name to status. The adapter reads whichever list the current filter picks for counts, ids and
 * binding. Callers feed changes through add, remove and the setCommon, setWaiting and setLoading
 * methods, and each change that takes effect refreshes the whole list. Taps on a row go to an
 * internal listener that toggles selection in select mode and otherwise forwards to the delegate
 * set with setOnClickListener.
 */
package com.quameren.icdr.core.view.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.remote.DownloadState;
import com.quameren.icdr.core.model.remote.DownloadTimeVPStatus;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.common.ProgressPieView;
import com.quameren.icdr.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDetailRecyclerViewAdapter extends
		RecyclerView.Adapter<RemoteDetailRecyclerViewAdapter.ViewHolder> {
	/**
	 * Outside receiver of clicks, long clicks and selection changes; may stay null, and every use
	 * checks for that first.
	 */
	private OnItemClickListenerDeleget onItemClickListenerDeleget;
	private AdapterDataDeleget adapterDataDeleget;
	/**
	 * Orders file names as numbers, largest first, so the newest-numbered file is at the top; all
	 * three name lists are sorted with it.
	 */
	private Comparator<String> StringComparator = new Comparator<String>() {

		@Override
		public boolean equals(Object object) {

			return false;
		}

		@Override
		public int compare(String lhs, String rhs) {
			// Any name that is not a plain decimal long makes parseLong throw a
			// NumberFormatException here, so only numeric file names can be added.
			Long lt = Long.parseLong(lhs);
			Long rt = Long.parseLong(rhs);
			// Example: comparing "5" with "12" gives 5 < 12, so the result is 1 and "12" sorts
			// before "5".
			return lt < rt ? 1 : lt > rt ? -1 : 0;
		}
	};

	public RemoteDetailRecyclerViewAdapter(List<RemoteVPWrapper> items) {
		// Stable ids come from getItemId, which parses the file name; this works because add
		// refuses a name that is already listed.
		this.setHasStableIds(true);
		adapterDataDeleget = new AdapterDataDeleget(items);
	}

	public void setOnClickListener(OnItemClickListenerDeleget onItemClickListener) {
		this.onItemClickListenerDeleget = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.viewgroup_detail_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public long getItemId(int position) {
		// Position indexes the list chosen by the current filter, so the same row number maps to
		// different files after showVideo or showPhoto.
		return Long.parseLong(adapterDataDeleget.getItems().get(position));
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		// The name at this position is the key into the name-to-item map, which add fills for
		// every listed name.
		loadContentView(viewHolder, adapterDataDeleget.getDataByKey(adapterDataDeleget
				.getItems().get(position)), position);
	}

	private void loadContentView(final ViewHolder viewHolder,
			final RemoteVPWrapper data, final int position) {
		// Both listeners capture the position and item of this bind and go through the internal
		// listener, not the delegate, so select mode is handled first.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(position, data);
			}
		});
		viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onItemClickListener.onItemLongClick(position, data);
			}
		});
		// everything that is not a photo is shown as video
		if (data.transferFile.fileType == AJConstants.FileType.PHOTO) {
			viewHolder.bg.setImageResource(R.drawable.remote_photo_thumbnail);
		} else {
			viewHolder.bg.setImageResource(R.drawable.remote_video_thumbnail);
		}
		// A name with no stored status yet yields null here, and its progress pie stays hidden.
		DownloadTimeVPStatus downloadTimeVPStatus = adapterDataDeleget.getStatus(data);
		if (downloadTimeVPStatus == null) {
			viewHolder.progress.setVisibility(View.GONE);
		} else {
			switch (downloadTimeVPStatus.downloadState) {
			case COMMON:
				viewHolder.progress.setVisibility(View.GONE);
				break;
			// Waiting shows an empty pie; only DOWNLOADING uses the stored progress value.
			case WAITING:
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.progress.setProgress(0);
				break;
			case DOWNLOADING:
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.progress.setProgress(downloadTimeVPStatus.progress);
				break;
			case DELETING:
				viewHolder.progress.setVisibility(View.GONE);
				break;
			}
		}
		// The selector icon follows the selected-name list; it is only ever filled in select mode
		// through a tap.
		if (adapterDataDeleget.isSelected(data)) {
			viewHolder.selector.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selector.setVisibility(View.GONE);
		}
		viewHolder.title.setText(getDateString(data.transferFile.fileName));
	}

	// Formats characters 8..13 of the file name as HH:mm:ss
	protected String getDateString(String date) {
		// Example: a name "99990000081530" gives "08" + ":" + "15" + ":" + "30", that is
		// "08:15:30"; a name shorter than 14 characters throws StringIndexOutOfBoundsException.
		return date.substring(8, 10) + ":" + date.substring(10, 12) + ":"
				+ date.substring(12, 14);
	}

	@Override
	public int getItemCount() {
		return adapterDataDeleget.getItems().size();
	}

	public int getAllItemCounts() {
		// Counts the full list whatever filter is active, unlike getItemCount.
		return adapterDataDeleget.getItems(0).size();
	}

	public void add(RemoteVPWrapper remoteVPWrapper) {
		adapterDataDeleget.add(remoteVPWrapper);
	}

	public void remove(RemoteVPWrapper remoteVPWrapper) {
		adapterDataDeleget.remove(remoteVPWrapper);
	}

	public void setCommon(String fileName) {
		adapterDataDeleget.setCommon(fileName);
	}

	public void setWaiting(String fileName) {
		adapterDataDeleget.setWaiting(fileName);
	}

	public void setLoading(String fileName, int progress) {
		adapterDataDeleget.setLoading(fileName, progress);
	}

	public void setSelectMode(boolean selectMode) {
		adapterDataDeleget.setSelectMode(selectMode);
	}

	public ArrayList<RemoteVPWrapper> getSelected() {
		return adapterDataDeleget.getAllSelected();
	}

	public boolean getSelectMode() {
		return adapterDataDeleget.getSelectMode();
	}

	public void showAll() {
		adapterDataDeleget.showAll();
	}

	public void showVideo() {
		adapterDataDeleget.showVideo();
	}

	public void showPhoto() {
		adapterDataDeleget.showPhoto();
	}

	public DownloadTimeVPStatus getStatus(RemoteVPWrapper item) {
		return adapterDataDeleget.getStatus(item);
	}

	private class AdapterDataDeleget {
		// 0 = all, 1 = videos, 2 = photos
		private int type = 0;
		private boolean selectMode = false;
		/**
		 * Status per file name; entries are replaced whole by updateState and dropped on remove.
		 */
		private Map<String, DownloadTimeVPStatus> statusMap = new HashMap<>();
		private List<String> selected = new ArrayList<>();
		private List<String> all = new ArrayList<>();
		private List<String> videos = new ArrayList<>();
		private List<String> photos = new ArrayList<>();
		private Map<String, RemoteVPWrapper> datas = new HashMap<String, RemoteVPWrapper>();

		public AdapterDataDeleget(List<RemoteVPWrapper> items) {
			// Items go through add one at a time, so later duplicates of a name are ignored and
			// the first item wins.
			for (RemoteVPWrapper item : items) {
				add(item);
			}
		}

		public void add(RemoteVPWrapper item) {
			// The name is the identity: a second item with the same name is dropped without any
			// refresh.
			if (!all.contains(item.transferFile.fileName)) {
				all.add(item.transferFile.fileName);
				switch (item.transferFile.fileType) {
				case AJConstants.FileType.PHOTO:
					photos.add(item.transferFile.fileName);
					break;
				default:
					videos.add(item.transferFile.fileName);
					break;
				}
				datas.put(item.transferFile.fileName, item);
				// All three lists are re-sorted on each insertion, keeping the largest-first order
				// that getItemId and binding rely on.
				Collections.sort(all, StringComparator);
				Collections.sort(photos, StringComparator);
				Collections.sort(videos, StringComparator);
				notifyDataSetChanged();
			}
		}

		public void remove(RemoteVPWrapper item) {
			LogUtils.d("remove-->item=" + item);
			// The list to remove from is picked by the type of the passed item, and the name is
			// matched as a String, not as an index.
			if (all.contains(item.transferFile.fileName)) {
				LogUtils.d("remove-->fileName=" + item.transferFile.fileName);
				all.remove(item.transferFile.fileName);

				switch (item.transferFile.fileType) {
				case AJConstants.FileType.PHOTO:
					photos.remove(item.transferFile.fileName);
					break;
				default:
					videos.remove(item.transferFile.fileName);
					break;
				}
				LogUtils.d("removed=" + datas);
				datas.remove(item.transferFile.fileName);
				// Status and selection are cleared with the item so a later add of the same name
				// starts fresh.
				statusMap.remove(item.transferFile.fileName);
				notifyDataSetChanged();

				// The delegate gets the refreshed selection after every removal of a listed name,
				// even if that name was not selected.
				removeFromSelected(item.transferFile.fileName);
				if (onItemClickListenerDeleget != null) {
					onItemClickListenerDeleget
							.onRefreshSelected(adapterDataDeleget.getAllSelected());
				}
			}
		}

		public boolean isSelected(RemoteVPWrapper item) {
			if (!all.contains(item.transferFile.fileName)) {
				return false;
			}
			return selected.contains(item.transferFile.fileName);
		}

		public void addToSelected(String fileName) {
			// No duplicate check here; the tap handler only calls this for a name not yet
			// selected, which keeps each name once.
			if (all.contains(fileName)) {
				selected.add(fileName);
				notifyDataSetChanged();
			}
		}

		public void removeFromSelected(String fileName) {
			if (selected.contains(fileName)) {
				selected.remove(fileName);
				notifyDataSetChanged();
			}
		}

		public ArrayList<RemoteVPWrapper> getAllSelected() {
			ArrayList<RemoteVPWrapper> selectedData = new ArrayList<RemoteVPWrapper>();
			// Result is a new list in the order names were selected, so the caller can change it
			// without touching the adapter.
			for (String select : selected) {
				selectedData.add(datas.get(select));
			}
			return selectedData;
		}

		public DownloadTimeVPStatus getStatus(RemoteVPWrapper file) {
			// Only names in all have a status to show.
			if (!all.contains(file.transferFile.fileName)) {
				return null;
			}
			return statusMap.get(file.transferFile.fileName);
		}

		public RemoteVPWrapper getDataByKey(String key) {
			return datas.get(key);
		}

		private void updateState(String fileName, DownloadTimeVPStatus downloadTimeVPStatus) {
			// Updates for null or empty names, a null status, or names not in the full list are
			// ignored without any refresh.
			if (fileName == null || "".equals(fileName) || downloadTimeVPStatus == null
					|| !all.contains(fileName)) {
				return;
			}
			statusMap.put(fileName, downloadTimeVPStatus);
			notifyDataSetChanged();
		}

		public void setCommon(String fileName) {
			DownloadTimeVPStatus downloadTimeVPStatus = new DownloadTimeVPStatus();
			downloadTimeVPStatus.downloadState = DownloadState.COMMON;
			updateState(fileName, downloadTimeVPStatus);
		}

		public void setWaiting(String fileName) {
			DownloadTimeVPStatus downloadTimeVPStatus = new DownloadTimeVPStatus();
			downloadTimeVPStatus.downloadState = DownloadState.WAITING;
			updateState(fileName, downloadTimeVPStatus);
		}

		public void setLoading(String fileName, int progress) {
			DownloadTimeVPStatus downloadTimeVPStatus = new DownloadTimeVPStatus();
			downloadTimeVPStatus.downloadState = DownloadState.DOWNLOADING;
			// Progress is stored as given and passed unchanged to the pie view on the next bind.
			downloadTimeVPStatus.progress = progress;
			updateState(fileName, downloadTimeVPStatus);
		}

		public void showAll() {
			showType(0);
		}

		public void showVideo() {
			showType(1);
		}

		public void showPhoto() {
			showType(2);
		}

		/**
		 * Changing the filter keeps the selection and statuses; only which list is shown changes.
		 */
		private void showType(int type) {
			this.type = type;
			notifyDataSetChanged();
		}

		/**
		 * Any type other than 1 or 2 falls back to the full list; the internal list itself is
		 * returned, not a copy.
		 */
		public List<String> getItems(int type) {
			List<String> items = null;
			switch (type) {
			case 1:
				items = videos;
				break;
			case 2:
				items = photos;
				break;
			default:
				items = all;
				break;
			}
			return items;
		}

		/**
		 * Same choice as getItems(int), but driven by the filter set through showType.
		 */
		public List<String> getItems() {
			List<String> items = null;
			switch (type) {
			case 1:
				items = videos;
				break;
			case 2:
				items = photos;
				break;
			default:
				items = all;
				break;
			}
			return items;
		}

		public void setSelectMode(boolean selectMode) {
			// XOR makes this act only on a real change; entering or leaving select mode empties
			// the selection, while setting the same mode again keeps it.
			if (this.selectMode ^ selectMode) {
				this.selectMode = selectMode;
				selected.clear();
				notifyDataSetChanged();
			}
		}

		public boolean getSelectMode() {
			return selectMode;
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		View container;
		ImageView selector;
		ImageView bg;
		ProgressPieView progress;
		TextView title;

		public ViewHolder(View itemView) {
			super(itemView);
			this.container = itemView;
			// Child views are looked up once per holder and reused on each bind.
			this.bg = (ImageView) itemView.findViewById(R.id.detail_item_thumbnail);
			this.selector = (ImageView) itemView.findViewById(R.id.detail_item_selector);
			this.progress = (ProgressPieView) itemView.findViewById(R.id.detail_item_progress);
			this.title = (TextView) itemView.findViewById(R.id.detail_item_title);
		}
	}

	/**
	 * In select mode a tap flips the item's selection and reports the full selected list;
	 * otherwise the tap goes to the delegate as a normal click.
	 */
	private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(int adapterPosition, RemoteVPWrapper item) {
			if (adapterDataDeleget.getSelectMode()) {
				if (adapterDataDeleget.isSelected(item)) {
					adapterDataDeleget.removeFromSelected(item.transferFile.fileName);
				} else {
					adapterDataDeleget.addToSelected(item.transferFile.fileName);
				}
				if (onItemClickListenerDeleget != null) {
					onItemClickListenerDeleget.onRefreshSelected(adapterDataDeleget
							.getAllSelected());
				}
			} else if (onItemClickListenerDeleget != null) {
				onItemClickListenerDeleget.onItemClick(adapterPosition, item);
			}
		}

		@Override
		public boolean onItemLongClick(int adapterPosition, RemoteVPWrapper item) {
			// Returning false in select mode or with no delegate leaves the long press unconsumed.
			if (!adapterDataDeleget.getSelectMode() && onItemClickListenerDeleget != null) {
				return onItemClickListenerDeleget.onItemLongClick(adapterPosition, item);
			} else {
				return false;
			}
		}
	};

	interface OnItemClickListener {
		/**
		 * 点击事件
		 * 
		 * @param adapterPosition
		 * @param item
		 */
		void onItemClick(int adapterPosition, RemoteVPWrapper item);

		/**
		 * 长按事件
		 * 
		 * @param adapterPosition
		 * @param item
		 * 
		 * @return true已处理，false未处理
		 */
		boolean onItemLongClick(int adapterPosition, RemoteVPWrapper item);
	}

	/**
	 * onRefreshSelected is called after each select-mode tap and after removing any listed item,
	 * always with a fresh list.
	 */
	public interface OnItemClickListenerDeleget extends OnItemClickListener {
		/**
		 * 刷新选择摘要
		 * 
		 * @param selected
		 */
		void onRefreshSelected(List<RemoteVPWrapper> selected);
	}
}
