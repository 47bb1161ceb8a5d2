/*
 * Covers the settings push switch, the credits screen and the other-apps list. pushSwitch builds a
 * fresh SettingsActivity on every call, so a state seen after a rebuild must come from storage and
 * not from the old view. The other-apps test also checks that a second visit first shows the
 * stored apps and then replaces them with the backend's shorter list.
 */
package it.obvatia.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.NewsBackend;

/** Settings (push switch), credits and the other apps list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    /**
     * Builds a new activity on every call, so each result reflects the stored setting.
     */
    private static Switch pushSwitch() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_push_switch);
    }

    @Test
    public void pushSwitchTurnsOffAndOnAndIsKept() {
        Switch push = pushSwitch();
        assertTrue("on by default", push.isChecked());
        // Toggles the switch off; it is then read back on a new screen.
        push.performClick();
        push = pushSwitch();
        assertFalse("kept off on the next visit", push.isChecked());
        push.performClick();
        assertTrue(pushSwitch().isChecked());
    }

    @Test
    public void creditsShowTextAndOpenSite() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        TextView text = credits.findViewById(R.id.txtCredits);
        // The text shown must equal the testo_credits string resource.
        assertEquals(credits.getString(R.string.testo_credits), text.getText().toString());
        credits.findViewById(R.id.btnVisitaSito).performClick();
        Intent site = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio.example", site.getDataString());
    }

    @Test
    public void otherAppsListBackendAppsAndOpenTheirLinks() {
        AltreAppActivity apps = Robolectric.buildActivity(AltreAppActivity.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.listAltreApp);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("MeatNews", "SportNews", "ScienceNews (coming soon)"), Wait.rows(list));
        // The second row is expected to open its link through a VIEW intent.
        list.getChildAt(1).performClick();
        assertEquals("http://apps.example/sportnews", shadowOf(apps).getNextStartedActivity().getDataString());
        list.getChildAt(2).performClick();
        // The third row has no link, so nothing is started and the next started activity is null.
        assertNull("no link: tap ignored", shadowOf(apps).getNextStartedActivity());

        // Next visit: the stored apps at once, then the server's (one fewer now) in their place, never both.
        backend.apps().remove(2);
        // Declared outside the lock so that the wait after it can still read the adapter.
        RecyclerView.Adapter<?> again;
        synchronized (backend) { // holds the server's answer back
            again = ((RecyclerView) Robolectric.buildActivity(AltreAppActivity.class).setup().get()
                    .findViewById(R.id.listAltreApp)).getAdapter();
            // While the lock is held, the count is still 3, the apps stored on the first visit.
            assertEquals(3, again.getItemCount());
        }
        // Once the lock is released, the backend's two apps replace the stored three.
        Wait.until(() -> again.getItemCount() == 2);
    }
}
