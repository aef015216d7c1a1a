/*
 * Pairs a result flag with a resulting VPFile, and has no behavior beyond its public fields.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class EditedVideoSavedEvent {

    /**
     * 保存是否成功
     */
    public boolean saved;


    /**
     * 编辑保存的新视频
     */
    public VPFile newVideo;
}
