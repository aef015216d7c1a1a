/*
 * Shows media files grouped into one row per day, each row having a header with the date and file
 * count above a grid of up to nine thumbnails. The inner AdapterDataDeleget holds all state: the
 * known file names, the date keys kept in descending order, each key's file list and the per-file
 * upload status. It turns every add, remove or status change into the matching RecyclerView notify
 * call. onBindViewHolder looks up a section by position through getSortedKeys, then fills the grid
 * with refreshContentView, which calls loadContentView for each visible cell, and fills the header
 * with refreshHeaderView.
 */
package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.graphics.Shader;
import android.support.v7.widget.ItemHeaderWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quameren.icdr.core.common.utils.CollectionUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.local.UploadState;
import com.quameren.icdr.core.model.local.UploadTimeVPStatus;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.common.ProgressPieView;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalStickyRecyclerViewAdapter extends RecyclerView.Adapter<LocalStickyRecyclerViewAdapter.ViewHolder> {
	private AdapterDataDeleget adapterDataDeleget;
	/**
	 * Gradient taken from ViewUtils, painted onto the header title only while
	 * onHeaderPositionChanged reports the header at the top.
	 */
	private Shader shader;
	private Context context;
	private OnSectionItemClickListener onSectionClickListener;

	/**
	 * Parses both keys as longs and returns 1 when the left is smaller, so larger values come
	 * first, e.g. 20160320 sorts before 20160310; a key that is not a plain number throws
	 * NumberFormatException.
	 */
	private Comparator<String> StringComparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			lhs.replace("-", "");
			rhs.replace("-", "");
			Long lt = Long.parseLong(lhs);
			Long rt = Long.parseLong(rhs);
			if (lt < rt) {
				return 1;
			}
			if (lt > rt) {
				return -1;
			}
			return 0;
		}

		@Override
		public boolean equals(Object object) {
			return false;
		}
	};

	public LocalStickyRecyclerViewAdapter(Context context, List<VPFile> items) {
		// Stable ids work because getItemId returns the section key's numeric value, and keys are
		// unique, so each row keeps one id across inserts and removals.
		setHasStableIds(true);
		shader = ViewUtils.getPaintShader();

		this.context = context;
		adapterDataDeleget = new AdapterDataDeleget(items);
	}

	public void setOnSectionClickListener(OnSectionItemClickListener onSectionClickListener) {
		this.onSectionClickListener = onSectionClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
		return new ViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.parseLong(adapterDataDeleget.getSortedKeys().get(position));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		refreshContentView(viewHolder, adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys().get(position)),position);
		refreshHeaderView(viewHolder, position);
	}

	/**
	 * <pre>
	 *     获取当前sectionItem数据, 并绑定到view上
	 * </pre>
	 */
	public void refreshHeaderView(ViewHolder viewHolder, final int position) {
		// The header and the grid of one row read the same section, fetched by the same sorted
		// key.
		String key = adapterDataDeleget.getSortedKeys().get(position);
		final List<VPFile> values = adapterDataDeleget.getDataByKey(key);

		// Shows the full section size, which can exceed the nine cells the grid displays.
		viewHolder.item_count.setText(values.size() + "");
		viewHolder.item_title.setText(getSectionDateString(key));
		// The header count passes 1 as the content position, while the grid's ninth cell passes 0,
		// which lets the listener tell the two "more" entry points apart.
		viewHolder.item_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSectionClickListener != null) {
					onSectionClickListener.onSectionMoreClick(position,
							adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys().get(position)),1);
				}
			}
		});
	}

	/**
	 * <pre>
	 *     刷新 contentView 视图
	 * </pre>
	 */
	public void refreshContentView(ViewHolder viewHolder, final List<VPFile> contents,final int position) {
		// Returns early when the holder has no cell array or the section is missing.
		if (viewHolder.containerViews == null) {
			return;
		}

		if (contents == null) {
			return;
		}

		// Cells are filled in order from the first. For 5 files: rows is 1 and remainder is 2, so
		// cells 0–4 are shown, cell 5 stays INVISIBLE to keep the second row's width, and cells
		// 6–8 are GONE. For 6 files, remainder is 0, so cells 6–8 are GONE.
		int size = contents.size();
		if (size >= 9) {
			size = 9;
		}
		int rows = size / 3;
		int remainder = size % 3;

		for (int i = 0; i < 9; i++) {
			if (viewHolder.containerViews[i] == null) {
				continue;
			}

			//当前container是否有内容
			//这里认为内容是连续的
			if (i < size) {
				viewHolder.containerViews[i].setVisibility(View.VISIBLE);
				loadContentView(viewHolder.containerViews[i], position, i);
				continue;
			}
			//如果是整数行，则剩余的container不显示
			if (remainder <= 0) {
				viewHolder.containerViews[i].setVisibility(View.GONE);
				continue;
			}
			//如果不是整数行，则剩余不完整的行占位
			if (i < (rows + 1) * 3) {
				viewHolder.containerViews[i].setVisibility(View.INVISIBLE);
				continue;
			}
			viewHolder.containerViews[i].setVisibility(View.GONE);
		}
	}


	/**
	 * <pre>
	 *     加载sectionItem中的所有Item(Content)数据
	 * </pre>
	 */
	private void loadContentView(View container, final int adapterPosition, final int subPosition) {
		// Cells 0–7 each show one file. Cell 8 is reached only when the section holds nine or more
		// files, and it acts as a "more" button, not a file thumbnail.
		if (subPosition <= 7) {
			// 绑定viewdata
			final List<VPFile> datas = adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys().get(adapterPosition));
			// subPosition is below size, which is at most the list size, so this index is in
			// range.
			final VPFile data = datas.get(subPosition);
			// 事件
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSectionClickListener != null) {
						onSectionClickListener.onSectionItemClick(adapterPosition,
								adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys()
										.get(adapterPosition)), subPosition, data);
					}
				}
			});
			container.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only a listener that returns true consumes the long press; with no listener
					// the event passes on.
					if (onSectionClickListener != null && onSectionClickListener.onSectionItemLongClick(adapterPosition,
										subPosition, data)) {
						return true;
					} else {
						return false;
					}
				}
			});
			TextView title = (TextView) container.findViewById(R.id.item_title);
			ImageView bg = (ImageView) container.findViewById(R.id.item_thumbnail);
			ImageView cover = (ImageView) container.findViewById(R.id.item_cover);
			ProgressPieView progress = (ProgressPieView) container.findViewById(R.id.item_progress);

			// No status entry means the file never had an upload state set, so the progress pie is
			// hidden.
			UploadTimeVPStatus uploadTimeVPStatus = adapterDataDeleget.getStatus(data);
			if (uploadTimeVPStatus != null) {
				// Only WAITING and UPLOADING show the pie; WAITING always draws it at 0.
				switch (uploadTimeVPStatus.uploadState) {
					case COMMON:
						progress.setVisibility(View.GONE);
						break;
					case WAITING:
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(0);
						break;
					case UPLOADING:
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(uploadTimeVPStatus.progress);
						break;
					case DELETING:
						progress.setVisibility(View.GONE);
						break;
				}
			} else {
				progress.setVisibility(View.GONE);
			}

			// Every file cell shows a cover badge: the photo badge for PHOTO files and the play
			// badge for any other type.
			cover.setVisibility(View.VISIBLE);
			if (data.getFileType() == AJConstants.FileType.PHOTO) {
				cover.setImageResource(R.drawable.thumbnail_cover_photo);
			} else {
				cover.setImageResource(R.drawable.thumbnail_cover_play);
			}
			// Glide loads the thumbnail from the local path that StorageCache resolves for this
			// file.
			Glide.with(context).load(StorageCache.getInstance().getPath(data)).into(bg);
			// The cell caption is the time part of the file name, formatted by getItemDateString.
			title.setText(getItemDateString(data.getFileName()));
		} else if (subPosition == 8){
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSectionClickListener != null) {
						onSectionClickListener.onSectionMoreClick(adapterPosition,
								adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys()
										.get(adapterPosition)), 0);
					}
				}
			});
			container.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press is consumed so the "more" cell never starts any other
					// long-press handling.
					return true;
				}
			});
		}
	}

	private String getItemDateString(String date) {
		// Takes characters 8–13 as time fields, e.g. "20160320143005" gives "14:30:05"; a name
		// shorter than 14 characters throws StringIndexOutOfBoundsException.
		return date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
	}

	private String getSectionDateString(String date) {
		// Takes the eight-character key as year, month and day, e.g. "20160320" gives
		// "2016年03月20日".
		return date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6, 8) + "日";
	}



	@Override
	public int getItemCount() {
		// One adapter row per date section, not per file.
		return adapterDataDeleget.getSortedKeys().size();
	}



	//支持增删连新状态
	public void reset(final List<VPFile> vpFiles) {
		// clear() already sends notifyDataSetChanged and wipes all upload states; each later add
		// then sends its own insert or change notification.
		adapterDataDeleget.clear();
		for (VPFile vpFile : vpFiles) {
			adapterDataDeleget.add(vpFile);
		}
	}

	public void add(VPFile vpFile) {
		adapterDataDeleget.add(vpFile);
	}

	public void remove(VPFile vpFile) {
		adapterDataDeleget.remove(vpFile);
	}

	public void setCommon(String fileName) {
		adapterDataDeleget.setCommon(fileName);
	}

	public void setWaiting(final String fileName) {
		adapterDataDeleget.setWaiting(fileName);
	}

	public void setLoading(final String fileName,final int progress) {
		adapterDataDeleget.setLoading(fileName, progress);
	}

	public HashMap<String, UploadTimeVPStatus> getStatus() {
		// Returns a new map, so callers can change it without altering the adapter's own map,
		// though the status objects inside are the same ones.
		return new HashMap<>(adapterDataDeleget.statusMap);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements ItemHeaderWrapper.HeaderListener {
		/**
		 * Index i matches content index i in the section's file list, running top-left to
		 * bottom-right row by row, as containerIds lists them.
		 */
		View[] containerViews = new View[9];
		int[] containerIds = new int[] {R.id.container_t_l, R.id.container_t_m, R.id.container_t_r,
				R.id.container_m_l, R.id.container_m_m, R.id.container_m_r,
				R.id.container_b_l, R.id.container_b_m, R.id.container_b_r
		};
		ItemHeaderWrapper itemHeaderWrapper;
		View contentView;
		View headerView;
		View item_bg;
		TextView item_title;
		TextView item_count;
		public ViewHolder(View itemView) {
			super(itemView);

			// The inflated row root must be an ItemHeaderWrapper, or this cast fails; the holder
			// registers itself to hear when its header becomes pinned.
			itemHeaderWrapper = (ItemHeaderWrapper) itemView;
			itemHeaderWrapper.setOnHeaderListener(this);

			contentView = itemHeaderWrapper.findViewById(R.id.content_id);
			for (int i=0; i<containerIds.length; i++) {
				containerViews[i] = contentView.findViewById(containerIds[i]);
			}

			headerView = itemHeaderWrapper.findViewById(R.id.header_id);
			item_bg = headerView.findViewById(R.id.item_bg);
			item_title = (TextView) headerView.findViewById(R.id.item_title);
			item_count = (TextView) headerView.findViewById(R.id.item_count);
		}

		@Override
		public void onHeaderPositionChanged(View item, boolean top) {
			if (top) {
				item_title.getPaint().setShader(shader);
			}
			else {
				item_title.getPaint().setShader(null);
			}
			item_title.invalidate();
			item_count.setSelected(top);
		}
	}


	public interface OnSectionItemClickListener {
		void onSectionItemClick(final int sectionPosition, final List<VPFile> datas, final int contentPosition, final VPFile data);
		boolean onSectionItemLongClick(final int sectionPosition, final int contentPositon, final VPFile vpFile);
		void onSectionMoreClick(final int sectionPosition, final List<VPFile> datas, final int contentPositon);

	}

	private class AdapterDataDeleget {
		/**
		 * Upload states keyed by the name passed to updateState; getStatus looks them up by
		 * getTotalName.
		 */
		private Map<String, UploadTimeVPStatus> statusMap = new HashMap<>();

		/**
		 * Total names of every file held, used to drop duplicate adds and to ignore removals or
		 * status updates for unknown files.
		 */
		private List<String> fileNames = new ArrayList<>();

		/**
		 * Date keys, one per section, kept in descending numeric order so list index equals
		 * adapter position.
		 */
		private List<String> keys = new ArrayList<>();

		/**
		 * Files of each section, keyed by the same eight-character date key as keys.
		 */
		private Map<String, List<VPFile>> ranges = new HashMap<>();


		public AdapterDataDeleget(List<VPFile> items) {
			for (int i = 0; i < items.size(); i++) {
				add(items.get(i));
			}
		}

		public void clear() {
			statusMap.clear();
			fileNames.clear();
			keys.clear();
			ranges.clear();
			notifyDataSetChanged();
		}

		public void add(VPFile item) {

			// A file whose total name is already known is ignored, so adding it again changes
			// nothing.
			if (!fileNames.contains(item.getTotalName())) {
				fileNames.add(item.getTotalName());
			}else{
				return;
			}

			//时间排序
			String key = extractKey(item);
			// A new date creates a section holding just this file; an existing date only grows its
			// list.
			if (!keys.contains(key)) {
				List<VPFile> sectionFiles = new ArrayList<>();
				sectionFiles.add(item);
				ranges.put(key, sectionFiles);


				// Keeps keys descending by inserting before the first smaller key. With [20160320,
				// 20160310], adding 20160315 goes to index 1. If no key is smaller, it is
				// appended, and position is set to the last index so the notify call matches.
				// The rows below move down one, so they are bound again for their click
				// listeners to take their new positions.
				int position = -1;
				Long newKeyValue = Long.parseLong(key);
				for (int i = 0; i < keys.size(); i++) {
					Long keyValue = Long.parseLong(keys.get(i));
					if (newKeyValue > keyValue) {
						position = i;
						break;
					}
				}

				if (position >= 0) {//插入中间某个位置
					keys.add(position, key);
				} else {//添加到结尾
					keys.add(key);
					position = keys.size() - 1;
				}
				notifyItemInserted(position);
				notifyItemRangeChanged(position + 1, keys.size() - position - 1);
			} else {
				// The section already exists, so only its row is redrawn after the file joins and
				// the list is re-sorted by CollectionUtils.
				int position = keys.indexOf(key);
				List<VPFile> sectionFiles = ranges.get(key);
				sectionFiles.add(item);
				CollectionUtils.sortByFileNameWithEditTime(sectionFiles);
				notifyItemChanged(position);
			}
		}

		public void remove(VPFile item) {
			// Unknown files are ignored, so removing twice is harmless.
			if (!fileNames.contains(item.getTotalName())) {
				return;
			}

			String key = extractKey(item);
			// The index is read before the key is removed, so notifyItemRemoved reports where the
			// section was; the rows below move up one and are bound again for their new positions.
			int position = keys.indexOf(key);

			fileNames.remove(item.getTotalName());
			ranges.get(key).remove(item);

			// A section left empty is removed with its key, and the rows below shift up; otherwise
			// only that row is redrawn.
			if (ranges.get(key) == null || ranges.get(key).size() == 0) {
				keys.remove(key);
				ranges.remove(key);
				notifyItemRemoved(position);
				notifyItemRangeChanged(position, keys.size() - position);
			}else{
				notifyItemChanged(position);
			}
		}

		public UploadTimeVPStatus getStatus(VPFile file){
			// Files no longer held report no status, even if an entry for them remains in
			// statusMap.
			if(!fileNames.contains(file.getTotalName())){
				return null;
			}
			return statusMap.get(file.getTotalName());
		}

		public List<VPFile> getDataByKey(String key) {
			return ranges.get(key);
		}

		public List<String> getSortedKeys() {
			// Sorts the live key list in place on every call and returns that same list, not a
			// copy.
			Collections.sort(keys, StringComparator);
			return keys;
		}

		//提取日期部分作为key
		private String extractKey(String fileName) {
			// The section key is the first eight characters of the name, so a shorter name throws
			// StringIndexOutOfBoundsException.
			return fileName.substring(0, 8);
		}

		private String extractKey(VPFile vpFile) {
			return vpFile.getFileName().substring(0, 8);
		}


		/**
		 * Shared by setCommon, setWaiting and setLoading. It stores the status only for a known,
		 * non-empty name and then redraws the section found from the name's first eight
		 * characters.
		 */
		private void updateState(final String fileName,UploadTimeVPStatus uploadTimeVPStatus){
			if(fileName==null||"".equals(fileName)){
				return;
			}
			if(uploadTimeVPStatus==null){
				return;
			}


			// The name must match a stored getTotalName for the update to take effect.
			if(!fileNames.contains(fileName)){
				return;
			}


			statusMap.put(fileName, uploadTimeVPStatus);
			String key = extractKey(fileName);
			// If no section has this key, the status is stored but no row is redrawn.
			if (keys.contains(key)) {
				int position = keys.indexOf(key);
				notifyItemChanged(position);
			}
		}

		public  void setCommon(final String fileName){
			UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
			uploadTimeVPStatus.uploadState = UploadState.COMMON;
			updateState(fileName,uploadTimeVPStatus);
		}

		public void setWaiting(final String fileName){
			UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
			uploadTimeVPStatus.uploadState = UploadState.WAITING;
			updateState(fileName,uploadTimeVPStatus);
		}

		public void setLoading(final String fileName,final int progress){
			UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
			uploadTimeVPStatus.uploadState = UploadState.UPLOADING;
			// Progress is passed straight to ProgressPieView.setProgress when the cell is bound.
			uploadTimeVPStatus.progress = progress;
			updateState(fileName,uploadTimeVPStatus);
		}
	}
}
