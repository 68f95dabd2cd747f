/*
 * Holds one video or programme entry that Realm stores and the list adapter renders as an item.
 * The Gson "type" string picks a layout constant through getType, and any value it doesn't
 * recognise falls back to the detail layout. The constructor sets the flag and warning defaults.
 * compoundPrimaryKey builds the primary key from the serial, show and programme ids, so it must
 * run on an unmanaged copy before that copy is stored. The inner converter wraps each item with
 * Parceler so lists of items can be written to and read from a Parcel.
 */
package net.ralvavan.noe.model.entity.video;

import android.os.Parcel;
import android.text.Html;
import android.text.Spanned;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import net.ralvavan.noe.model.entity.RealmListParcelConverter;

import org.parceler.Parcels;

public class VideoItem extends RealmObject implements ItemModel {

    /**
     * These four values are the only ones getType returns, and each matches one of the recognised
     * "type" strings.
     */
    public static final int NEWS_TYPE_BANNER = 0;
    public static final int NEWS_TYPE_BIG_DETAIL = 1;
    public static final int NEWS_TYPE_DETAIL = 2;
    public static final int NEWS_TYPE_ACTUAL = 3;

    /**
     * Starts as an empty string, and only compoundPrimaryKey assigns it a real value.
     */
    @PrimaryKey
    @SuppressWarnings("PMD.UnusedPrivateField")
    private String primaryKey;
    private String title;
    private String startTime;
    private String annotation;
    private String description;
    private String date;
    private String showId;
    private String serialId;
    private String thumbnail;
    private RealmList<VideoFile> videoFiles;
    private String subtitle;
    private String videoPlaylist;
    /**
     * Filled from the JSON key "type", not "videoType", because of the SerializedName annotation.
     */
    @SerializedName("type")
    private String videoType;
    /**
     * isActual() unboxes its field, so that field must not be null; the constructor sets all five
     * flags to false.
     */
    private Boolean isActual, isShowSubscribed, isSerialSubscribed, isOnlySerial, isNoLiveInet;
    /**
     * A value of 0L, the constructor default, means no early warning.
     */
    private Long warnSoonerInMilis;
    private Integer notificationId;
    private String programId;
    private RealmList<Label> labels;
    private String premiere;

    @Override
    public int getType() {
        // A null or empty type skips all the checks and gets the detail layout.
        if (getVideoType() != null && !getVideoType().isEmpty()) {
            // The comparisons are case-sensitive, so "Ban" or "BAN" does not match and falls
            // through to NEWS_TYPE_DETAIL.
            if (getVideoType().equals("ban")) {
                return NEWS_TYPE_BANNER;
            } else if (getVideoType().equals("bigdetail")) {
                return NEWS_TYPE_BIG_DETAIL;
            } else if (getVideoType().equals("detail")) {
                return NEWS_TYPE_DETAIL;
            } else if (getVideoType().equals("actual")) {
                return NEWS_TYPE_ACTUAL;
            }
        }
        // Reached for missing or unknown types, for example "promo", which yields 2.
        return NEWS_TYPE_DETAIL;
    }

    public VideoItem() {
        primaryKey = "";
        setActual(false);
        setShowSubscribed(false);
        setSerialSubscribed(false);
        setWarnSoonerInMilis(0L);
        setOnlySerial(false);
        // Assigned directly because no setter exists for this flag.
        isNoLiveInet = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Parses the stored HTML into styled text for display; getStringAnnotation returns the raw
     * markup instead.
     */
    public Spanned getAnnotation() {
        return Html.fromHtml(annotation);
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getStringAnnotation() {
        return annotation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public RealmList<VideoFile> getVideoFiles() {
        return videoFiles;
    }

    public void setVideoFiles(RealmList<VideoFile> videoFiles) {
        this.videoFiles = videoFiles;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVideoPlaylist() {
        return videoPlaylist;
    }

    public void setVideoPlaylist(String videoPlaylist) {
        this.videoPlaylist = videoPlaylist;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * Unboxes the Boolean field.
     */
    public boolean isActual() {
        return isActual;
    }

    public void setActual(boolean actual) {
        isActual = actual;
    }

    /**
     * Returns the boxed value, which is false unless a setter has changed it.
     */
    public Boolean getShowSubscribed() {
        return isShowSubscribed;
    }

    public void setShowSubscribed(Boolean showSubscribed) {
        isShowSubscribed = showSubscribed;
    }

    // Managed objects keep their stored key; an empty string is returned for them.
    public String compoundPrimaryKey() {
        // The empty default is what managed objects return.
        String key = "";
        if (!isManaged()) {
            String showId = this.showId != null ? this.showId : "";
            String serialId = this.serialId != null ? this.serialId : "";
            // When programId is null, startTime stands in for it, and when both are null an empty
            // string is used, so items without a programme id are told apart by start time.
            String programId = this.programId != null ? this.programId : this.startTime != null ? this.startTime : "";
            // For example, serialId "7", a null showId, a null programId and startTime "20:00"
            // give "SerialId: 7 - ShowId:  - ProgramId: 20:00". Two items with the same three
            // values get the same key.
            primaryKey = "SerialId: " + serialId + " - ShowId: " + showId + " - ProgramId: " + programId;
            key = primaryKey;
        }
        return key;
    }

    /**
     * Stays empty until compoundPrimaryKey has run on an unmanaged instance.
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    public Long getWarnSoonerInMilis() {
        return warnSoonerInMilis;
    }

    public void setWarnSoonerInMilis(Long warnSoonerInMilis) {
        this.warnSoonerInMilis = warnSoonerInMilis;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public Boolean getSerialSubscribed() {
        return isSerialSubscribed;
    }

    public void setSerialSubscribed(Boolean serialSubscribed) {
        isSerialSubscribed = serialSubscribed;
    }

    public Boolean getOnlySerial() {
        return isOnlySerial;
    }

    public void setOnlySerial(Boolean onlySerial) {
        isOnlySerial = onlySerial;
    }

    /**
     * Has no matching setter, so outside Realm the value only comes from the constructor.
     */
    public Boolean getNoLiveInet() {
        return isNoLiveInet;
    }

    public RealmList<Label> getLabels() {
        return labels;
    }

    public void setLabels(RealmList<Label> labels) {
        this.labels = labels;
    }

    public String getPremiere() {
        return premiere;
    }

    public void setPremiere(String premiere) {
        this.premiere = premiere;
    }

    /**
     * As a non-static inner class, it can only be created through an enclosing VideoItem instance.
     */
    public class VideoItemListParcelConverter extends RealmListParcelConverter<VideoItem> {
        @Override
        public void itemToParcel(VideoItem input, Parcel dest) {
            // Parceler wraps the item into a Parcelable, which is written with no flags, and
            // itemFromParcel reverses this in the same order.
            dest.writeParcelable(Parcels.wrap(input), 0);
        }

        @Override
        public VideoItem itemFromParcel(Parcel in) {
            // Reads with VideoItem's class loader so the wrapped Parcelable class can be found,
            // then unwraps it back to a VideoItem.
            return Parcels.unwrap(in.readParcelable(VideoItem.class.getClassLoader()));
        }
    }

}
