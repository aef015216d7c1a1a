package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.mobile.StorageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files in a storage's video and picture folders and deletes a file from its folder.
 * The folders are the ones StorageCache gives for the storage id.
 */
public class VPFileProvider {

    /**
     * Names of the files in the storage's video folder; empty when it has no folder.
     */
    public List<String> queryVideos(int storageId) {
        return queryFileNames(storageId, AJConstants.FileType.VIDEO_PROTECT);
    }

    /**
     * Names of the files in the storage's picture folder; empty when it has no folder.
     */
    public List<String> queryPics(int storageId) {
        return queryFileNames(storageId, AJConstants.FileType.PHOTO);
    }

    public void deleteVPFile(VPFile vpFile) {
        StorageCache.getInstance().deleteFile(vpFile.getStorageId(), vpFile.getPath(), vpFile.getFileType());
    }

    private List<String> queryFileNames(int storageId, int fileType) {
        List<String> names = new ArrayList<String>();
        File directory = StorageCache.getInstance().getDirectory(storageId, fileType);
        if (directory != null) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        names.add(file.getName());
                    }
                }
            }
        }
        return names;
    }
}
