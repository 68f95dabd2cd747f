package net.ralvavan.noe.model.entity.video;

/**
 * One variant of an HLS master playlist: its vertical resolution and its chunk list.
 */
public class TrackInfo {

    private String quality;
    private String url;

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
