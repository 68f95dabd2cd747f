/*
 * Builds one Retrofit-backed NoeService per instance. It uses a Gson converter that can fill
 * RealmList fields of days, video files, video items and strings, takes its base URL from
 * resources, and sends callbacks to the main thread. getService returns that same service for the
 * whole life of the instance.
 */
package net.ralvavan.noe.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmList;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;
import net.ralvavan.noe.client.service.NoeService;
import net.ralvavan.noe.model.entity.RealmString;
import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.video.VideoFile;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.model.realmadapters.RealmListDayDeserializer;
import net.ralvavan.noe.model.realmadapters.RealmListVideoFileDeserializer;
import net.ralvavan.noe.model.realmadapters.RealmListVideoItemDeserializer;
import net.ralvavan.noe.model.realmadapters.RealmStringListTypeAdapter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit NoeService; the base URL is the string resource api_base_url.
 */
public class ApiClient {

    private final NoeService service;

    public ApiClient() {
        // The application instance gives resource access, so NoeApp_.onCreate must have run first;
        // until then getInstance returns null.
        Context context = NoeApp_.getInstance();
        // Gson cannot fill a RealmList by itself, so each list type gets its adapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<RealmList<Day>>() {
                }.getType(), new RealmListDayDeserializer())
                .registerTypeAdapter(new TypeToken<RealmList<VideoFile>>() {
                }.getType(), new RealmListVideoFileDeserializer())
                .registerTypeAdapter(new TypeToken<RealmList<VideoItem>>() {
                }.getType(), new RealmListVideoItemDeserializer())
                .registerTypeAdapter(new TypeToken<RealmList<RealmString>>() {
                }.getType(), RealmStringListTypeAdapter.INSTANCE)
                .create();
        // Retrofit rejects a base URL that does not end with a slash, so the resource value must
        // keep its trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // The jobs' callbacks post events whose subscribers touch views: deliver them on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // Retrofit makes a proxy that turns each NoeService method into a request, using the
        // converter and callback executor set above.
        service = retrofit.create(NoeService.class);
    }

    public NoeService getService() {
        return service;
    }
}
