/*
 * Answers a check with a VPFile and a flag saying whether that file is uploading.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class VideoUploadingCheckedEvent {

    public VPFile oldVideo;

    public boolean uploading;
}
