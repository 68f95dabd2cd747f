/*
 * Realm record of one playable video source: a quality string and its URL.
 */
package net.ralvavan.noe.model.entity.video;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VideoFile extends RealmObject {

    private String quality;
    /**
     * URL is the primary key, so only one VideoFile can be stored per URL, whatever its quality.
     */
    @PrimaryKey
    private String url;

    public VideoFile() {
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
