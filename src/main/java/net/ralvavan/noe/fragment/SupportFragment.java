/*
 * Shows a support message as HTML. The text is taken from the fragment's "support" argument when
 * present, and otherwise from the copy saved on the last successful load.
 */
package net.ralvavan.noe.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import net.ralvavan.noe.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_support)
public class SupportFragment extends Fragment {
    public static final String TAG = SupportFragment.class.getSimpleName();
    @ViewById(R.id.support_text)
    TextView textView;
    int mFragmentId = 5;

    @AfterViews
    void start() {

        // Locks the hosting activity to portrait each time the view is set up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            // Missing arguments, or arguments without the text, throw here, which sends control to
            // the stored-text fallback below.
            String supportHtml = Objects.requireNonNull(getArguments().getString("support"));
            if (supportHtml != null) {
                // Saves the message under key "support" in the private preferences file of the
                // same name; commit writes it synchronously before returning.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("support", Context.MODE_PRIVATE).edit();
                editor.putString("support", supportHtml);
                editor.commit();
                textView.setText(Html.fromHtml(supportHtml));
            }
        } catch (Exception e) {
            // Uses the stored message only if an earlier load saved one; otherwise a fixed default
            // text is shown without HTML parsing.
            if (getActivity().getSharedPreferences("support", Context.MODE_PRIVATE).contains("support")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(getActivity().getSharedPreferences("support", Context.MODE_PRIVATE).getString("support", "Podpořte nás")));
                } else {
                    textView.setText(Html.fromHtml(getActivity().getSharedPreferences("support", Context.MODE_PRIVATE).getString("support", "Podpořte nás")));
                }
            } else {
                textView.setText("Podpořte nás");
            }
            e.printStackTrace();
        }
    }
}
