/*
 * Specializes the generic load-queue processor for UploadWrapper items, adding nothing beyond
 * handing the context to its base.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;

import com.quameren.icdr.core.model.local.UploadWrapper;
import com.quameren.icdr.core.processor.base.LoadQueueProcesser;

public class UploadQueueProcesser extends LoadQueueProcesser<UploadWrapper> {
	
	public UploadQueueProcesser(Context context) {
		super(context);
	}

}
