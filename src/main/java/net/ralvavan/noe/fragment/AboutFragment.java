/*
 * Fragment behind the about screen. Three handlers each open a fixed web address in whatever app
 * handles a view intent, and creation locks the activity to portrait. The handlers are not bound
 * to views here; the subclass AboutFragment_ attaches them.
 */
package net.ralvavan.noe.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {
    public final static String TAG = AboutFragment.class.getSimpleName();
    int mFragmentId = 6;

    void infoClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.tv-channel.example/")));
    }

    void licenseClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.tv-channel.example/goo-privacy-policy/")));
    }

    void ralvaVanClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.app-studio.example/")));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change, so portrait
        // is requested again each time.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
