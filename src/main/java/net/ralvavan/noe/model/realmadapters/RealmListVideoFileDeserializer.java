/*
 * Gson deserializer that builds a Realm list of VideoFile objects from a JSON array. Each element
 * goes back through the deserialization context, so VideoFile's own mapping and any registered
 * adapters apply, and the array order is kept.
 */
package net.ralvavan.noe.model.realmadapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

import net.ralvavan.noe.model.entity.video.VideoFile;

public class RealmListVideoFileDeserializer implements JsonDeserializer<RealmList<VideoFile>> {

    @Override
    public RealmList<VideoFile> deserialize(final JsonElement json, final Type typeOfT,
                                    final JsonDeserializationContext context) throws JsonParseException {
        // A non-array element makes getAsJsonArray throw, and an empty array returns an empty
        // list.
        final JsonArray jsonArray = json.getAsJsonArray();
        final RealmList<VideoFile> list = new RealmList<>();

        for (JsonElement jsonElement : jsonArray) {
            list.add(context.<VideoFile>deserialize(jsonElement, VideoFile.class));
        }
        return list;
    }
}
