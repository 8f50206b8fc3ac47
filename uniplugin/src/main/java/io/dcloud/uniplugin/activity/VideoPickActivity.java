/*
 * Lists the device's videos from the media store, newest first, and keeps only those whose file
 * still exists. Each row shows the file name and its duration. Tapping a row returns that one
 * video, wrapped in a list under "ResultPickVideo", and closes the page.
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.dcloud.uniplugin.utils.Tools;
import io.dcloud.uniplugin.video.VideoFile;

import java.io.File;
import java.util.ArrayList;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 相册视频列表，点选一个返回(ResultPickVideo)
 */
public class VideoPickActivity extends BaseActivity {
    /**
     * Filled in step with names, so a list position indexes the same video here.
     */
    private final ArrayList<VideoFile> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pick);
        remeasureBar(this);
        ArrayList<String> names = new ArrayList<>();
        // The cursor is closed by try-with-resources. A null cursor ends the loop at once and the
        // empty view is shown.
        try (Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                // Column 0 is DATA (the file path) and column 1 is DURATION, in the order of the
                // projection.
                File file = new File(c.getString(0));
                // Rows whose file is gone are left out of both lists, which keeps them aligned.
                if (file.exists()) {
                    videos.add(new VideoFile(file.getAbsolutePath(), c.getLong(1)));
                    names.add(file.getName() + "    " + Tools.getDurationString(c.getLong(1)));
                }
            }
        }
        // tv_empty is visible only when no existing file was found.
        findViewById(R.id.tv_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Even a single pick is sent as a list, the form the result extra carries.
                ArrayList<VideoFile> list = new ArrayList<>();
                list.add(videos.get(position));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", list));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
