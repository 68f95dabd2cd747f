/*
 * Holds the whole broadcast schedule as one Realm object and builds schedules from JSON text
 * delivered in notifications. getProgramFromNotification parses a complete Program object, and
 * getDaysFromNotification parses a bare collection of days. Both register custom deserializers
 * keyed by RealmList types, so Gson passes those lists to them instead of using its default
 * collection handling.
 */
package net.ralvavan.noe.model.entity.schedule;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import net.ralvavan.noe.model.entity.video.VideoFile;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.model.realmadapters.RealmListDayDeserializer;
import net.ralvavan.noe.model.realmadapters.RealmListVideoFileDeserializer;
import net.ralvavan.noe.model.realmadapters.RealmListVideoItemDeserializer;

public class Program extends RealmObject {

    @PrimaryKey
    int primaryKey;
    private RealmList<Day> days;

    public Program() {
        primaryKey = 0;
    }

    /**
     * Reads a whole Program object; the list of days goes through the Day deserializer
     * registered for RealmList<Day>.
     */
    public static Program getProgramFromNotification(String rawProgram) {
        // Only the RealmList<Day> adapter is registered here, so any nested VideoItem or VideoFile
        // lists are left to that deserializer. The date format applies to Date fields that Gson
        // reads directly.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(new TypeToken<RealmList<Day>>() {
                        }.getType(),
                        new RealmListDayDeserializer())
                .create();
        return gson.fromJson(rawProgram, Program.class);
    }

    public static RealmList<Day> getDaysFromNotification(String rawProgram) {
        // Adapters for all three RealmList element types are registered, so each of these list
        // types that Gson meets goes to its own adapter. Unlike getProgramFromNotification, no
        // date format or naming policy is set.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<RealmList<VideoFile>>() {
                        }.getType(),
                        new RealmListVideoFileDeserializer())
                .registerTypeAdapter(new TypeToken<RealmList<VideoItem>>() {
                        }.getType(),
                        new RealmListVideoItemDeserializer())
                .registerTypeAdapter(new TypeToken<RealmList<Day>>() {
                        }.getType(),
                        new RealmListDayDeserializer())
                .create();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson selects the
        // RealmList<Day> adapter for the top-level value.
        Type listType = new TypeToken<RealmList<Day>>() {
        }.getType();
        return gson.fromJson(rawProgram, listType);
    }


    public RealmList<Day> getDays() {
        return days;
    }

    public void setDays(RealmList<Day> days) {
        this.days = days;
    }
}
