/*
 * Robolectric tests of the screen opened after the splash: each launches the launcher activity,
 * lets the splash delay pass, and checks the next activity, with and without user_flag 3 stored in
 * the Registration preferences.
 */
package host;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import fes.org.in.det_Meghalaya.Map.MainMapActivity;
import fes.org.in.det_Meghalaya.Map.SplashScreen;
import fes.org.in.det_Meghalaya.Map.User_Registration_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void aNewUserLandsOnLoginAfterTheSplash() throws Exception {
        Activity splash = AppHost.launch();
        assertEquals(SplashScreen.class, splash.getClass());

        // follow returns the splash itself when nothing was started, so the check below also fails
        // if the splash never moves on.
        Activity next = AppHost.follow(splash, SplashScreen.splashDelayMs);

        assertEquals(User_Registration_new.class, next.getClass());
    }

    @Test
    public void aUserWithTheDatabaseLandsOnTheMap() throws Exception {
        // commit writes the flag at once, before launch, so it is already stored when the app
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Registration", Context.MODE_PRIVATE)
                .edit().putInt("user_flag", 3).commit();

        Activity next = AppHost.follow(AppHost.launch(), SplashScreen.splashDelayMs);

        assertEquals(MainMapActivity.class, next.getClass());
    }
}
