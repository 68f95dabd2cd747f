/*
 * Keeps two static fields shared by all callers: the quality labels from the last file list given
 * to pickQuality, and the quality chosen most recently. It maps a chosen quality to a MediaInfo
 * built from the matching file's url by the one-argument builder, which marks it as a live HLS
 * item.
 */
package net.ralvavan.noe.utils;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoFile;

public class QualityPicker {

    public static final String TAG = QualityPicker.class.getSimpleName();
    private static List<String> qualities = null;
    private static String chosenQuality;

    public static MediaInfo pickQuality(List<VideoFile> videoFiles, Context ctx) {
        qualities = new ArrayList<>();

        for (VideoFile f : videoFiles) {
            qualities.add(f.getQuality());
        }
        // Defaults to the first file's quality; an empty list throws IndexOutOfBoundsException
        // here.
        chosenQuality = videoFiles.get(0).getQuality();
        return getCorrespondingMediaInfo(videoFiles, chosenQuality);
    }


    /**
     * Returns list of video qualities
     */
    public static List<String> getQualities() {
        // Null until pickQuality has run once.
        return qualities;
    }

    public static String getChosenQuality() {
        return chosenQuality;
    }

    public static MediaInfo getCorrespondingMediaInfo(List<VideoFile> videoFiles, String quality) {
        // Recorded before the search, so it changes even when no file matches and null is
        // returned.
        chosenQuality = quality;
        VideoFile chosen = null;
        for (VideoFile f : videoFiles) {
            // With duplicate qualities the last matching file wins.
            if (quality.equals(f.getQuality())) {
                chosen = f;
            }
        }
        if (chosen == null) return null;

        return MediaInfoBuilder.buildMediaInfo(chosen.getUrl());
    }
}
