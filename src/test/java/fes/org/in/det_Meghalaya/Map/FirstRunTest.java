/*
 * Drives the app's first run under Robolectric against StubServer: login, sign-up on the login
 * screen, the web sign-up page, the older registration form, a form-sync response, the version
 * check, field validation, a rejected password and a failed database download. Each test opens a
 * screen through FirstRun or AppHost and acts on its views. It then waits with AppHost.waitUntil
 * for the background work to show up as a dialog, a toast, or a started activity or service.
 * Results are read back from the "Registration" SharedPreferences, the downloaded village database
 * and the app's own SQLite databases. The private helpers at the end fill fields, read field
 * errors and dialog texts, and poll for a dialog with a given text.
 */
package fes.org.in.det_Meghalaya.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.registration.RegistrationActivity2;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.CostEstimation.RegistrationActivity;

import host.AppHost;
import host.FirstRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stub.server.StubServer;

/** Issue 7: the first run, by login, sign-up, web sign-up and the older registration; the version check. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Robolectric's application for the running test; the assertions read its external files dir,
     * its databases and its shadow, which records started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before every test, so each one starts with the server freshly reset; the expected
        // ids (1 for the existing user, 2 for the first new account) depend on that.
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aNewUserLogsInAndReachesTheMapWithTheVillageDatabase() throws Exception {
        Activity login = FirstRun.loginScreen();
        // logIn returns the dialog shown once the database download has finished, so the files
        // checked below are already unpacked.
        Dialog done = FirstRun.logIn(login, FirstRun.USER, FirstRun.PASSWORD);
        assertEquals("DB file downloaded successfully", dialogText(done));
        done.findViewById(R.id.btn_dialog).performClick();
        // The dialog's button starts the map; follow returns the activity the login screen
        // started.
        assertEquals(MainMapActivity.class, AppHost.follow(login, 0).getClass());

        File db = new File(app.getExternalFilesDir(""), "FES/data/com.fes.data/village_data.db");
        // The row counts come from the server's data: 2 states and 3 state-district rows.
        assertEquals(2, count(SQLiteDatabase.openOrCreateDatabase(db, null), "mst_states"));
        assertEquals(3, count(SQLiteDatabase.openOrCreateDatabase(db, null), "rel_state_districts"));
        // the user's district, East Khasi Hills: three farmers with two crops each
        assertEquals(3, count(app.openOrCreateDatabase("S_T", 0, null), "farmers"));
        // Three farmers with two crops each give 3 × 2 = 6 crop rows.
        assertEquals(6, count(app.openOrCreateDatabase("S_T", 0, null), "crops_farmer"));
        SharedPreferences reg = registration();
        // The existing account is stored with id and user_id 1, next to the password typed at
        // login.
        assertEquals(1, reg.getInt("id", 0));
        assertEquals(1, reg.getInt("user_id", 0));
        assertEquals(FirstRun.PASSWORD, reg.getString("password", null));
        assertEquals(3, reg.getInt("user_flag", 0));
        // the states are in the sign-up panel's spinner; Meghalaya brings its two districts
        Spinner state = login.findViewById(R.id.state);
        // The spinner holds a hint entry first, so 2 states give a count of 3, and index 2 selects
        // the second state.
        assertEquals(3, state.getCount());
        state.setSelection(2);
        // Idling lets the selection listener run and fill the district spinner: the hint plus two
        // districts, hence 3.
        AppHost.idle();
        assertEquals(3, ((Spinner) login.findViewById(R.id.district)).getCount());

        // the next launch goes from the splash straight to the map
        assertEquals(MainMapActivity.class,
                AppHost.follow(AppHost.launch(), SplashScreen.splashDelayMs).getClass());
    }

    @Test
    public void aNewUserSignsUpOnTheLoginScreenAndReachesTheMap() throws Exception {
        Activity login = FirstRun.loginScreen();
        // The sign-up panel sits on the same screen as login, with its Next button shown.
        assertTrue(login.findViewById(R.id.btn_next).isShown());
        // fill takes view ids and texts in pairs; five pairs here.
        fill(login, R.id.edt_name, "Wanda", R.id.edt_lname, "Syiemlieh", R.id.edt_phone, "9436011223",
                R.id.edt_email, "wanda@example.org", R.id.edt_orgname, "Village Council");
        login.findViewById(R.id.btn_next).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Account created for Wanda"));

        // The account is created first and the database download then runs in the background, so
        // the dialog is polled for instead of read at once.
        Dialog done = waitForDialog(login, "DB file downloaded successfully");
        done.findViewById(R.id.btn_dialog).performClick();
        assertEquals(MainMapActivity.class, AppHost.follow(login, 0).getClass());
        SharedPreferences reg = registration();
        // The new account gets id 2, the next after the existing user.
        assertEquals(2, reg.getInt("id", 0));
        assertEquals(2, reg.getInt("user_id", 0));
        // The phone number becomes the username.
        assertEquals("9436011223", reg.getString("username", null));
        assertEquals("Village Council", reg.getString("org", null));
        assertTrue(new File(app.getExternalFilesDir(""), "FES/data/com.fes.data/village_data.db").exists());
    }

    @Test
    public void theWebSignUpLeadsBackToLoginOnSuccess() throws Exception {
        Activity login = FirstRun.loginScreen();
        // The register link opens the web sign-up screen.
        login.findViewById(R.id.register).performClick();
        Activity web = AppHost.follow(login, 0);
        assertEquals(RegistrationActivity.class, web.getClass());
        WebView page = web.findViewById(R.id.webview);
        assertEquals("https://survey.example/user/register", shadowOf(page).getLastLoadedUrl());

        // Calling the client's onPageStarted directly acts as the page moving to the success
        // address, which makes the screen show its dialog.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://survey.example/success", null);
        AppHost.idle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Registered successfully", dialogText(done));
        done.findViewById(R.id.btn_dialog).performClick();
        // The dialog's button returns to the login screen.
        assertEquals(User_Registration_new.class, AppHost.follow(web, 0).getClass());
    }

    @Test
    public void theOlderRegistrationPostsToThePortalAndOpensTheMap() throws Exception {
        Activity form = AppHost.start(new Intent(app, RegistrationActivity2.class));
        // its location request answered, it asks for storage
        form.onRequestPermissionsResult(787, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting code 787 must be followed by a new permission request with code 786.
        assertEquals(786, shadowOf(form).getLastRequestedPermission().requestCode);

        fill(form, R.id.edt_name, "Banteilang", R.id.edt_lname, "Dkhar", R.id.edt_phone, "9612034567",
                R.id.edt_orgname, "Self Help Group");
        // Next posts the form in the background.
        form.findViewById(R.id.btn_next).performClick();
        // the post runs off the main thread: the click returns before the portal answers
        assertNull(ShadowToast.getTextOfLatestToast());
        // Polls up to 10 seconds until the stored id becomes 2, which happens only once the
        // portal's answer has been saved.
        AppHost.waitUntil(() -> registration().getInt("id", 0) == 2, 10000, null);

        // Only after that answer are the toast with the full name and the map start seen.
        assertEquals("Registered Banteilang Dkhar", ShadowToast.getTextOfLatestToast());
        assertEquals(MainMapActivity.class, AppHost.follow(form, 0).getClass());
        assertEquals(2, registration().getInt("id", 0));
        assertEquals(2, registration().getInt("user_id", 0));
    }

    @Test
    public void aFormSyncResponseImportsTheFormsAndOpensTheMapOnce() throws Exception {
        User_Registration_new login = (User_Registration_new) FirstRun.loginScreen();
        // Empties Robolectric's queue of started activities, so the checks below see only what
        // onSuccess starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // A response with status "true", passed in as the form sync's answer.
        login.onSuccess(app, "{\"status\":\"true\",\"msg\":\"\",\"form-date\":\"2025-07-14\"}", 0);
        // Moving the main looper 3 seconds ahead lets delayed posts from onSuccess run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second queued start would mean the map was opened twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOlderInstallIsOfferedTheUpdate() throws Exception {
        // A lower installed versionName makes the login screen's version check find a newer
        // version and show the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        Activity login = FirstRun.loginScreen();

        Dialog update = waitForDialog(login, "New Version of app is available,Please Update.");
        update.findViewById(R.id.btn_dialog).performClick();
        // The button opens the store listing for this package through a market: URI.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyAndInvalidFieldsAreRefusedWithTheirMessages() throws Exception {
        Activity login = FirstRun.loginScreen();
        // Login with both fields empty gives the toast and an error on each field.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("Email is mandatory", error(login, R.id.email));
        assertEquals("Password is mandatory", error(login, R.id.password));

        // Next with empty sign-up fields sets an error on each required field.
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("First Name is mandatory", error(login, R.id.edt_name));
        assertEquals("Last Name is mandatory", error(login, R.id.edt_lname));
        assertEquals("Mobile number is mandatory", error(login, R.id.edt_phone));
        assertEquals("Email is mandatory", error(login, R.id.edt_email));
        fill(login, R.id.edt_name, "Wanda", R.id.edt_lname, "Syiemlieh", R.id.edt_phone, "94360",
                R.id.edt_email, "wanda@", R.id.edt_orgname, "Village Council");
        // The new error is set as the text changes, without another click: a five-digit number
        // fails the phone check.
        assertEquals("Enter Valid Mobile number", error(login, R.id.edt_phone));
        // Clearing the toast record lets the next assertion show that this click raised the toast
        // again.
        ShadowToast.reset();
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());

        // The older form has messages of its own: "Number" with a capital N, and an error for the
        // organisation name.
        Activity form = AppHost.start(new Intent(app, RegistrationActivity2.class));
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("First Name is mandatory", error(form, R.id.edt_name));
        assertEquals("Last Name is mandatory", error(form, R.id.edt_lname));
        assertEquals("Mobile Number is mandatory", error(form, R.id.edt_phone));
        assertEquals("Organization Name is mandatory", error(form, R.id.edt_orgname));
        fill(form, R.id.edt_name, "Banteilang", R.id.edt_lname, "Dkhar", R.id.edt_phone, "96120x4567",
                R.id.edt_orgname, "Self Help Group");
        // A letter inside the number fails the phone check.
        assertEquals("Enter Valid Mobile number", error(form, R.id.edt_phone));
        form.findViewById(R.id.btn_next).performClick();

        // nothing was sent: no account, no screen of the app opened
        assertEquals(0, registration().getInt("id", 0));
        // Any intents still queued must carry no component, so none of them names a screen of the
        // app.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = FirstRun.loginScreen();
        // A password the server does not accept for the known user.
        fill(login, R.id.email, FirstRun.USER, R.id.password, "pond-survey-25");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast carries the server's message, and no account is stored.
        assertEquals("Wrong password for " + FirstRun.USER, ShadowToast.getTextOfLatestToast());
        assertEquals(0, registration().getInt("id", 0));
    }

    @Test
    public void aFailedDatabaseDownloadShowsTheErrorDialog() throws Exception {
        Activity login = FirstRun.loginScreen();
        fill(login, R.id.email, FirstRun.USER, R.id.password, FirstRun.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // Polls up to 20 seconds for the login to start the download service; peek leaves the
        // intent queued.
        AppHost.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 20000, null);
        // the zip is not on the server at the address the check gave
        Intent download = shadowOf(app).peekNextStartedService();
        // Swapping the "/1/" path segment for "/99/" makes the download ask for a path where the
        // server has no zip.
        download.putExtra("url", download.getStringExtra("url").replace("/1/", "/99/"));

        Dialog error = waitForDialog(login, "DB was not found on server.");
        assertTrue(error.isShowing());
    }

    /**
     * Gets a new handle on each call, through the current application.
     */
    private static SharedPreferences registration() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Registration", Context.MODE_PRIVATE);
    }

    /**
     * queryNumEntries runs a COUNT(*) on the table; a table that does not exist throws instead of
     * giving 0.
     */
    private static long count(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Even positions hold Integer view ids and odd ones the texts, so an odd-length list throws on
     * the missing last text; for example (R.id.email, "a", R.id.password, "b") sets two fields.
     */
    private static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Null when the field has no error, so assertions can compare against null.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Every dialog checked here shows its message in text_dialog.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString();
    }

    /**
     * Waits up to 20 seconds for FirstRun.shownDialog to show this text; the result of the wait is
     * ignored, so if it runs out, assertEquals fails and reports the text actually shown, or null.
     */
    private static Dialog waitForDialog(Activity screen, String text) throws Exception {
        AppHost.waitUntil(() -> FirstRun.shownDialog() != null && text.equals(dialogText(FirstRun.shownDialog())), 20000, screen);
        Dialog d = FirstRun.shownDialog();
        assertEquals(text, d == null ? null : dialogText(d));
        return d;
    }
}
