/*
 * Binds the generic LoadQueueProcesser to DownloadWrapper items and adds only a constructor that
 * passes the context through.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;

import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.processor.base.LoadQueueProcesser;

/**
 * 类<code>DownloadQueueProcesser</code>
 * 下载列表处理
 */
public class DownloadQueueProcesser extends LoadQueueProcesser<DownloadWrapper> {

    public DownloadQueueProcesser(Context context) {
        super(context);
    }
}
