/*
 * Exercises CommentiActivity as reached from the detail's comments button, with the NewsBackend
 * rule. open reuses DettaglioNewsTest.open, builds the comments screen from the intent the detail
 * started, and waits until the progress bar is gone. The posting test follows the whole round
 * trip. A logged-out tap on the input starts LoginActivity, and a login finishes it. Only after
 * that does a typed comment get posted, appended to the list, cleared from the input and followed
 * by a topic subscription.
 */
package it.obvatia.technews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import it.obvatia.technews.login.LoginActivity;
import stubs.NewsBackend;

/** A news item's comments, and posting one. */
@RunWith(RobolectricTestRunner.class)
public class CommentiTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    /** Opens the item's detail, taps its comments button and waits for the list. */
    static CommentiActivity open(int id) {
        DettaglioNewsActivity detail = DettaglioNewsTest.open(id);
        detail.findViewById(R.id.comments_button).performClick();
        CommentiActivity comments = Robolectric.buildActivity(CommentiActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The progress bar is hidden when loading ends, whether the load succeeded or failed; the
        // failure test relies on this.
        Wait.until(() -> comments.progressBar.getVisibility() == View.GONE);
        return comments;
    }

    @Test
    public void commentsListedUnderTitleOrEmptyView() {
        CommentiActivity comments = open(1);
        // Item 1 starts with two comments, one row each, so the empty view stays hidden.
        assertEquals(Arrays.asList("Phone folds twice", "Marco Rossi"), Wait.rows(comments.recyclerView));
        assertEquals(View.GONE, comments.emptyView.getVisibility());

        CommentiActivity none = open(2);
        // Item 2 has no comments: the adapter is empty and the empty view shows.
        assertEquals(0, none.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
    }

    @Test
    public void failedLoadEndsProgressOnEmptyView() {
        DettaglioNewsActivity detail = DettaglioNewsTest.open(1);
        backend.news(1).put("id", 101); // the server no longer has item 1: its comments fail to load
        detail.findViewById(R.id.comments_button).performClick();
        CommentiActivity comments = Robolectric.buildActivity(CommentiActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // A failed load must still hide the progress bar and fall back to the empty view.
        Wait.until(() -> comments.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, comments.emptyView.getVisibility());
    }

    @Test
    public void loggedOutFieldOpensLoginThenPostAddsCommentAndSubscribes() {
        CommentiActivity comments = open(1);
        View send = comments.findViewById(R.id.floatingActionButton);
        // Send is clicked on the empty field first; the final request count proves that click
        // posted nothing.
        send.performClick();
        // While logged out, tapping the input starts LoginActivity.
        comments.commentInput.performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("reader123");
        login.findViewById(R.id.login_button).performClick();
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Clears the started intents so the next check sees only what the second tap starts.
        shadowOf(comments).clearNextStartedActivities();
        comments.commentInput.performClick();
        assertNull("logged in: no login screen", shadowOf(comments).getNextStartedActivity());
        comments.commentInput.setText("Looks sturdy enough");
        send.performClick();
        // Two existing comments plus the new one make three, so the new comment sits at index 2.
        Wait.until(() -> comments.recyclerView.getAdapter().getItemCount() == 3);
        assertEquals("Looks sturdy enough", comments.comments.get(2).getText());
        assertEquals("", comments.commentInput.getText().toString());
        // Posting subscribes to the item's topic, "/topics/news_1" for item 1.
        Wait.until(() -> backend.subscriptions().size() == 1);
        assertEquals("/topics/news_1", backend.subscriptions().get(0).get("topic").asText());
        // The backend holds exactly one comment beyond the two it started with.
        assertEquals(1, backend.comments(1).size() - 2);
        assertEquals("empty field never posted", 1,
                backend.requests().stream().filter(r -> r.startsWith("POST /news")).count());
    }
}
