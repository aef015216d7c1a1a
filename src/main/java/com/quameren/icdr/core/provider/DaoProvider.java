/*
 * Opens the local "videoandpic-db" SQLite database in the constructor and keeps only its VPFileDao
 * for later calls. Each list query turns matching VPBean rows into new VPFile wrappers. Delete and
 * add-or-replace hand the wrapped bean back to the same DAO. The list queries differ only in their
 * filter: the two video types, the photo type, or none.
 */
package com.quameren.icdr.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quameren.icdr.core.dao.DaoMaster;
import com.quameren.icdr.core.dao.DaoSession;
import com.quameren.icdr.core.dao.VPBean;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.dao.VPFileDao;
import com.quameren.icdr.core.provider.base.AJConstants;

import java.util.ArrayList;
import java.util.List;

public class DaoProvider {

    private VPFileDao vpFileDao = null;

    public DaoProvider(Context context) {
        // The database is opened writable here, so building this object opens it straight away on
        // the calling thread.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "videoandpic-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        vpFileDao = daoSession.getVPFileDao();
    }

    public List<VPFile> queryVideo() {
        List<VPFile> videos = new ArrayList<VPFile>();
        List<VPBean> vpBeans = new ArrayList<VPBean>();
        if (vpFileDao != null) {
            // Normal and protected videos both count as video.
            vpBeans = vpFileDao
                    .queryBuilder()
                    .whereOr(VPFileDao.Properties.FileType.eq(AJConstants.FileType.VIDEO_NORMAL),
                            VPFileDao.Properties.FileType.eq(AJConstants.FileType.VIDEO_PROTECT))
                    .list();
        }
        for (VPBean vpBean : vpBeans) {
            // Every row is wrapped with 0 as the second constructor argument.
            videos.add(new VPFile(vpBean, 0));
        }
        return videos;
    }

    public List<VPFile> queryPic() {
        List<VPFile> pics = new ArrayList<VPFile>();
        List<VPBean> vpBeans = new ArrayList<VPBean>();
        if (vpFileDao != null) {
            // Only the PHOTO type matches, so rows of either video type are left out.
            vpBeans = vpFileDao.queryBuilder().where(VPFileDao.Properties.FileType.eq(AJConstants.FileType.PHOTO))
                    .list();
        }
        for (VPBean vpBean : vpBeans) {
            pics.add(new VPFile(vpBean, 0));
        }
        return pics;
    }

    public List<VPFile> queryAll() {
        List<VPFile> all = new ArrayList<VPFile>();
        List<VPBean> vpBeans = new ArrayList<VPBean>();
        if (vpFileDao != null) {
            // loadAll takes every row whatever its FileType, so this list holds the video and
            // photo rows plus any other types.
            vpBeans = vpFileDao.loadAll();
        }
        for (VPBean vpBean : vpBeans) {
            all.add(new VPFile(vpBean, 0));
        }
        return all;
    }

    public void deleteVPs(VPFile vpFile) {
        if (vpFileDao != null) {
            vpFileDao.delete(vpFile.getBean());
        }
    }

    public void addOrReplaceVp(VPFile vpFile) {
        if (vpFileDao != null) {
            // A row with the same key is overwritten rather than added twice.
            vpFileDao.insertOrReplace(vpFile.getBean());
        }
    }

    public VPFile queryItem(VPFile item) {
        if (item == null) {
            return null;
        } else {
            // Reloads the stored row by the item's key and returns the item only if that row
            // equals its bean, so an item whose row was removed by deleteVPs comes back as null.
            VPBean vpBean = vpFileDao.load(vpFileDao.getKey(item.getBean()));
            if (!item.getBean().equals(vpBean)) {
                return null;
            } else {
                return item;
            }
        }
    }
}
