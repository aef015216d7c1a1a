/*
 * Test screen that binds its views, creates a database provider and a file provider, and shows an
 * initially empty string list through LogAdapter. initVPFiles pairs database video and picture
 * records with the file names reported for each storage, and the init button's handler has an
 * empty body.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.core.provider.VPFileProvider;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.AbsActivity;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AbsActivity {

    @InjectView(R.id.query)
    ListView      query;
    LogAdapter    adapter;

    private DaoProvider      daoProvider;
    private VPFileProvider fileProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_test);
        ButterKnife.inject(this);
        daoProvider = new DaoProvider(this);
        fileProvider = new VPFileProvider();
        adapter = new LogAdapter(this, new ArrayList<String>());
        query.setAdapter(adapter);
    }
    /**
     * For each storage path, a database record is kept when its path is among the names the file
     * provider lists for that storage id, and it is stamped with that id. A record found on two
     * storages is added twice, and both entries carry the second id because the same object is
     * changed.
     */
    private ArrayList<VPFile> initVPFiles() {

        List<String> storagePath = StorageCache.getInstance().getStoragePaths();
        List<VPFile> videos = daoProvider.queryVideo();
        List<VPFile> pics = daoProvider.queryPic();
        ArrayList<VPFile> results = new ArrayList<VPFile>();

        for (String path : storagePath) {
            int storageId = StorageCache.getInstance().getStorageId(path);
            List<String> videoNames = fileProvider.queryVideos(storageId);
            List<String> picNames = fileProvider.queryPics(storageId);
            for (VPFile video : videos) {
                if (videoNames.contains(video.getPath())) {
                    video.setStorageId(storageId);
                    results.add(video);
                }
            }
            for (VPFile pic : pics) {
                if (picNames.contains(pic.getPath())) {
                    pic.setStorageId(storageId);
                    results.add(pic);
                }
            }
            videoNames.clear();
            picNames.clear();
        }
        pics.clear();
        videos.clear();
        return results;
    }
    @OnClick(R.id.init)
    public void onClick(View view) {
    }
    private class LogAdapter extends ArrayAdapter<String> {

        public LogAdapter(Context context, List<String> logs) {
            // ArrayAdapter inflates view_storage_item for each row and writes the string into the
            // TextView with id storage_item.
            super(context, R.layout.view_storage_item, R.id.storage_item, logs);
        }
    }
}
