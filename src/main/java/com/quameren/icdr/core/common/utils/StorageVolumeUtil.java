package com.quameren.icdr.core.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes: the primary external storage first, then every other
 * mounted volume that StorageManager reports.
 */
public class StorageVolumeUtil {

    /**
     * One mounted volume. mStorageId is never -1, which StorageCache reserves for "no volume".
     */
    public static class StorageVolumeInfo {
        public String mPath;
        public int mStorageId;

        public StorageVolumeInfo(String path, int storageId) {
            mPath = path;
            mStorageId = storageId;
        }

        /**
         * Free bytes on the volume. Both factors are long, so large volumes do not overflow.
         */
        public long getAvailableSize() {
            StatFs statFs = new StatFs(mPath);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            return blocks * blockSize;
        }
    }

    /**
     * Returns a new, mutable list. The primary volume's path is exactly
     * Environment.getExternalStorageDirectory().getAbsolutePath(), so StorageCache can find it as
     * the main volume. Ids follow the list order as MTP numbers storages, ((index + 1) << 16) + 1:
     * 0x00010001 for the primary, 0x00020001 for the next volume and so on. None is -1 and no two
     * are equal.
     */
    public static List<StorageVolumeInfo> getMountedVolumeList(Context context) {
        List<StorageVolumeInfo> list = new ArrayList<StorageVolumeInfo>();
        String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageVolumeInfo(primaryPath, makeStorageId(list.size())));
        }
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumeList and StorageVolume.getPath are hidden, so they are reached by
            // reflection.
            Object[] volumes = (Object[]) StorageManager.class.getMethod("getVolumeList")
                    .invoke(storageManager);
            if (volumes == null) {
                return list;
            }
            for (Object volume : volumes) {
                String path = (String) invoke(volume, "getPath");
                // The primary volume is already first in the list. isPrimary exists from API 17.
                boolean primary = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && (Boolean) invoke(volume, "isPrimary");
                if (path == null || path.equals(primaryPath) || primary) {
                    continue;
                }
                String state;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    state = (String) invoke(volume, "getState");
                } else {
                    state = (String) StorageManager.class.getMethod("getVolumeState", String.class)
                            .invoke(storageManager, path);
                }
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    list.add(new StorageVolumeInfo(path, makeStorageId(list.size())));
                }
            }
        } catch (Exception e) {
            // Without the hidden API only the primary volume is listed.
            LogUtils.exception(e);
        }
        return list;
    }

    private static int makeStorageId(int index) {
        return ((index + 1) << 16) + 1;
    }

    private static Object invoke(Object target, String methodName) throws Exception {
        Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }
}
