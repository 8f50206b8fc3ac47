/*
 * Holds the ordered parts of a segmented recording. buildMediaPart appends a part as recording
 * starts. stopRecord fills in the last part's duration from its file and drops it, file included,
 * if nothing usable was recorded. getDuration sums the parts. mergeVideo joins them with ffmpeg's
 * concat demuxer.
 */
package io.dcloud.uniplugin.camera;

import android.content.Context;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;

import io.dcloud.uniplugin.utils.FileUtils;
import io.dcloud.uniplugin.utils.ToastUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 分段录制的视频
 */
public class MediaObject {
    private final List<MediaPart> mediaParts = new ArrayList<>();

    public static class MediaPart {
        public String path;
        public long duration;
    }

    /**
     * 开始录制新的一段
     */
    public MediaPart buildMediaPart(String path) {
        MediaPart part = new MediaPart();
        part.path = path;
        mediaParts.add(part);
        return part;
    }

    /**
     * 一段录完：记下时长，没录到画面的一段去掉
     */
    public void stopRecord(Context context, MediaObject mediaObject) {
        // Works on the last part of the mediaObject passed in, not necessarily this one's.
        MediaPart part = mediaObject.getCurrentPart();
        if (part != null) {
            part.duration = FileUtils.getVideoDur(part.path);
            if (part.duration <= 0) {
                mediaObject.removePart(part, true);
                ToastUtils.showToast(context, "录制时间太短");
            }
        }
    }

    public MediaPart getCurrentPart() {
        // Returns null when nothing has been recorded, which stopRecord checks for.
        return mediaParts.isEmpty() ? null : mediaParts.get(mediaParts.size() - 1);
    }

    public List<MediaPart> getMediaParts() {
        return mediaParts;
    }

    public void removePart(MediaPart part, boolean deleteFile) {
        mediaParts.remove(part);
        if (deleteFile) {
            FileUtils.deleteFile(part.path);
        }
    }

    public void removeAllPart() {
        // Loops over a copy because removePart removes from mediaParts while it runs.
        for (MediaPart part : new ArrayList<>(mediaParts)) {
            removePart(part, true);
        }
    }

    /**
     * 已录总时长(毫秒)
     */
    public int getDuration() {
        // Total in the unit of part.duration, for example parts of 1500 and 2300 give 3800.
        int duration = 0;
        for (MediaPart part : mediaParts) {
            duration += part.duration;
        }
        return duration;
    }

    /**
     * 合并所有分段，返回合并后的视频路径，失败返回null
     */
    public String mergeVideo() {
        if (mediaParts.isEmpty()) {
            return null;
        }
        // A single part is returned as it is, with no list file or ffmpeg run.
        if (mediaParts.size() == 1) {
            return mediaParts.get(0).path;
        }
        String out = FileUtils.getVideoPath() + "/" + System.currentTimeMillis() + ".mp4";
        File list = new File(FileUtils.getVideoCachePath(), "parts.txt");
        try (FileWriter writer = new FileWriter(list)) {
            for (MediaPart part : mediaParts) {
                // One line per part in recording order, in the concat demuxer's list format: file
                // '<path>'.
                writer.write("file '" + part.path + "'\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String[] result = new String[1];
        // -safe 0 lets the list hold absolute paths, -c copy joins the streams without
        // re-encoding, and -y overwrites any existing output.
        FFmpegCommand.runCmd(new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-c", "copy", out},
                new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        result[0] = out;
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed run removes any partial output file.
                        FileUtils.deleteFile(out);
                    }
                });
        // Holds out only if onComplete ran before runCmd returned; otherwise the result is null.
        return result[0];
    }
}
