/*
 * Shows file thumbnails in a RecyclerView and keeps one of them selected. The public methods
 * forward to the inner GalleryAdapterDelegate, which holds the only list. It keeps that list free
 * of duplicates and sorted in normal or inverse order, and stores the selection as an index that
 * add and remove shift so it stays on the same file. Each change redraws and reports onAdd,
 * onRemove or onSelect to the optional listener; tapping a cell selects its file.
 */
package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quameren.icdr.core.common.utils.CollectionUtils;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.common.ThumbnailBgView;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;

import java.util.ArrayList;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.GalleryViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private GalleryListener galleryListener;
    private GalleryAdapterDelegate galleryAdapterDelegate;

    /**
     * The delegate must exist before setInverse; a true value re-sorts the still-empty list and
     * sets the order for all later adds.
     */
    public GalleryRecyclerAdapter(Context context, GalleryListener galleryListener, boolean inverse) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        galleryAdapterDelegate = new GalleryAdapterDelegate();
        setGalleryListener(galleryListener);
        galleryAdapterDelegate.setInverse(inverse);
    }

    /**
     * Merges a non-null init into the current items, then selects select; a null select or one not
     * in the list leaves the old index in place.
     */
    public void init(VPFile select, List<VPFile> init) {
        if (init != null) {
            galleryAdapterDelegate.init(init);
        }
        galleryAdapterDelegate.select(select);
    }

    public void setGalleryListener(GalleryListener galleryListener) {
        this.galleryListener = galleryListener;
    }

    public void add(VPFile vpFile) {
        galleryAdapterDelegate.add(vpFile);
    }

    public void remove(VPFile vpFile, boolean user) {
        galleryAdapterDelegate.remove(vpFile, user);
    }

    public int getPosition(VPFile vpFile) {
        return galleryAdapterDelegate.position(vpFile);
    }

    /**
     * Returns the delegate's own list, not a copy; editing it skips sorting, selection shifts and
     * notifications.
     */
    public List<VPFile> getAllItems() {
        return galleryAdapterDelegate.getGalleryItems();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = layoutInflater.inflate(R.layout.viewgroup_gallery_item, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int position) {
        final VPFile vpFile = galleryAdapterDelegate.getGalleryItems().get(position);
        // Glide loads the thumbnail from the path StorageCache returns for this file, whatever its
        // type.
        Glide.with(context).load(StorageCache.getInstance().getPath(vpFile)).into(galleryViewHolder.gallery_thumbnail);
        // 照片不显示封面
        if (AJConstants.FileType.PHOTO != vpFile.getFileType()) {
            galleryViewHolder.gallery_cover.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the cover's layout space, so photo cells lay out
            // like video cells.
            galleryViewHolder.gallery_cover.setVisibility(View.INVISIBLE);
        }
        galleryViewHolder.gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select moves the index and redraws; it also calls onSelect itself.
                galleryAdapterDelegate.select(vpFile);
                if (galleryListener != null) {
                    galleryListener.onSelect(vpFile);
                }
            }
        });
        // The highlight comes from the stored index, so it follows the selection after each
        // redraw.
        galleryViewHolder.gallery.setSelected(galleryAdapterDelegate.isSelected(vpFile));
    }

    @Override
    public int getItemCount() {
        return galleryAdapterDelegate.getGalleryItems().size();
    }

    /**
     * onAdd follows an insert, onRemove gets the caller's user flag, and onSelect fires on
     * selection or when a removal moves it.
     */
    public interface GalleryListener {
        void onAdd(VPFile vpFile);

        void onRemove(VPFile vpFile, boolean user);

        void onSelect(VPFile vpFile);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ThumbnailBgView gallery;
        ImageView gallery_thumbnail;
        ImageView gallery_cover;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            gallery = (ThumbnailBgView) itemView.findViewById(R.id.gallery_item);
            gallery_thumbnail = (ImageView) itemView.findViewById(R.id.gallery_item_thumbnail);
            gallery_cover = (ImageView) itemView.findViewById(R.id.gallery_item_cover);
        }
    }

    /**
     * The selection is kept as an index, so add and remove move it along with the selected file.
     */
    private class GalleryAdapterDelegate {
        private List<VPFile> vpFiles;
        private boolean inverse;
        /**
         * An index into vpFiles, not a file reference; it stays 0 on an empty list and must be
         * shifted whenever items move.
         */
        private int selectedPosition;

        public GalleryAdapterDelegate() {
            vpFiles = new ArrayList<>();
            selectedPosition = 0;
            inverse = false;
        }

        public List<VPFile> getGalleryItems() {
            return vpFiles;
        }

        public void setInverse(boolean inverse) {
            // XOR is true only when the flag changes, so repeating the same value skips a sort.
            if (this.inverse ^ inverse) {
                this.inverse = inverse;
                this.sort();
            }
        }

        public int position(VPFile vpFile) {
            return vpFile == null ? -1 : vpFiles.indexOf(vpFile);
        }


        public void select(VPFile vpFile) {
            if (vpFile != null && vpFiles.contains(vpFile)) {
                selectedPosition = vpFiles.indexOf(vpFile);
                notifyDataSetChanged();
                if (galleryListener != null) {
                    galleryListener.onSelect(vpFile);
                }
            }
        }

        public boolean isSelected(VPFile vpFile) {
            // True only for the file whose current index equals selectedPosition; null or unknown
            // files give false.
            return vpFile != null && vpFiles.contains(vpFile) && selectedPosition == vpFiles.indexOf(vpFile);
        }

        public void init(List<VPFile> init) {
            if (init == null || init.size() == 0) {
                return;
            }
            for (VPFile vpFile : init) {
                if (!vpFiles.contains(vpFile)) {
                    vpFiles.add(vpFile);
                }
            }
            // Sorting may move the selected file without changing selectedPosition.
            sort();
            notifyDataSetChanged();
        }

        public void add(VPFile vpFile) {
            if (vpFile == null || vpFiles.contains(vpFile)) {
                return;
            }
            vpFiles.add(vpFile);
            sort();
            // Example: with A,B,C and B selected at 1, a new file sorted to index 0 or 1 pushes B
            // to 2, so the index becomes 2; the size check keeps 0 for a first item.
            if (vpFiles.size() > 1 && vpFiles.indexOf(vpFile) <= selectedPosition) {
                selectedPosition++;
            }
            notifyContentChanged(vpFile, true, false);
        }

        public void remove(VPFile vpFile, boolean removedByUser) {
            if (vpFile == null || !vpFiles.contains(vpFile)) {
                return;
            }
            int position = vpFiles.indexOf(vpFile);
            LogUtils.d("remove:" + position);
            LogUtils.d("selectedPosition:" + selectedPosition);
            vpFiles.remove(vpFile);
            // onRemove fires before any onSelect for the replacement item.
            notifyContentChanged(vpFile, false, removedByUser);
            //删除的是当前选中项时，改为选中前一项
            if (position == selectedPosition) {
                // Falls back to the previous item: with A,B,C and C selected at 2, removing C
                // selects B at 1; removing selected A clamps to 0, now B.
                selectedPosition--;
                if (selectedPosition < 0) {
                    selectedPosition = 0;
                }
                notifyDataSetChanged();
                // If the list is now empty, no file is reported and the index stays 0.
                if (galleryListener != null && vpFiles.size() > 0) {
                    galleryListener.onSelect(vpFiles.get(selectedPosition));
                }
            } else if (position < selectedPosition) {
                // A removal before the selection shifts the selected file down one, so the index
                // follows it.
                selectedPosition--;
            }
        }

        public void release() {
            vpFiles.clear();
        }

        private void notifyContentChanged(VPFile vpFile, boolean add, boolean userRemove) {
            notifyDataSetChanged();
            if (galleryListener != null) {
                if (add) {
                    galleryListener.onAdd(vpFile);
                } else {
                    galleryListener.onRemove(vpFile, userRemove);
                }
            }
        }

        private void sort() {
            // The order comes from CollectionUtils; inverse picks its reversed variant.
            if (inverse) {
                CollectionUtils.sortInverseByFileNameWithEditTime(vpFiles);
            } else {
                CollectionUtils.sortByFileNameWithEditTime(vpFiles);
            }
        }
    }
}
