/*
 * Checks MainMapActivity as FirstRun.signIn leaves a new user on it, with a GPS fix fed to
 * Robolectric's LocationManager before each test. The tests cover the position texts and location
 * following, the screenshot button opening Questions, an offline MBTiles layer chosen and cleared
 * through the layers dialog, form import, a missing DB zip, logout, notifications built from a
 * survey on the server, the farmer web form and the settings screen. Each test reads the
 * activity's own fields (mapView, buttons, overlays, flags) and presses its buttons. It then
 * checks the results in Robolectric's records of started activities, dialogs and downloads, in
 * preferences and in SQLite databases. locate feeds a fix and idles the main looper, so listeners
 * have run before anything is asserted.
 */
package fes.org.in.det_Meghalaya.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.offline.NotificationAdapter;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.CostEstimation.FarmerRegistrationActivity;

import host.AppHost;
import host.FirstRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The map screen as the first run leaves a new user on it, with the device at a known place. */
@RunWith(RobolectricTestRunner.class)
public class MainMapActivityTest {

    private Application app;
    private LocationManager locations;

    @Before
    public void deviceWithAFix() {
        app = RuntimeEnvironment.getApplication();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This fix is in place before sign-in, so the map opens with it as its position.
        locate(25.5788, 91.8933, 7.5f);
    }

    private void locate(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // The wall-clock and elapsed-realtime stamps are both set to now, so the fix carries
        // current times.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the registered listeners; idling then runs whatever they
        // posted to the main thread.
        shadowOf(locations).simulateLocation(location);
        AppHost.idle();
    }

    private static MainMapActivity map() throws Exception {
        // FirstRun.signIn goes through the first run and returns the activity it ends on, which is
        // the map.
        return (MainMapActivity) FirstRun.signIn();
    }

    @Test
    public void thePositionAndItsTextsFollowTheLocation() throws Exception {
        MainMapActivity map = map();
        // Tiles come from Mapnik, with scale bar and compass overlays added.
        assertEquals(TileSourceFactory.MAPNIK, map.mapView.getTileProvider().getTileSource());
        assertTrue(map.mapView.getOverlays().stream().anyMatch(o -> o instanceof ScaleBarOverlay));
        assertTrue(map.mapView.getOverlays().stream().anyMatch(o -> o instanceof CompassOverlay));
        assertEquals("lat :25.5788 | lng :91.8933", map.latLngText.getText().toString());
        // Accuracy is shown with two decimals: 7.5f reads "7.50 m", and 4.25f below reads "4.25
        // m".
        assertEquals("Accuracy :7.50 m", map.accuracyText.getText().toString());

        // The map follows the location from its opening; the GPS button turns that off and on.
        assertTrue(map.followLocation);
        // The GPS button toggles following: off on the first click, and on again on the second, as
        // the overlay then reports.
        map.gpsButton.performClick();
        assertFalse(map.followLocation);
        map.gpsButton.performClick();
        assertTrue(map.myLocationOverlay.isFollowLocationEnabled());
        // A new fix arrives after following is back on, and both the texts and the overlay's
        // position must move to it.
        locate(25.6001, 91.9002, 4.25f);

        assertEquals("lat :25.6001 | lng :91.9002", map.latLngText.getText().toString());
        assertEquals("Accuracy :4.25 m", map.accuracyText.getText().toString());
        assertEquals(25.6001, map.myLocationOverlay.getMyLocation().getLatitude(), 1e-6);
        assertTrue(map.mapView.getOverlays().contains(map.myLocationOverlay));
    }

    @Test
    public void dataCollectionOpensQuestionsWithTheScreenshotAndKeepsTheButtons() throws Exception {
        MainMapActivity map = map();
        // Capturing the map starts Questions; imagePath is a URI string for a file under Pictures
        // in the external files dir.
        map.screenshotButton.performClick();

        Intent questions = shadowOf(app).getNextStartedActivity();
        assertEquals(Questions.class.getName(), questions.getComponent().getClassName());
        File screenshot = new File(Uri.parse(questions.getStringExtra("imagePath")).getPath());
        assertTrue(screenshot.getPath().startsWith(app.getExternalFilesDir("") + "/Pictures/"));
        // A bitmap from decodeFile shows that an image was actually written, not only a path
        // given.
        assertNotNull(BitmapFactory.decodeFile(screenshot.getPath()));
        // The lat and lng extras carry the current fix.
        assertEquals(25.5788, questions.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(91.8933, questions.getDoubleExtra("lng", 0), 1e-9);
        // Eleven buttons, all of which must still be visible after the capture.
        for (int id : new int[]{R.id.gps_button, R.id.layers_button, R.id.addprofile_button, R.id.pdf_button,
                R.id.info_button, R.id.screenshot, R.id.savedform2, R.id.logout, R.id.synced_form, R.id.hint,
                R.id.map_setting_button}) {
            assertEquals(View.VISIBLE, map.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anOfflineLayerIsShownOverTheMapAndCleared() throws Exception {
        MainMapActivity map = map();
        // Builds a minimal MBTiles file where the layers dialog finds it: a metadata table and a
        // tiles table with one blank 256×256 PNG tile at zoom 12.
        File layer = new File(app.getExternalFilesDir(""), "FES_CLART/OfflineLayers/Mylliem.mbtiles");
        layer.getParentFile().mkdirs();
        SQLiteDatabase mbtiles = SQLiteDatabase.openOrCreateDatabase(layer, null);
        mbtiles.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        mbtiles.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        mbtiles.execSQL("INSERT INTO metadata VALUES ('name', 'Mylliem'), ('format', 'png'), ('minzoom', '12'), ('maxzoom', '12')");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(256, 256, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ContentValues tile = new ContentValues();
        tile.put("zoom_level", 12);
        tile.put("tile_column", 3093);
        tile.put("tile_row", 2346);
        tile.put("tile_data", png.toByteArray());
        mbtiles.insert("tiles", null, tile);
        // Closed before the map reads it, so the file is complete on disk.
        mbtiles.close();

        // Item 1 of the layers list is this file; item 0 clears the layer, as the second half
        // shows.
        map.layersButton.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mylliem", choice.getListView().getAdapter().getItem(1).toString());
        shadowOf(choice).clickOnItem(1);
        AppHost.idle();
        assertTrue(map.mapView.getOverlays().contains(map.offlineTileOverlay));
        // The chosen file's path is kept in "questiondata" under "mbtile".
        assertEquals(layer.getAbsolutePath(), app.getSharedPreferences("questiondata", Context.MODE_PRIVATE).getString("mbtile", ""));

        map.layersButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.idle();
        assertFalse(map.mapView.getOverlays().contains(map.offlineTileOverlay));
        // Choosing item 0 removes the overlay and sets selectedLayer back to 0.
        assertEquals(0, map.selectedLayer);
    }

    @Test
    public void importingTheFormsPreparesTheQuestionsOnce() throws Exception {
        MainMapActivity map = map();
        // Counting the dialogs shown before the call lets the check skip them.
        int shown = ShadowDialog.getShownDialogs().size();
        map.importForms();
        // forms.json has three questions; one dialog and one farmer-list import follow them all.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // distinct() counts a dialog once even if it was shown again, so exactly one new dialog
        // must appear.
        assertEquals(1, dialogs.subList(shown, dialogs.size()).stream().distinct().count());
    }

    @Test
    public void aMissingDbZipIsReportedAndNotMarkedPresent() throws Exception {
        MainMapActivity map = map();
        // The flag is set to false first; reading it back with a default of true proves it was
        // left false and not removed.
        app.getSharedPreferences("commonDB", Context.MODE_PRIVATE).edit().putBoolean("db", false).commit();
        // Asks to unzip a file that does not exist.
        map.unzipDbFile(app.getExternalFilesDir("") + "/", "missing.zip");
        // Idles 5 seconds so the work posted by unzipDbFile finishes and its dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(app.getSharedPreferences("commonDB", Context.MODE_PRIVATE).getBoolean("db", true));
        assertEquals("DB file could not be unzipped.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());
    }

    @Test
    public void logoutClearsTheUserAndGoesBackToLogin() throws Exception {
        MainMapActivity map = map();
        map.logoutButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to logout?", ((TextView) confirm.findViewById(R.id.text_dialog)).getText().toString());
        // Yes on the confirmation logs out.
        confirm.findViewById(R.id.btn_dialog_yes).performClick();

        // Logout empties both preference files, deletes the S_T and notify databases, finishes the
        // map and reopens login.
        assertTrue(app.getSharedPreferences("Registration", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("app_data", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(Arrays.asList(app.databaseList()).contains("S_T"));
        assertFalse(Arrays.asList(app.databaseList()).contains("notify"));
        assertTrue(map.isFinishing());
        assertEquals(User_Registration_new.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUsersSurveysAndMessagesAreStoredAndShown() throws Exception {
        // This class has no server set-up of its own, so the test starts and resets StubServer
        // itself.
        StubServer.start();
        StubServer.reset();
        try {
            // A survey sent as SavedForm3 sends it (OfflineDataReader.getFormAnswers) to the stand-in.
            String data = "[{\"row_id\":\"1\",\"values_form\":\"{}\",\"sheet_type\":\"input\"},"
                    + "{\"images\":[]},{\"user_id\":\"1\",\"formname\":\"Kyrmen_Lyngdoh_Farm_pond\",\"sheet_type\":\"main\","
                    + "\"crop\":\"Meghalaya\",\"month\":\"East Khasi Hills\",\"season\":\"Mylliem\",\"structure\":\"Farm pond\","
                    + "\"form_id\":\"2\",\"mydate\":\"2025-07-01 09:45:12\"}]";
            HttpURLConnection post = (HttpURLConnection) new URL("https://survey.example/api/1.0/survey/create.json").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            // A 200 means the server took the survey before sign-in.
            assertEquals(200, post.getResponseCode());
            Activity map = FirstRun.signIn();

            // Waits up to 10 seconds after sign-in for a shown dialog holding my_recycler_view,
            // the messages list.
            assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.my_recycler_view) != null, 10000, map));

            // The stored row takes its district from the survey's month field and its block from
            // season; strStructureOther holds the form_id "2", and pdf_url names the report of
            // survey 1.
            Cursor survey = app.openOrCreateDatabase("notify", Context.MODE_PRIVATE, null).rawQuery(
                    "SELECT strDistrict, strBlock, strStructureType, strStructureOther, approve_status, reject_reason,"
                            + " survey_date, pdf_url FROM notification_data12", null);
            assertTrue(survey.moveToFirst());
            assertEquals(Arrays.asList("East Khasi Hills", "Mylliem", "Farm pond", "2", "0", "",
                    "2025-07-01 09:45:12", "https://survey.example/api/1.0/survey/1/report.pdf"),
                    Arrays.asList(survey.getString(0), survey.getString(1), survey.getString(2), survey.getString(3),
                            survey.getString(4), survey.getString(5), survey.getString(6), survey.getString(7)));
            // Exactly one survey row, while the server sends two messages.
            assertEquals(1, survey.getCount());
            Cursor messages = app.openOrCreateDatabase("notify", Context.MODE_PRIVATE, null)
                    .rawQuery("SELECT notify_text FROM notification", null);
            assertEquals(2, messages.getCount());

            RecyclerView shown = ShadowDialog.getLatestDialog().findViewById(R.id.my_recycler_view);
            // The adapter lists both messages; index 1 is the second one.
            assertEquals(2, shown.getAdapter().getItemCount());
            assertEquals("Farm pond surveys of Mawphlang block are reviewed every Friday.",
                    ((NotificationAdapter) shown.getAdapter()).items.get(1));
        } finally {
            // Reset in finally, even when an assertion fails, so later tests don't see the survey.
            StubServer.reset();
        }
    }

    @Test
    public void theFarmerWebFormLeadsBackToTheMapAndDownloads() throws Exception {
        MainMapActivity map = map();
        // Add-profile opens FarmerRegistrationActivity on the new-farmer page for user 1.
        map.addProfileButton.performClick();
        FarmerRegistrationActivity form = (FarmerRegistrationActivity) AppHost.follow(map, 0);
        WebView web = form.webView;
        assertEquals("https://survey.example/farmer/new-farmer/1", shadowOf(web).getLastLoadedUrl());

        // Calls the WebView's download listener as the page would when offering a file.
        shadowOf(web).getDownloadListener().onDownloadStart("https://survey.example/farmer/5001/card.pdf", "Mozilla/5.0",
                "attachment; filename=card.pdf", "application/pdf", 2048);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The listener queues one DownloadManager request, and the WebView then loads the success
        // address.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://survey.example/success", shadowOf(web).getLastLoadedUrl());

        // The start of the success page shows the dialog, and its button reopens the map.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://survey.example/success", null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Farmer registered successfully", ((TextView) done.findViewById(R.id.text_dialog)).getText().toString());
        done.findViewById(R.id.btn_dialog).performClick();
        assertEquals(MainMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsScreenShowsTheVersionAndItsEntries() throws Exception {
        MainMapActivity map = map();
        map.mapSettingButton.performClick();
        MapSettings settings = (MapSettings) AppHost.follow(map, 0);

        // The title shows the installed versionName.
        assertEquals("Current App Version : 1.0.0", settings.findPreference("pref_app_version").getTitle().toString());
        // Preference 1 of the screen is a group; each child with an intent must resolve to an
        // activity, and 5 of them have one.
        PreferenceGroup screens = (PreferenceGroup) settings.getPreferenceScreen().getPreference(1);
        int opened = 0;
        for (int i = 0; i < screens.getPreferenceCount(); i++) {
            if (screens.getPreference(i).getIntent() != null) {
                assertNotNull(app.getPackageManager().resolveActivity(screens.getPreference(i).getIntent(), 0));
                opened++;
            }
        }
        assertEquals(5, opened);
    }
}
