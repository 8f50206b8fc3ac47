/*
 * Holds a video's path and duration, both final and set only by the constructor, and lets the pair
 * travel inside a Parcel between components.
 */
package io.dcloud.uniplugin.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的视频
 */
public class VideoFile implements Parcelable {
    private final String path;
    private final long duration;

    public VideoFile(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, path then duration, must match the read order in CREATOR, or the fields
        // come back wrong.
        dest.writeString(path);
        dest.writeLong(duration);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in.readString(), in.readLong());
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
