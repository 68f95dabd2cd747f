/*
 * Gson deserializer that converts a JSON array into a Realm list of VideoItem objects. Each
 * element is deserialized through the context, so VideoItem's field mapping applies, including its
 * "type" key, and the elements stay in array order.
 */
package net.ralvavan.noe.model.realmadapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class RealmListVideoItemDeserializer implements JsonDeserializer<RealmList<VideoItem>> {

    @Override
    public RealmList<VideoItem> deserialize(final JsonElement json, final Type typeOfT,
                                            final JsonDeserializationContext context) throws JsonParseException {
        // Throws if the JSON is not an array, and an empty array gives an empty list.
        final JsonArray jsonArray = json.getAsJsonArray();
        final RealmList<VideoItem> list = new RealmList<>();

        for (JsonElement jsonElement : jsonArray) {
            list.add(context.<VideoItem>deserialize(jsonElement, VideoItem.class));
        }
        return list;
    }
}
