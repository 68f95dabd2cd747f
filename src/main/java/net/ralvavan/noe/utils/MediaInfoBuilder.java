/*
 * Builds Google Cast MediaInfo items and finds the HLS quality variants for them. Each
 * buildMediaInfo overload puts together movie metadata (title, subtitle, images) and, in most
 * forms, a small JSON custom-data object; all but the one-argument form mark the item as buffered.
 * getLiveStreamTracks reads a master playlist on the BackgroundExecutor, resolves one chunk list
 * and passes its first line to getMediaTracksFromFeed. That method fetches the playlist, turns its
 * resolution entries into video MediaTracks through getTrackInfos, and returns the list or null
 * through returnTracks on the main thread. Calls share no state beyond the log tag.
 */
package net.ralvavan.noe.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralvavan.noe.model.entity.video.TrackInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents media info builder that creates media info objects for several purposes.
 */
public class MediaInfoBuilder {

    public static final String TAG = MediaInfoBuilder.class.getSimpleName();

    /**
     * The value passed as imgUrl becomes the content id, while url and trackUrl are each parsed
     * into an image on the metadata, in that order. desc reaches the receiver only through custom
     * data under "description". durationSec is converted to milliseconds with int arithmetic, so
     * 90 becomes 90000. Only this overload sets a duration or takes the content type from the
     * caller.
     */
    public static MediaInfo buildMediaInfo(String title,
                                           String subTitle,
                                           String desc,
                                           int durationSec,
                                           String imgUrl,
                                           String mimeType,
                                           String url,
                                           String trackUrl,
                                           List<MediaTrack> mediaTracks) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);


        movieMetadata.addImage(new WebImage(Uri.parse(url)));
        movieMetadata.addImage(new WebImage(Uri.parse(trackUrl)));

        // The object is created before put runs, so if put throws, the empty object rather than
        // null is still sent as custom data.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("description", desc);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }
        return new MediaInfo.Builder(imgUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType)
                .setMetadata(movieMetadata)
                .setMediaTracks(mediaTracks)
                .setStreamDuration(durationSec * 1000).setCustomData(jsonObj)
                .build();
    }


    /**
     * A null contentId becomes "" before use, so the builder never gets a null id from this
     * overload.
     */
    public static MediaInfo buildMediaInfo(
            String title, String subt, String contentId, String imgUrl, List<MediaTrack> mtracks, String showId) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if(contentId == null) contentId = "";
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subt);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            // Custom data holds showId alone; unlike the first overload there is no description
            // and no stream duration.
            jsonObj.put("showId", showId);

        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }
        // Content type here is the literal "video/mp4", shared by every overload below except the
        // live stream one.
        return new MediaInfo.Builder(contentId)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setMediaTracks(mtracks)
                .setCustomData(jsonObj)
                .build();
    }

    /**
     * Same as the overload above, except that groupId is also written to custom data under the key
     * "id" rather than under its own name.
     */
    public static MediaInfo buildMediaInfo(
            String title, String subt, String contentId, String imgUrl, List<MediaTrack> mtracks, String showId, String groupId) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if(contentId == null) contentId = "";
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subt);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("showId", showId);
            jsonObj.put("id", groupId);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }
        return new MediaInfo.Builder(contentId)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setMediaTracks(mtracks)
                .setCustomData(jsonObj)
                .build();
    }

    /**
     * Unlike the list overloads, contentId is not defaulted to "" here and no media tracks are set.
     */
    public static MediaInfo buildMediaInfo(
            String title, String subt, String contentId, String imgUrl, String showId) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subt);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("showId", showId);

        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }
        return new MediaInfo.Builder(contentId)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .build();
    }

    /**
     * Like the five-argument form, but id is also stored under "id", and the two puts are guarded
     * separately rather than in one block.
     */
    public static MediaInfo buildMediaInfo(
            String title, String subt, String contentId, String imgUrl, String showId, String id) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subt);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("showId", showId);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add showId to the json object", e);
            // Resetting to null makes the next block start a fresh object, so id is still recorded
            // even when showId could not be; the result then holds only "id".
            jsonObj = null;
        }
        try {
            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }
            jsonObj.put("id", id);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add groupId to the json object", e);
        }

        return new MediaInfo.Builder(contentId)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .build();
    }

    /**
     * Builds the live stream item: a live HLS playlist with a fixed title and no image or tracks.
     */
    public static MediaInfo buildMediaInfo(String url) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, "Živý stream TV Noe");

        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Copies metadata and custom data from the given item but replaces the content id with url and
     * forces buffered mp4. Media tracks and duration are not carried over, and a null mediaInfo
     * throws NullPointerException at getMetadata.
     */
    public static MediaInfo buildMediaInfo(String url, MediaInfo mediaInfo) {
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4")
                .setMetadata(mediaInfo.getMetadata())
                .setCustomData(mediaInfo.getCustomData())
                .build();
    }

    /**
     * Returns at once, and the download, parsing and listener call all happen later. A malformed
     * url raises MalformedURLException, which is an IOException, so it also ends in a null result.
     */
    public static void getLiveStreamTracks(String url, MediaGotListener listener) {
        BackgroundExecutor.execute(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(new URL(url).openStream()))) {

                String inputLine;
                StringBuilder builder = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    builder.append(inputLine).append("\n");
                }
                // Each match is a tag line holding RESOLUTION=WxH followed directly by a line
                // starting with "chunklist"; for "...RESOLUTION=1280x720\nchunklist_b1.m3u8" group
                // 2 is "chunklist_b1.m3u8".
                String regex = "EXT-X.*RESOLUTION=\\d+x(?<RESOLUTION>\\d+)\\n(?<CHUNK>chunklist.*)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(builder);

                String resultLink = "";
                // Only the last match is kept; with no match resultLink stays "" and the master
                // playlist url itself is opened again as the chunk list.
                while (matcher.find()) {
                    resultLink = matcher.group(2);

                }
                // Plain concatenation onto the full url, e.g. ".../live/" + "chunklist_b1.m3u8".
                String uri = url + resultLink;
                // the first line of the chunk list is used as the feed address
                String feed;
                try (BufferedReader chunkList = new BufferedReader(
                        new InputStreamReader(new URL(uri).openStream()))) {
                    feed = chunkList.readLine();
                }
                // An empty chunk list leaves feed null, which getMediaTracksFromFeed reports as
                // null; otherwise that call schedules a second background task from this one.
                getMediaTracksFromFeed(feed, listener);
            } catch (IOException e) {
                // Without a chunk list there are no tracks: the listener gets null.
                e.printStackTrace();
                returnTracks(null, listener);
            }
        });
    }

    /**
     * Every result is posted to the main thread; a null or empty feed, an unreadable one or one
     * without tracks gives null.
     */
    public static void getMediaTracksFromFeed(String feed, MediaGotListener listener) {
        if (feed == null || feed.isEmpty()) {
            returnTracks(null, listener);
            return;
        }

        BackgroundExecutor.execute(() -> {
            try {
                URL url = new URL(feed);

                StringBuilder builder = new StringBuilder();
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        builder.append(inputLine).append("\n");
                    }
                }
                List<MediaTrack> mtracks = new ArrayList<>();
                List<TrackInfo> trackInfos = getTrackInfos(builder.toString());
                String uri = feed.replace(feed.substring(feed.lastIndexOf('/') + 1), "");

                // An empty parse result is reported as null, never as an empty list.
                if (trackInfos.size() > 0) {
                    // Track ids count from 0 in sorted order, so id 0 is the lowest resolution.
                    int i = 0;
                    for (TrackInfo info : trackInfos) {
                        // The name is the resolution height as text, such as "720", and the
                        // content id joins the base with the relative chunk list name.
                        mtracks.add(new MediaTrack.Builder(i, MediaTrack.TYPE_VIDEO)
                                .setName(info.getQuality())
                                .setContentId(uri + info.getUrl())
                                .build());
                        i++;
                    }
                    returnTracks(mtracks, listener);
                } else returnTracks(null, listener);

            } catch (IOException e) {
                e.printStackTrace();
                returnTracks(null, listener);
            }
        });
    }

    private static void returnTracks(List<MediaTrack> tracks, MediaGotListener listener) {
        // A new main-looper Handler is made for each call, so the callback runs on the main thread
        // rather than on the background thread that built the tracks.
        new Handler(Looper.getMainLooper()).post(() -> listener.onMediaTracksGot(tracks));
    }

    /**
     * Uses the same pattern as getLiveStreamTracks but keeps every match: group 1, the height
     * after the 'x', becomes the quality and group 2 the relative chunk list name.
     */
    private static List<TrackInfo> getTrackInfos(String content) {
        List<TrackInfo> infos = new ArrayList<>();
        String regex = "EXT-X.*RESOLUTION=\\d+x(?<RESOLUTION>\\d+)\\n(?<CHUNK>chunklist.*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            TrackInfo info = new TrackInfo();
            info.setQuality(matcher.group(1));
            info.setUrl(matcher.group(2));
            infos.add(info);
        }
        // Sorts by numeric height in ascending order, so "1080", "360", "720" become 360, 720,
        // 1080, where a string sort would put "1080" first; the ints are widened for
        // Double.compare.
        Collections.sort(infos, (first, second) -> Double.compare(Integer.valueOf(first.getQuality()), Integer.valueOf(second.getQuality())));
        return infos;
    }


}
