/*
 * Covers push handling end to end. A GCM RECEIVE broadcast goes to the app, its receiver schedules
 * job 1000, and GcmIntentService.onHandleWork is then called directly with the same intent to post
 * the notification. push builds the broadcast from key/value pairs and returns the single
 * notification or null. tap sends the notification's content intent and returns the activity it
 * started. detail checks that home forwards to DettaglioNewsActivity and builds that screen. The
 * settings push switch suppresses notifications while off, and the "commenti" extra decides
 * whether the detail goes on to the comments.
 */
package it.obvatia.technews.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.obvatia.technews.MainActivity;
import it.obvatia.technews.R;
import it.obvatia.technews.SettingsActivity;
import it.obvatia.technews.Wait;
import it.obvatia.technews.news.CommentiActivity;
import it.obvatia.technews.news.DettaglioNewsActivity;
import stubs.NewsBackend;

/** GCM broadcast, notification (unless off in settings), tap to home and on to the news. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    @Before
    public void clearJobEnqueuers() throws Exception {
        // JobIntentService caches the first test's JobScheduler in a static map: a fresh app has none.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so reflection opens it before the static map is cleared.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Sends the GCM broadcast and runs the work it enqueued; the notification shown, or null. */
    private Notification push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come in pairs, key then value, so an odd count fails on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(intent, null);
        // Idling the main looper lets the ordered broadcast reach its receiver before the pending
        // job is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1000));
        // The job is only checked as pending, so the test runs the service's work itself with the
        // same intent.
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(intent);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // More than one notification on show fails the helper.
        assertTrue(shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Taps the notification; the intent it starts. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // The sent content intent's activity start is recorded on the application, so it is read
        // back through shadowOf(app).
        return shadowOf(app).getNextStartedActivity();
    }

    /** The detail screen home opens for this tap intent. */
    private DettaglioNewsActivity detail(MainActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DettaglioNewsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DettaglioNewsActivity.class, next).setup().get();
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensTheNewsAndItsComments() throws Exception {
        Notification notification = push("message", "CPU news", "news_id", "3", "commenti", "false");
        // The title is the app name, the text is the message extra, and the notification uses the
        // channel named "channel".
        assertEquals(app.getString(R.string.nome_app), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CPU news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel("channel"));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup();
        DettaglioNewsActivity news = detail(home.get());
        TextView title = news.findViewById(R.id.news_title);
        Wait.until(() -> "Low-power CPU shown on video".equals(title.getText().toString()));
        // With commenti "false", the detail starts nothing further.
        assertNull(shadowOf(news).peekNextStartedActivity());

        // Home already open: the tap reaches it as a new intent; commenti "true" opens the comments.
        home.newIntent(tap(push("message", "New comment", "news_id", "1", "commenti", "true")));
        // The second detail starts CommentiActivity at once and passes the news_id value on as the
        // int extra idNews.
        Intent comments = shadowOf(detail(home.get())).getNextStartedActivity();
        assertEquals(CommentiActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("idNews", 0));
    }

    @Test
    public void nothingShowsWhileTurnedOffInSettings() {
        Switch push = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_push_switch);
        // The first click turns push off and the second turns it back on, so the two pushes return
        // null and then a notification.
        push.performClick();
        assertNull(push("message", "Hidden", "news_id", "3"));
        push.performClick();
        assertNotNull(push("message", "Shown", "news_id", "3"));
    }

    @Test
    public void sendErrorNoticeTapComesBackHome() throws Exception {
        // A send_error type gives a notice whose text starts with "Send error: ". It carries no
        // news_id, so the detail opened from home shows fatal_error_news and finishes.
        Notification notice = push("message_type", "send_error", "message", "lost");
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap(notice)).setup().get();
        DettaglioNewsActivity news = detail(home);
        Wait.until(news::isFinishing);
        assertEquals(app.getString(R.string.fatal_error_news), ShadowToast.getTextOfLatestToast());
    }
}
