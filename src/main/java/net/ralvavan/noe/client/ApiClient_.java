package net.ralvavan.noe.client;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiClient_
    extends ApiClient
{

    private ApiClient_(Context context) {
        this.context_ = context;
    }

    public static ApiClient_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's context, so the
            // long-lived instance does not keep an activity alive.
            instance_ = new ApiClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    private static ApiClient_ instance_;
    private Context context_;

}
