/*
 * Backs a RecyclerView that lists VPFile entries keyed by their total name, with a filter for all
 * files, videos only or photos only, a selection mode, and per-file upload progress. The public
 * methods forward to the inner AdapterDataDeleget, which owns the sorted key lists, the
 * key-to-file map, the selection list and the status map, and calls notifyDataSetChanged after
 * each change it makes. Binding looks up the key at the given position in the current filtered
 * list, fetches that file, and draws its cover, thumbnail, progress pie, selector and
 * colon-separated title. Taps go through an internal listener that toggles selection in select
 * mode and otherwise forwards to the caller's delegate.
 */
package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quameren.icdr.core.common.utils.LogUtils;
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

/**
 * 默认Recycler视图适配器
 */
public class LocalDetailRecyclerViewAdapter extends RecyclerView.Adapter<LocalDetailRecyclerViewAdapter.ViewHolder> {

    private OnItemClickListenerDeleget onItemClickListenerDeleget;//点击事件
    private Context context;
    /**
     * Holds all list, selection, filter and status state; every read in binding and every public
     * mutator goes through it.
     */
    private AdapterDataDeleget adapterDataDeleget;

    public void setOnClickListener(OnItemClickListenerDeleget onItemClickListenerDeleget) {
        this.onItemClickListenerDeleget = onItemClickListenerDeleget;
    }

    //数据编号比较器
    private Comparator<String> StringComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // A key is split at its dashes and only parts 0 and 1 are parsed as longs; a key
            // without a dash gets 0 as its second part. A non-numeric part throws
            // NumberFormatException, which escapes from the Collections.sort calls in add.
            long lh_l = 0, lh_r = 0;
            long rh_l = 0, rh_r = 0;
            if (lhs.contains("-")) {
                String[] lh = lhs.split("-");
                lh_l = Long.parseLong(lh[0]);
                lh_r = Long.parseLong(lh[1]);
            } else {
                lh_l = Long.parseLong(lhs);
            }
            if (rhs.contains("-")) {
                String[] rh = rhs.split("-");
                rh_l = Long.parseLong(rh[0]);
                rh_r = Long.parseLong(rh[1]);
            } else {
                rh_l = Long.parseLong(rhs);
            }
            // Descending order: a larger first number sorts earlier, and a tie is broken by the
            // larger second number. Example: "5-10" against "5-2" gives lh_r=10 > rh_r=2 and
            // returns -1, so "5-10" comes first; "7" against "5-3" also returns -1.
            return lh_l < rh_l ? 1 : lh_l > rh_l ? -1 :
                    lh_r < rh_r ? 1 : lh_r > rh_r ? -1 : 0;
        }

        // Affects only equality between comparators; Collections.sort uses compare alone.
        public boolean equals(Object object) {
            return false;
        }
    };

    /**
     * 组合Item监听
     */
    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int adapterPosition, VPFile item) {
            // In select mode a tap toggles the file's total name in the selection, and the
            // delegate receives the whole new selection, not just this item.
            if (adapterDataDeleget.getSelectMode()) {//选择模式则切换选中状态
                if (adapterDataDeleget.isSelected(item))
                    adapterDataDeleget.removeFromSelected(item.getTotalName());//取消选中
                else
                    adapterDataDeleget.addToSelected(item.getTotalName());//开始选中
                if (onItemClickListenerDeleget != null)
                    onItemClickListenerDeleget.onRefreshSelected(adapterDataDeleget.getAllSelected());
            } else {
                if (onItemClickListenerDeleget != null)
                    onItemClickListenerDeleget.onItemClick(adapterPosition, item);
            }
        }

        @Override
        public boolean onItemLongClick(int adapterPosition, VPFile item) {
            if (adapterDataDeleget.getSelectMode()) {
                return false;//选择模式不响应长按事件
            } else {//正常模式正常响应长按事件
                // With no delegate set this returns false, so the long press is not consumed.
                return onItemClickListenerDeleget != null ? onItemClickListenerDeleget.onItemLongClick(adapterPosition, item) : false;
            }
        }
    };


    public LocalDetailRecyclerViewAdapter(Context context, List<VPFile> items) {
        // Stable ids let RecyclerView match rows across the frequent notifyDataSetChanged calls;
        // getItemId derives them from key strings.
        setHasStableIds(true);
        this.context = context;
        // Each item is added one at a time, so a total name seen twice keeps only its first
        // VPFile.
        adapterDataDeleget = new AdapterDataDeleget(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewgroup_detail_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hashCode of the key string at this position in the filtered list, so a
        // file keeps the same id when the filter changes.
        return adapterDataDeleget.getItems().get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Binding is skipped when position lies past the current filtered list, leaving the
        // holder's earlier content in place.
        if (adapterDataDeleget.getItems().size() == 0 || position >= adapterDataDeleget.getItems().size())
            return;
        //设置正常的内容视图
        loadContentView(viewHolder, adapterDataDeleget.getDataByKey(adapterDataDeleget.getItems().get(position)), position);
    }

    /**
     * 设置正常的内容视图
     *
     * @param viewHolder
     * @param data
     * @param position
     */
    private void loadContentView(ViewHolder viewHolder, final VPFile data, final int position) {

        // Listeners are replaced on every bind and capture this position and file; since every
        // data change calls notifyDataSetChanged, rows are rebound with fresh values.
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

        int filetype = data.getFileType();
        // StorageCache supplies the local image path for this file, which Glide loads into the
        // thumbnail below.
        String imagePath = StorageCache.getInstance().getPath(data);

        //根据文件类型与选择与否来动态切换封面
        viewHolder.cover.setVisibility(View.VISIBLE);
        // A photo gets the photo cover and every other type is a video, the same split add and remove
        // use. In select mode the selector visibility is decided by the isSelected check below.
        if (filetype == AJConstants.FileType.PHOTO) {//照片
            viewHolder.cover.setImageResource(R.drawable.thumbnail_cover_photo);
            if (!adapterDataDeleget.getSelectMode())
                viewHolder.selector.setVisibility(View.GONE);
        } else {
            if (adapterDataDeleget.getSelectMode())
                viewHolder.cover.setImageResource(R.drawable.thumbnail_cover_record);
            else {
                viewHolder.cover.setImageResource(R.drawable.thumbnail_cover_play);
                viewHolder.selector.setVisibility(View.GONE);
            }
        }
        Glide.with(context).load(imagePath).into(viewHolder.bg);

        //进度
        UploadTimeVPStatus uploadTimeVPStatus = adapterDataDeleget.getStatus(data);
        // A null status means no state has been set through setCommon, setWaiting or setLoading,
        // and the pie stays hidden. WAITING shows the pie at 0, UPLOADING shows the stored
        // progress, and COMMON and DELETING hide it.
        if (uploadTimeVPStatus == null) {
            viewHolder.progress.setVisibility(View.GONE);
        } else {
            switch (uploadTimeVPStatus.uploadState) {
                case COMMON:
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
                case WAITING:
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.progress.setProgress(0);
                    break;
                case UPLOADING:
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.progress.setProgress(uploadTimeVPStatus.progress);
                    break;
                case DELETING:
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
            }
        }

        // This decides the selector's final visibility and overrides the GONE set above, so only
        // selected files show it; leaving select mode clears the selection.
        if (adapterDataDeleget.isSelected(data))
            viewHolder.selector.setVisibility(View.VISIBLE);
        else
            viewHolder.selector.setVisibility(View.GONE);

        viewHolder.title.setText(getDateString(data.getFileName()));
    }

    /**
     * Takes characters 8 to 13 of the name as three two-character groups joined by colons: if
     * those characters are "093015", the result is "09:30:15". A name shorter than 14 characters
     * throws StringIndexOutOfBoundsException.
     */
    protected String getDateString(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append(title.substring(8, 10)).append(":").append(title.substring(10, 12))
                .append(":").append(title.substring(12, 14));
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        // Counts only the current filtered list, unlike getAllItemCounts.
        return adapterDataDeleget.getItems().size();
    }

    /**
     * 查找ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole item view, which receives both click and long click.
         */
        View container;
        ImageView bg;
        ImageView cover;
        ImageView selector;
        ProgressPieView progress;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            bg = (ImageView) itemView.findViewById(R.id.detail_item_thumbnail);
            cover = (ImageView) itemView.findViewById(R.id.detail_item_cover);
            selector = (ImageView) itemView.findViewById(R.id.detail_item_selector);
            progress = (ProgressPieView) itemView.findViewById(R.id.detail_item_progress);
            title = (TextView) itemView.findViewById(R.id.detail_item_title);
        }
    }

    /**
     * 组合事件回调监听
     */
    public interface OnItemClickListenerDeleget extends OnItemClickListener {
        /**
         * 刷新选择的监听
         *
         * @param selected
         */
        void onRefreshSelected(List<VPFile> selected);
    }

    /**
     * Item点击与长按监听
     */
    interface OnItemClickListener {
        /**
         * adapterPosition is the position captured at bind time within the current filtered list.
         */
        void onItemClick(int adapterPosition, VPFile item);

        boolean onItemLongClick(int adapterPosition, VPFile item);
    }

    /**
     * 用于数据支撑的代理类
     */
    private class AdapterDataDeleget {
        /**
         * Picks the list getItems() returns: 0 for all, 1 for videos, 2 for photos.
         */
        private int type = 0;
        private boolean selectMode = false;
        /**
         * Keyed by total name; remove leaves entries here, and getStatus hides them by checking
         * all first.
         */
        private Map<String, UploadTimeVPStatus> statusMap = new HashMap<>();
        /**
         * Total names in the order they were selected.
         */
        private List<String> selected = new ArrayList<>();
        /**
         * Each total name appears here once; videos and photos split the same names by file type,
         * and all three stay sorted by StringComparator.
         */
        private List<String> all = new ArrayList<>();
        private List<String> videos = new ArrayList<>();
        private List<String> photos = new ArrayList<>();
        private Map<String, VPFile> datas = new HashMap<>();

        public AdapterDataDeleget(List<VPFile> items) {
            for (VPFile item : items) {
                add(item);
            }
        }

        /**
         * 增
         *
         * @param item
         */
        public void add(VPFile item) {
            // A total name that is already present makes the call do nothing, with no notify.
            if (!all.contains(item.getTotalName())) {
                //添加到列表
                all.add(item.getTotalName());
                //添加到照片或视频列表
                switch (item.getFileType()) {
                    // Every type other than PHOTO goes into videos.
                    case AJConstants.FileType.PHOTO:
                        photos.add(item.getTotalName());
                        break;
                    default:
                        videos.add(item.getTotalName());
                        break;
                }
                datas.put(item.getTotalName(), item);
                //从大到小排序
                Collections.sort(all, StringComparator);
                Collections.sort(videos, StringComparator);
                Collections.sort(photos, StringComparator);
                notifyDataSetChanged();
            }
        }

        /**
         * 文件删除
         *
         * @param item
         */
        public void remove(VPFile item) {
            if (all.contains(item.getTotalName())) {
                // List.remove(Object) removes the key string itself, not an index.
                all.remove(item.getTotalName());
                //移出照片或视频列表
                switch (item.getFileType()) {
                    // The list is chosen by the type of the VPFile passed in, not by the stored
                    // copy.
                    case AJConstants.FileType.PHOTO:
                        photos.remove(item.getTotalName());
                        break;
                    default:
                        videos.remove(item.getTotalName());
                        break;
                }
                datas.remove(item.getTotalName());
                notifyDataSetChanged();
                // The name leaves the selection after the list notify; removeFromSelected notifies
                // again only if it was selected, and the delegate is then told the selection
                // either way.
                removeFromSelected(item.getTotalName());
                if (onItemClickListenerDeleget != null) {
                    LogUtils.d("Adapter", "adapterDataDeleget.getAllSelected()=" + adapterDataDeleget.getAllSelected());
                    onItemClickListenerDeleget.onRefreshSelected(adapterDataDeleget.getAllSelected());
                }
            }
        }

        /**
         * 是否已选中
         *
         * @param item
         * @return
         */
        public boolean isSelected(VPFile item) {
            // A name missing from all counts as unselected even if it were still in selected.
            return !all.contains(item.getTotalName()) ? false :
                    selected.contains(item.getTotalName());
        }

        /**
         * 添加到选中列表
         */
        public void addToSelected(String fileName) {
            if (all.contains(fileName)) {
                // No duplicate check here; the tap path calls this only for a file that is not
                // selected.
                selected.add(fileName);
                notifyDataSetChanged();
            }
        }

        /**
         * 从选中列表中删除
         */
        public void removeFromSelected(String fileName) {
            // Removes the first matching entry and notifies only if one existed.
            if (selected.contains(fileName)) {
                selected.remove(fileName);
                notifyDataSetChanged();
            }
        }

        /**
         * 获取所有选中项
         *
         * @return
         */
        public List<VPFile> getAllSelected() {
            List<VPFile> selectedData = new ArrayList<>();
            // Result follows selection order; each name maps to a file because remove also drops
            // it from selected.
            for (String select : selected) {
                selectedData.add(datas.get(select));
            }
            return selectedData;
        }

        /**
         * 获取特定文件状态
         *
         * @param file
         * @return
         */
        public UploadTimeVPStatus getStatus(VPFile file) {
            // Returns null for names not in all; a name removed and added again gets its old
            // status back, since statusMap is not cleared.
            return !all.contains(file.getTotalName()) ? null :
                    statusMap.get(file.getTotalName());
        }

        /**
         * 通过key获取数据
         *
         * @param key
         * @return
         */
        public VPFile getDataByKey(String key) {
            return datas.get(key);
        }

        /**
         * 更新上传状态
         *
         * @param fileName
         * @param uploadTimeVPStatus
         */
        private void updateState(String fileName, UploadTimeVPStatus uploadTimeVPStatus) {
            // Null or empty names, a null status, or a name not in all are ignored without a
            // notify.
            if (fileName != null && !"".equals(fileName) && uploadTimeVPStatus != null && all.contains(fileName)) {
                statusMap.put(fileName, uploadTimeVPStatus);
                notifyDataSetChanged();
            }
        }

        /**
         * 设置普通状态
         *
         * @param fileName
         */
        public void setCommon(String fileName) {
            UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
            uploadTimeVPStatus.uploadState = UploadState.COMMON;
            updateState(fileName, uploadTimeVPStatus);
        }

        /**
         * 设置等待状态
         *
         * @param fileName
         */
        public void setWaiting(String fileName) {
            UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
            uploadTimeVPStatus.uploadState = UploadState.WAITING;
            updateState(fileName, uploadTimeVPStatus);
        }

        /**
         * 设置加载进度
         *
         * @param fileName
         * @param progress
         */
        public void setLoading(String fileName, int progress) {
            UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
            uploadTimeVPStatus.uploadState = UploadState.UPLOADING;
            // Progress is stored without a range check and passed to ProgressPieView.setProgress
            // on the next bind.
            uploadTimeVPStatus.progress = progress;
            updateState(fileName, uploadTimeVPStatus);
        }

        /**
         * 显示所有文件
         */
        public void showAll() {
            showType(0);
        }

        /**
         * 只显示视频
         */
        public void showVideo() {
            showType(1);
        }

        /**
         * 只显示照片
         */
        public void showPhoto() {
            showType(2);
        }

        /**
         * Changes only the filter; selection and statuses stay as they are.
         */
        private void showType(int type) {
            this.type = type;
            notifyDataSetChanged();
        }

        /**
         * 获取指定类型的数据（1：视频，2：照片，其他：全部）
         *
         * @return
         */
        public List<String> getItems(int type) {
            // Same mapping as getItems() but with an explicit type; the live list is returned, not
            // a copy.
            List<String> items;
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
         * 获取当前模式下的数据
         *
         * @return
         */
        public List<String> getItems() {
            List<String> items;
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
         * 设置当前模式
         *
         * @param selectMode
         */
        public void setSelectMode(boolean selectMode) {
            // XOR is true only when the mode actually changes; either switch clears the selection,
            // and repeating the current value does nothing.
            if (this.selectMode ^ selectMode) {
                this.selectMode = selectMode;
                selected.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * 获取当前模式
         */
        public boolean getSelectMode() {
            return selectMode;
        }
    }

    /**
     * 获取所有数据
     *
     * @return
     */
    public List<VPFile> getAllItems() {
        List<VPFile> items = new ArrayList<>();
        // Type 0 ignores the current filter, so every file comes back in descending key order.
        List<String> keys = adapterDataDeleget.getItems(0);
        for (String key : keys) {
            items.add(adapterDataDeleget.getDataByKey(key));
        }
        return items;
    }

    /**
     * 获取数据数量
     *
     * @return
     */
    public int getAllItemCounts() {
        // Total across all files regardless of the active filter.
        return adapterDataDeleget.getItems(0).size();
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

    public void setWaiting(String fileName) {
        adapterDataDeleget.setWaiting(fileName);
    }

    public void setLoading(String fileName, int progress) {
        adapterDataDeleget.setLoading(fileName, progress);
    }

    public void setSelectMode(boolean selectMode) {
        adapterDataDeleget.setSelectMode(selectMode);
    }

    /**
     * A new list is built on every call.
     */
    public List<VPFile> getSelected() {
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

    /**
     * Null for files not in the list or never given a state.
     */
    public UploadTimeVPStatus getStatus(VPFile item) {
        return adapterDataDeleget.getStatus(item);
    }
}
