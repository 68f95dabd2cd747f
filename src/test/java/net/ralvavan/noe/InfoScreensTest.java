/*
 * Opens the about, support and settings screens from the main activity and checks what they show
 * or start. Each about link is matched by index to the expected view intent. The support text is
 * checked in two cases: after the news list has shown its banner, and with the "support"
 * preferences cleared and the content server stopped. Settings are reached through the options
 * menu, and the started intent is then used to build the settings activity by hand.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.TextView;

import net.ralvavan.noe.fragment.AboutFragment_;
import net.ralvavan.noe.fragment.SupportFragment_;
import net.ralvavan.noe.settings.CastPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The about, support and settings screens, opened from the main activity.
 */
public class InfoScreensTest extends AppTestBase {

    @Test
    public void aboutLinksOpenTheirPages() {
        startApp();
        navigate(6);
        assertTrue(currentFragment() instanceof AboutFragment_);
        int[] links = {R.id.about_info, R.id.about_license, R.id.about_ralvavan};
        // pages[i] is the expected data of the intent started by links[i], so both arrays must
        // keep the same length and order.
        String[] pages = {"http://www.tv-channel.example/", "http://www.tv-channel.example/goo-privacy-policy/",
                "http://www.app-studio.example/"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void supportShowsTheLastKeptText() {
        startApp();
        // the news list keeps the banner's text when it shows the banner
        row(activity.findViewById(R.id.news_recycler), 0, 5);
        navigate(5);
        assertTrue(currentFragment() instanceof SupportFragment_);
        TextView text = activity.findViewById(R.id.support_text);
        assertTrue(text.getText().toString().startsWith("Děkujeme, že nás podporujete."));
    }

    @Test
    public void supportWithNothingKeptShowsTheDefault() {
        // commit writes synchronously, so the cleared state is in place before the app starts; the
        // stopped server keeps the news list from showing a banner and storing its text again.
        RuntimeEnvironment.getApplication().getSharedPreferences("support", Context.MODE_PRIVATE).edit().clear().commit();
        server.stop();
        try {
            startApp();
            navigate(5);
            assertEquals("Podpořte nás", ((TextView) activity.findViewById(R.id.support_text)).getText().toString());
        } finally {
            // Restarted on the same port in finally so later tests find a server even after a
            // failed assertion; the field is reassigned because the stopped instance is not
            // reused.
            server = contentserver.ContentServer.start(port());
        }
    }

    @Test
    public void settingsFromTheMenuShowsTheVersion() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CastPreference.class.getName(), intent.getComponent().getClassName());
        // Robolectric records but does not launch started activities, so the test builds the
        // settings activity from the intent itself to read its preferences.
        CastPreference settings = Robolectric.buildActivity(CastPreference.class, intent).setup().get();
        @SuppressWarnings("deprecation")
        Preference version = settings.findPreference("app_version");
        assertEquals("Verze 1.0", version.getTitle().toString());
    }
}
