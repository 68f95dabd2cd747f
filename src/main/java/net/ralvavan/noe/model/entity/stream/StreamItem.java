/*
 * Plain Gson model of a stream: the stream's video files together with its list of programme
 * items.
 */
package net.ralvavan.noe.model.entity.stream;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoFile;
import net.ralvavan.noe.model.entity.video.VideoItem;

public class StreamItem {

    private List<VideoFile> streamUrl;
    /**
     * Gson fills this from the JSON key "0", not from a key named program.
     */
    @SerializedName("0")
    private List<VideoItem> program;

    public List<VideoFile> getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(List<VideoFile> streamUrl) {
        this.streamUrl = streamUrl;
    }

    public List<VideoItem> getProgram() {
        return program;
    }

    public void setProgram(List<VideoItem> program) {
        this.program = program;
    }
}
