/*
 * Groups remote files into sections keyed by the first ten characters of each file name and shows
 * every section as one RecyclerView row holding a 3×3 grid of cells. The private delegate owns all
 * of the state: the set of known file names, the section keys, the per-section item lists and the
 * download status for each file name. Adapter methods forward to it, and it raises the
 * RecyclerView change notifications itself. Binding reads the keys through getSortedKeys, which
 * re-sorts them in descending numeric order on every call, so row positions, item ids and header
 * ids all follow that order. The inner header adapter reads the same delegate, so each sticky
 * header stays aligned with its grid row.
 */
package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.model.remote.DownloadState;
import com.quameren.icdr.core.model.remote.DownloadTimeVPStatus;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.common.ProgressPieView;
import com.quameren.icdr.core.view.recyclerview.StickyHeadersAdapter;
import com.quameren.icdr.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteStickyRecyclerViewAdapter extends RecyclerView.Adapter<RemoteStickyRecyclerViewAdapter.ViewHolder> {

    /**
     * Orders keys by their numeric value, largest first, so newer sections come first. For
     * example, "200" sorts before "100". A key that is not a valid long makes parseLong throw
     * NumberFormatException.
     */
    private Comparator<String> StringComparator = new Comparator<String>() {
        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int compare(String lhs, String rhs) {
            Long lhs_int = Long.parseLong(lhs);
            Long rhs_int = Long.parseLong(rhs);
            if (lhs_int < rhs_int) {
                return 1;
            } else if (lhs_int > rhs_int) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Single owner of the section data and download statuses, shared by this adapter and by
     * SectionHeaderAdapter.
     */
    private AdapterDataDeleget adapterDataDeleget;
    private Context context;

    public RemoteStickyRecyclerViewAdapter(Context context, List<RemoteVPWrapper> items) {
        // Stable ids work here because each row id is its section key parsed as a long, and keys
        // are unique within the delegate.
        setHasStableIds(true);
        this.adapterDataDeleget = new AdapterDataDeleget(items);
        this.context = context;
    }

    public void setOnSectionClickListener(OnSectionItemClickListener onSectionClickListener) {
        this.onSectionClickListener = onSectionClickListener;
    }

    public RemoteStickyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // inflate your layout and pass it to view holder
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewgroup_section_content, viewGroup, false);
        return new RemoteStickyRecyclerViewAdapter.ViewHolder(view);
    }

    public long getItemId(int position) {
        // Uses the same value as SectionHeaderAdapter.getHeaderId, so a row and its header share
        // one id.
        return Long.parseLong(adapterDataDeleget.getSortedKeys().get(position));
    }

    public void onBindViewHolder(RemoteStickyRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        refreshContentView(viewHolder, adapterDataDeleget.getDataByKey(adapterDataDeleget.getSortedKeys().get(position)), position);
    }

    /**
     * Shows up to nine cells. Cells holding an item are visible. Unused cells in a partly filled
     * last row stay INVISIBLE so the row keeps its width. Whole rows with no items become GONE.
     * For example, with 5 items, row_dec=1 and row_mod=2: cells 0–4 are visible, cell 5 is
     * invisible (5 < 6), and cells 6–8 are gone. With 6 items row_mod is 0, so cells 6–8 are gone.
     */
    public void refreshContentView(RemoteStickyRecyclerViewAdapter.ViewHolder viewHolder, List<RemoteVPWrapper> contents, int position) {

        if (viewHolder.containerViews == null || contents == null) {
            return;
        }
        int size = contents.size();

        if (size >= 9) {
            size = 9;
        }

        int row_dec = size / 3;
        int row_mod = size % 3;

        for (int i = 0; i < 9; i++) {

            // A container missing from the layout leaves a null slot in the holder, and that slot
            // is skipped.
            if (viewHolder.containerViews[i] == null) {
                continue;
            }

            if (i < size) {
                viewHolder.containerViews[i].setVisibility(View.VISIBLE);
                loadContentView(viewHolder.containerViews[i], contents, position, i);
            } else if (row_mod > 0 && i < (row_dec + 1) * 3) {
                viewHolder.containerViews[i].setVisibility(View.INVISIBLE);
            } else {
                viewHolder.containerViews[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Cells 0–7 are bound to their own item. Cell 8 is used only when the section has nine or more
     * items, and it becomes a "more" cell that passes the whole section list to the listener. That
     * cell's title, thumbnail and progress are not set here.
     */
    private void loadContentView(View container, final List<RemoteVPWrapper> datas, final int adapterPosition, final int subPosition) {

        if (subPosition <= 7) {
            final RemoteVPWrapper data = datas.get(subPosition);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, not when the cell is
                    // bound, so a listener set after binding still gets clicks.
                    if (onSectionClickListener != null) {
                        onSectionClickListener.onSectionItemClick(adapterPosition, subPosition, data);
                    }
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onSectionClickListener != null) {
                        return onSectionClickListener.onSectionItemLongClick(adapterPosition, subPosition, data);
                    }
                    return false;
                }
            });

            TextView title = (TextView) container.findViewById(R.id.item_title);
            ImageView bg = (ImageView) container.findViewById(R.id.item_thumbnail);
            ProgressPieView progress = (ProgressPieView) container.findViewById(R.id.item_progress);

            // The status is null when the file is no longer tracked or no status was ever set, and
            // in that case the progress pie is hidden.
            DownloadTimeVPStatus downloadTimeVPStatus = adapterDataDeleget.getStatus(data);

            if (downloadTimeVPStatus != null) {

                switch (downloadTimeVPStatus.downloadState) {
                    case COMMON:
                        progress.setVisibility(View.GONE);
                        break;
                    case WAITING:
                        progress.setVisibility(View.VISIBLE);
                        // A waiting file shows an empty pie until progress arrives.
                        progress.setProgress(0);
                        break;
                    case DOWNLOADING:
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(downloadTimeVPStatus.progress);
                        break;
                    case DELETING:
                        progress.setVisibility(View.GONE);
                        break;
                }
            } else {
                progress.setVisibility(View.GONE);
            }

            if (data.transferFile.fileType == AJConstants.FileType.PHOTO) {
                bg.setImageResource(R.drawable.remote_photo_thumbnail);
            } else {
                bg.setImageResource(R.drawable.remote_video_thumbnail);
            }

            title.setText(getDateString(data.transferFile.fileName));

        } else if (subPosition == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSectionClickListener != null) {
                        onSectionClickListener.onSectionMoreClick(adapterPosition, datas);
                    }

                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true so a long press on the "more" cell is consumed and does
                    // nothing.
                    return true;
                }
            });
        }

    }

    /**
     * Takes characters 8–13 of a file name and formats them as "xx:xx:xx". For example,
     * "00000000123456" becomes "12:34:56". Names shorter than 14 characters throw
     * StringIndexOutOfBoundsException.
     */
    protected String getDateString(String date) {
        return date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
    }

    public int getItemCount() {
        // One row per section key, not per file.
        return adapterDataDeleget.getSortedKeys().size();
    }

    /**
     * Rebuilds the sections from the list, but keeps download statuses because resetData does not
     * touch statusMap. Duplicate file names in the list are added once.
     */
    public void reset(List<RemoteVPWrapper> datas) {

        resetData();

        for (RemoteVPWrapper data : datas) {
            add(data);
        }
    }

    public void resetData() {
        adapterDataDeleget.resetData();
    }

    /**
     * Unlike resetData, this also drops every download status.
     */
    public void clear() {
        adapterDataDeleget.clear();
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

    public void updateSection(String tag, List<RemoteVPWrapper> sectionList) {

        adapterDataDeleget.updateSection(tag, sectionList);
    }

    public Map<String, DownloadTimeVPStatus> getStatus() {
        // Returns a shallow copy of the map, so callers cannot change the delegate's map, though
        // the status objects themselves are shared.
        return new HashMap<String, DownloadTimeVPStatus>(adapterDataDeleget.statusMap);
    }

    public DownloadTimeVPStatus getStatus(RemoteVPWrapper remoteVPWrapper) {
        return adapterDataDeleget.getStatus(remoteVPWrapper);
    }

    private OnSectionItemClickListener onSectionClickListener;

    // define your own view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the nine grid cells in reading order, top-left to bottom-right, matching the
         * indices used by refreshContentView.
         */
        View[] containerViews = new View[9];

        int[] containerIds = new int[]{
                R.id.container_t_l,
                R.id.container_t_m,
                R.id.container_t_r,
                R.id.container_m_l,
                R.id.container_m_m,
                R.id.container_m_r,
                R.id.container_b_l,
                R.id.container_b_m,
                R.id.container_b_r};

        public ViewHolder(View itemView) {
            // standard view holder pattern
            super(itemView);

            for (int i = 0; i < containerIds.length; i++) {
                containerViews[i] = itemView.findViewById(containerIds[i]);
            }
        }
    }

    public class SectionHeaderAdapter implements StickyHeadersAdapter<SectionHeaderAdapter.ViewHolder> {

        /**
         * Shader applied to the title of the header at the top of the screen.
         */
        private Shader shader = ViewUtils.getPaintShader();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // inflate your layout and pass it to view holder

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewgroup_local_sticky_list_section_title, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder headerViewHolder, int position) {
            // Headers are indexed by the same sorted key list as the rows, so header position N
            // describes row N.
            String key = adapterDataDeleget.getSortedKeys().get(position);
            List<RemoteVPWrapper> values = adapterDataDeleget.getDataByKey(key);
            headerViewHolder.item_count.setText("" + values.size());
            headerViewHolder.item_title.setText(getDateString(key));
        }

        @Override
        public long getHeaderId(int position) {
            return Long.parseLong(adapterDataDeleget.getSortedKeys().get(position));
        }

        /**
         * Only the header at screen position 0 gets the shader on its title and a selected count.
         * Every other header is reset, because header views can be reused at other positions.
         */
        @Override
        public void onHeaderPositionChanged(ViewHolder header, int screenPosition) {

            if (screenPosition == 0) {
                header.item_title.getPaint().setShader(shader);
            } else {
                header.item_title.getPaint().setShader(null);
            }

            header.item_count.setSelected(screenPosition == 0);
        }

        /**
         * Formats a ten-character key as a four/two/two group plus an hour range from characters
         * 8–9. For example, key "1111223344" becomes "1111/22/33(44:00-44:59)".
         */
        public String getDateString(String date) {
            return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + "(" + date.substring(8, 10) + ":00-" + date.substring(8, 10) + ":59)";
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView item_title;
            TextView item_count;

            public ViewHolder(View itemView) {
                // standard view holder pattern
                super(itemView);

                item_title = (TextView) itemView.findViewById(R.id.item_title);
                item_count = (TextView) itemView.findViewById(R.id.item_count);
            }
        }
    }

    public interface OnSectionItemClickListener {

        void onSectionItemClick(int adapterPosition, int subPosition, RemoteVPWrapper data);

        void onSectionMoreClick(int adapterPosition, List<RemoteVPWrapper> datas);

        boolean onSectionItemLongClick(int adapterPosition, int subPosition, RemoteVPWrapper data);

    }

    /**
     * Keeps several structures in step. fileNames records membership to prevent duplicates. keys
     * lists the section keys. ranges maps each key to its items. statusMap maps file names to
     * download status. Every structural change sends the matching adapter notification.
     */
    private class AdapterDataDeleget {

        private Map<String, DownloadTimeVPStatus> statusMap = new HashMap<String, DownloadTimeVPStatus>();
        private List<String> fileNames = new ArrayList<String>();
        private List<String> keys = new ArrayList<String>();
        private Map<String, List<RemoteVPWrapper>> ranges = new HashMap<String, List<RemoteVPWrapper>>();

        /**
         * Adds each item through add, so duplicates are dropped and items are grouped. No observer
         * is attached yet during construction.
         */
        public AdapterDataDeleget(List<RemoteVPWrapper> items) {
            for (int i = 0; i < items.size(); i++) {
                add(items.get(i));
            }
        }

        /**
         * For a new tag, the given list itself is stored as the section and a full refresh
         * follows. For an existing tag, the old and new lists are compared using equals, and only
         * the differences are applied through remove and add, so each change sends its own item
         * notification.
         */
        public void updateSection(String tag, List<RemoteVPWrapper> sectionList) {

            if (!keys.contains(tag)) {

                ranges.put(tag, sectionList);

                int position = -1;
                Long newKeyValue = Long.parseLong(tag);
                for (int i = 0; i < keys.size(); i++) {
                    Long keyValue = Long.parseLong(keys.get(i));
                    if (newKeyValue > keyValue) {
                        position = i;
                        break;
                    }
                }

                if (position > 0) {
                    keys.add(position, tag);
                } else {
                    keys.add(tag);
                }

                // Records the section's file names so later add calls treat them as duplicates.
                for (RemoteVPWrapper remoteVPWrapper : sectionList) {
                    fileNames.add(remoteVPWrapper.transferFile.fileName);
                }

                notifyDataSetChanged();

            } else {

                List<RemoteVPWrapper> oldList = ranges.get(tag);

                List<RemoteVPWrapper> removed = new ArrayList<RemoteVPWrapper>();
                List<RemoteVPWrapper> added = new ArrayList<RemoteVPWrapper>();

                for (RemoteVPWrapper remoteVPWrapper : oldList) {
                    if (!sectionList.contains(remoteVPWrapper)) {
                        removed.add(remoteVPWrapper);
                    }
                }

                for (RemoteVPWrapper remoteVPWrapper : sectionList) {
                    if (!oldList.contains(remoteVPWrapper)) {
                        added.add(remoteVPWrapper);
                    }
                }

                for (RemoteVPWrapper remoteVPWrapper : removed) {
                    remove(remoteVPWrapper);
                }

                for (RemoteVPWrapper remoteVPWrapper : added) {
                    add(remoteVPWrapper);
                }

            }
        }

        public void resetData() {
            fileNames.clear();
            keys.clear();
            ranges.clear();
            notifyDataSetChanged();
        }

        public void clear() {
            statusMap.clear();
            resetData();
        }

        public void add(RemoteVPWrapper item) {

            // Items are identified by file name, so a second item with the same name is ignored
            // even if it differs otherwise.
            if (!fileNames.contains(item.transferFile.fileName)) {

                fileNames.add(item.transferFile.fileName);

                String key = extractKey(item);

                int position = -1;

                if (!keys.contains(key)) {
                    List<RemoteVPWrapper> sectionFiles = new ArrayList<RemoteVPWrapper>();
                    sectionFiles.add(item);
                    ranges.put(key, sectionFiles);

                    // Inserts the key before the first existing key that is numerically smaller,
                    // or appends it when none is smaller. With keys [30, 10] and a new key 20,
                    // position becomes 1, giving [30, 20, 10]. The reported position then matches
                    // the descending order used by getSortedKeys.
                    Long newKeyValue = Long.parseLong(key);
                    for (int i = 0; i < keys.size(); i++) {
                        Long keyValue = Long.parseLong(keys.get(i));
                        if (newKeyValue > keyValue) {
                            position = i;
                            break;
                        }
                    }

                    if (position >= 0) {
                        keys.add(position, key);
                    } else {
                        keys.add(key);
                        position = keys.size() - 1;
                    }

                    notifyItemInserted(position);

                } else {
                    position = keys.indexOf(key);
                    List<RemoteVPWrapper> sectionFiles = ranges.get(key);
                    sectionFiles.add(item);
                    // Keeps items within a section in their natural order, which requires
                    // RemoteVPWrapper to be Comparable.
                    Collections.sort(sectionFiles);
                    notifyItemChanged(position);
                }
            }
        }

        public void remove(RemoteVPWrapper item) {

            if (fileNames.contains(item.transferFile.fileName)) {
                String key = extractKey(item);
                // The index is read before the key is removed, so notifyItemRemoved reports the
                // row's old position.
                int position = keys.indexOf(key);

                fileNames.remove(item.transferFile.fileName);
                // The list removal matches on equals, while the fileNames check matched on name
                // only.
                ranges.get(key).remove(item);

                // When the last item leaves a section, the whole row is removed. Otherwise only
                // that row is rebound.
                if (ranges.get(key) == null || ranges.get(key).size() == 0) {
                    keys.remove(key);
                    ranges.remove(key);
                    notifyItemRemoved(position);
                } else {
                    notifyItemChanged(position);
                }

            }

        }

        public DownloadTimeVPStatus getStatus(RemoteVPWrapper file) {

            // A status is returned only for files that are currently present. statusMap itself may
            // still hold entries for files removed by resetData.
            if (!fileNames.contains(file.transferFile.fileName)) {
                return null;
            }

            return statusMap.get(file.transferFile.fileName);
        }

        public List<RemoteVPWrapper> getDataByKey(String key) {
            return ranges.get(key);
        }

        public List<String> getSortedKeys() {
            // Sorts the shared list in place, so every caller sees and keeps the sorted order.
            Collections.sort(keys, StringComparator);
            return keys;
        }

        private String extractKey(String fileName) {
            // The first ten characters of a file name form the section key. Shorter names throw
            // StringIndexOutOfBoundsException.
            return fileName.substring(0, 10);
        }

        private String extractKey(RemoteVPWrapper remoteVPWrapper) {
            return remoteVPWrapper.transferFile.fileName.substring(0, 10);
        }

        /**
         * Ignores a null or empty name and a null status. Otherwise it stores the status even for
         * a file that is not in any section, and rebinds only that file's section row if the
         * section exists.
         */
        private void updateState(String fileName, DownloadTimeVPStatus downloadTimeVPStatus) {

            if (fileName == null || "".equals(fileName) || downloadTimeVPStatus == null) {
                return;
            }

            statusMap.put(fileName, downloadTimeVPStatus);
            String key = extractKey(fileName);
            if (keys.contains(key)) {
                int position = keys.indexOf(key);
                notifyItemChanged(position);
            }
        }

        /**
         * Each setter stores a new status object instead of changing an existing one.
         */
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
            downloadTimeVPStatus.progress = progress;
            updateState(fileName, downloadTimeVPStatus);
        }

    }

}
