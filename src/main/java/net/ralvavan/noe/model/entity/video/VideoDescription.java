/*
 * In-memory view model for a video's description row, shown through the ItemModel contract of the
 * RendererRecyclerViewAdapter library. The styled text fields use SpannedString. Every field
 * starts non-null, so getters return empty text or a default flag until a setter replaces the
 * value. Four Boolean flags carry extra state for the row. getType always returns a fixed
 * constant, which lets the adapter pick the matching renderer.
 */
package net.ralvavan.noe.model.entity.video;

import android.text.SpannedString;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;

public class VideoDescription implements ItemModel {
    /**
     * View type id returned by getType. It must differ from the ids of other item models in the
     * same adapter, so the adapter can send this item to its own renderer.
     */
    public static final int TYPE_DESCRIPTION = 10;

    private String primaryKey = "";
    private SpannedString title = SpannedString.valueOf("");
    private SpannedString author = SpannedString.valueOf("");
    private String videoId = "";
    private SpannedString description = SpannedString.valueOf("");
    private String thumbnail = "";

    /**
     * These are boxed Booleans, so setters accept null, and getters then return null despite the
     * defaults. Unboxing such a value throws a NullPointerException.
     */
    private Boolean isNoLiveInet = false;
    private Boolean isShowSubscribed = false;
    private Boolean isSerialSubscribed = false;
    /**
     * Defaults to true, unlike the other three flags, which start false.
     */
    private Boolean suggested = true;

    public SpannedString getTitle() {
        return title;
    }

    public void setTitle(SpannedString title) {
        this.title = title;
    }

    public SpannedString getAuthor() {
        return author;
    }

    public void setAuthor(SpannedString author) {
        this.author = author;
    }

    public SpannedString getDescription() {
        return description;
    }

    public void setDescription(SpannedString description) {
        this.description = description;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Boolean getNoLiveInet() {
        return isNoLiveInet;
    }

    public void setNoLiveInet(Boolean noLiveInet) {
        isNoLiveInet = noLiveInet;
    }

    public Boolean getShowSubscribed() {
        return isShowSubscribed;
    }

    public void setShowSubscribed(Boolean showSubscribed) {
        isShowSubscribed = showSubscribed;
    }

    public Boolean getSerialSubscribed() {
        return isSerialSubscribed;
    }

    public void setSerialSubscribed(Boolean serialSubscribed) {
        isSerialSubscribed = serialSubscribed;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Boolean getSuggested() {
        return suggested;
    }

    public void setSuggested(Boolean suggested) {
        this.suggested = suggested;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int getType() {
        return TYPE_DESCRIPTION;
    }
}
