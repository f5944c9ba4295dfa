// The app's start command in its host (README): `mvn -B test -Dtest=StartApp`. It starts the
// stand-in server, launches the app as a user would from the launcher, lets the splash pass, and
// writes a PNG of each screen shown to target/screens/.
package host;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_saved_forms_server", StubServer.httpBase()).commit();
        Activity splash = AppHost.launch();
        System.out.println("Screen: " + AppHost.screenshot(splash, "1-splash"));
        Activity next = AppHost.follow(splash, 5000);
        System.out.println("Screen: " + AppHost.screenshot(next, "2-" + next.getClass().getSimpleName()));
    }
}
