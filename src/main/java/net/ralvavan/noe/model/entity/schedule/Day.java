/*
 * Realm record of one day's schedule, which maps a date string to the ordered list of video items
 * shown that day.
 */
package net.ralvavan.noe.model.entity.schedule;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class Day extends RealmObject {
    /**
     * Primary key, so the Realm can hold at most one Day for each date string.
     */
    @PrimaryKey
    private String date;
    private RealmList<VideoItem> program;


    public Day() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public RealmList<VideoItem> getProgram() {
        return program;
    }

    public void setProgram(RealmList<VideoItem> program) {
        this.program = program;
    }
}
