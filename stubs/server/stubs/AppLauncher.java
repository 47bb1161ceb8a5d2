// Launcher for a person to watch the app start against the news backend stand-in (not a test of the
// app: its name keeps it out of the test runs).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import it.obvatia.technews.MainActivity;
import it.obvatia.technews.R;
import it.obvatia.technews.SplashScreen;
import it.obvatia.technews.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, for a person to see it run: the news backend stand-in on this machine, then
 * SplashScreen launched in Robolectric, which hands over to MainActivity; prints the home screen's drawer
 * categories and news titles. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    @Test
    public void start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Wait.until(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen -> " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView drawer = main.findViewById(R.id.recyclerView);
        RecyclerView news = main.findViewById(R.id.news_list);
        Wait.until(() -> drawer.getAdapter().getItemCount() > 0 && news.getAdapter().getItemCount() > 0);
        System.out.println("Categories (drawer):");
        for (String name : Wait.rows(drawer)) {
            System.out.println("  " + name);
        }
        System.out.println("News (" + main.getSelectedCategory().getName() + "):");
        for (String title : Wait.rows(news)) {
            System.out.println("  " + title);
        }
    }
}
