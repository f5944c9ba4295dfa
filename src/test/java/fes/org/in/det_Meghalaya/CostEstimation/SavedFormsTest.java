/*
 * Runs the saved-form screens end to end under Robolectric against a stub server. Each test signs
 * in or launches the app and writes forms straight into the app's databases with saveForm. It then
 * opens the screens through their buttons and checks the list, the flags written back, the sync
 * file and what the reports hold. The helpers reach the Agri_MIS and
 * dynamic_question_DET_MEGHALAYA databases through db, which opens them by name on every call.
 * StubServer is started and reset before every test.
 */
package fes.org.in.det_Meghalaya.CostEstimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.ActivityStatus;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;
import fes.org.in.det_Meghalaya.Map.MapSettings;
import fes.org.in.det_Meghalaya.Map.SavedForm;
import fes.org.in.det_Meghalaya.form.view_forms;

import host.AppHost;
import host.FirstRun;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.StubServer;

/** Saved forms (SavedForm3, view_forms), the status of sent forms (ActivityStatus) and the older upload (SavedForm). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding, so a document is no picture
public class SavedFormsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The activity whose buttons open the screens, set by each test that goes through the map.
     */
    private Activity map;

    @Before
    public void serverAtTheSeed() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void twoFormsAreSentAndBothMarkedAsSent() throws Exception {
        map = FirstRun.signIn();
        // The third form gets another type and form id with otherType, so after items 0 and 1 are
        // sent, the one left can be told apart when viewed.
        String first = saveForm("Donbok", "1"), second = saveForm("Salseng", "1"), third = otherType(saveForm("Lyngdoh", "1"));
        SavedForm3 saved = savedForms();
        assertEquals(3, saved.listview.getCount());
        // The info text shows the signed-in account's user name and password.
        assertTrue(saved.infoText.getText().toString().contains("Username:" + FirstRun.USER + "\nPassword:" + FirstRun.PASSWORD));

        send(saved, 0, 1);

        // The document before the photo is left out; the photo is sent.
        JSONArray sent = new JSONArray(new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "sync_file.json").toPath())));
        // The second-to-last entry of the sync file holds one image, question 132 (the photo); the
        // PDF saved under question 134 does not decode as a picture with native graphics, so it is
        // left out.
        JSONArray images = sent.getJSONObject(sent.length() - 2).getJSONArray("images");
        assertEquals("1 132", images.length() + " " + images.getJSONObject(0).getString("question_id"));
        // The form left opens with its own type and form id.
        view_forms left = view(saved);
        // The type and formid extras come from type_name and otherstructure, which otherType set
        // to Check Dam and 3.
        assertEquals(third + "|Check Dam|3", left.formName + "|" + left.type + "|" + left.formId);
        // The record's flag column is syn_flag, while form_ans12 spells it sync_flag; both must
        // read 1 after sending.
        assertEquals("1", field("SELECT syn_flag FROM MIS_dataT11 WHERE formname=?", first));
        assertEquals("1", field("SELECT syn_flag FROM MIS_dataT11 WHERE formname=?", second));
        assertEquals("1", field("SELECT sync_flag FROM form_ans12 WHERE formname=?", second));
        // The two survey reports together must hold both sent form names and the site-name answer
        // as a quoted CSV pair.
        String held = fetch("https://survey.example/api/1.0/survey/1/report.csv")
                + fetch("https://survey.example/api/1.0/survey/2/report.csv");
        assertTrue(held, held.contains(first) && held.contains(second) && held.contains("\"Name of the site\",\"Umiam pond\""));
    }

    @Test
    public void viewShowsTheAnswers() throws Exception {
        map = FirstRun.signIn();
        // Making the first form CLART and deleting it leaves only the Check Dam form, which view
        // must then open.
        db("Agri_MIS").execSQL("UPDATE MIS_dataT11 SET type_name='CLART' WHERE formname=?", new Object[]{saveForm("Donbok", "1")});
        String second = otherType(saveForm("Salseng", "1"));
        SavedForm3 saved = savedForms();
        saved.listview.setItemChecked(0, true);
        saved.deleteButton.performClick();
        // The form left after deleting the CLART form opens with its own type and form id.
        view_forms view = view(saved);
        assertEquals(second + "|Check Dam|3", view.formName + "|" + view.type + "|" + view.formId);

        // Reads each row's first and second line: three answers from values_form (ids 103, 104 and
        // 110) with their question texts, then the record's phone and comments rows that
        // view_forms appends.
        StringBuilder shown = new StringBuilder();
        RecyclerView rows = view.recyclerView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.firstLine)).getText()).append(" = ")
                    .append(((TextView) row.findViewById(R.id.secondLine)).getText()).append('\n');
        }
        assertEquals("NAME OF THE SITE = Umiam pond\nHOUSEHOLDS USING THE POND = 12\nSOURCE OF WATER = Stream\n"
                + "PHONE = 9863000001\nCOMMENTS = yes\n", shown.toString());

        // The record's comments row is edited with the edit dialog.
        rows.getChildAt(4).findViewById(R.id.secondLine).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_dialog)).setText("Pond lined this year");
        edit.findViewById(R.id.btn_dialog).performClick();
        // No WHERE is needed: after the delete, only the Check Dam form's record is left.
        Cursor record = db("Agri_MIS").rawQuery("SELECT comments FROM MIS_dataT11", null);
        assertTrue(record.moveToFirst());
        assertEquals("Pond lined this year", record.getString(0));
    }

    @Test
    public void deleteRemovesTheFormAndItsPhotos() throws Exception {
        map = FirstRun.signIn();
        String form = saveForm("Donbok", "1");
        SavedForm3 saved = savedForms();
        saved.listview.setItemChecked(0, true);
        saved.deleteButton.performClick();

        assertEquals(0, saved.listview.getCount());
        // The delete must clear the record, its answers and both photo_description rows, which all
        // belonged to this form.
        assertEquals("0", field("SELECT count(*) FROM MIS_dataT11 WHERE formname=?", form));
        assertEquals("0", field("SELECT count(*) FROM form_ans12 WHERE formname=?", form));
        assertEquals(0, DatabaseUtils.queryNumEntries(db("dynamic_question_DET_MEGHALAYA"), "photo_description"));
    }

    @Test
    public void statusListsTheSentFormsAndOpensTheirReports() throws Exception {
        map = FirstRun.signIn();
        saveForm("Donbok", "1");
        send(savedForms(), 0);
        // Back on the map, its notification list stores the sent survey.
        map = AppHost.start(new Intent(app, MainMapActivity.class));
        // The databaseList check comes first so that db("notify"), which would create the
        // database, runs only after the app has made it; the wait then lasts until
        // notification_data12 exists and holds one row, or 10 seconds pass.
        assertTrue(AppHost.waitUntil(() -> app.databaseList().length > 0 && Arrays.asList(app.databaseList()).contains("notify")
                && DatabaseUtils.longForQuery(db("notify"), "SELECT count(*) FROM sqlite_master WHERE name='notification_data12'", null) == 1
                && DatabaseUtils.queryNumEntries(db("notify"), "notification_data12") == 1, 10000, map));

        map.findViewById(R.id.synced_form).performClick();
        ActivityStatus status = (ActivityStatus) AppHost.follow(map, 0);
        assertEquals(1, status.listView.getCount());
        // The list entry starts with the district and block of the sent form, its structure and
        // the status Pending.
        assertTrue(status.strall.get(0).startsWith("East Khasi Hills_Mylliem_\nStructure : Farm Pond\nStatus : Pending"));

        status.listView.setItemChecked(0, true);
        status.pdfButton.performClick();
        // getNextStartedActivity takes the intent the PDF button started; its data URL is fetched
        // as the report.
        Intent pdf = shadowOf(status.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        String file = fetch(pdf.getDataString());
        // The fetched file must be a whole PDF with the site answer drawn as a text operator.
        assertTrue(file, file.startsWith("%PDF-1.4") && file.contains("(Name of the site: Umiam pond) Tj") && file.endsWith("%%EOF\n"));

        status.listView.setItemChecked(0, true);
        status.xlButton.performClick();
        Intent xl = shadowOf(status.getApplication()).getNextStartedActivity();
        assertEquals("https://survey.example/api/1.0/survey/1/report.csv", xl.getDataString());
        assertTrue(fetch(xl.getDataString()).contains("\"1\",\"Donbok_Farm_Pond_2025-07-14_10:30:00\",\"110\",\"Source of water\",\"Stream\""));

        // the view looks the form up in Agri_MIS and closes what it opened there
        long open = FirstRun.settledHandles("Agri_MIS");
        // The form's type is not found by the row's id: it opens as CLART.
        status.listView.setItemChecked(0, true);
        status.viewButton.performClick();
        assertTrue(FirstRun.handles("Agri_MIS") <= open);
        assertEquals("CLART", shadowOf(status.getApplication()).getNextStartedActivity().getStringExtra("type"));
        // With no app that opens the link, a toast says so.
        shadowOf(status.getApplication()).checkActivities(true);
        status.listView.setItemChecked(0, true);
        status.pdfButton.performClick();
        assertEquals("No app can open " + pdf.getDataString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderUploadPostsToTheSettingsAddress() throws Exception {
        // commit writes the address synchronously, before the app is launched and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_saved_forms_server", StubServer.httpBase()).commit();
        AppHost.launch();
        saveForm("Donbok", "1");
        saveForm("Salseng", "1");
        PreferenceActivity settings = (PreferenceActivity) AppHost.start(new Intent(app, MapSettings.class));
        assertEquals(StubServer.httpBase(), ((EditTextPreference) settings.findPreference("pref_saved_forms_server")).getText());
        // SavedForm is opened with the intent of the pref_saved_forms preference, as the settings
        // screen would open it.
        SavedForm old = (SavedForm) AppHost.start(settings.findPreference("pref_saved_forms").getIntent());
        assertEquals("User Id : 1\nSaved at : 2025-07-14 10:30:00", old.displayItems.get(0));

        // Two sends in one screen, one form each.
        for (int send = 0; send < 2; send++) {
            old.listView.setItemChecked(0, true);
            old.bsend.performClick();
            assertEquals("Data Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        }
        // Both uploads must leave MIS_dataT11 empty and the list with no items.
        assertEquals(0, DatabaseUtils.queryNumEntries(db("Agri_MIS"), "MIS_dataT11"));
        assertEquals(0, old.listView.getCount());
    }

    @Test
    public void theOlderUploadSendsAFormWithoutItsScreenshotAndPassesOverOneGone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_saved_forms_server", StubServer.httpBase()).commit();
        AppHost.launch();
        String first = saveForm("Donbok", "1"), second = saveForm("Salseng", "1");
        SavedForm old = (SavedForm) AppHost.start(new Intent(app, SavedForm.class));
        // While the list is open, the second form is deleted and the first one's screenshot is gone.
        db("Agri_MIS").execSQL("DELETE FROM MIS_dataT11 WHERE formname=?", new Object[]{second});
        // The list still shows both forms after the record and the screenshot are removed; the
        // send must pass over the missing record, send the first form without its screenshot and
        // delete its record.
        new File(app.getExternalFilesDir(null), "Donbok_map.jpg").delete();
        old.listView.setItemChecked(0, true);
        old.listView.setItemChecked(1, true);
        old.bsend.performClick();
        assertEquals("Data Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("0", field("SELECT count(*) FROM MIS_dataT11 WHERE formname=?", first));
    }

    @Test
    public void aFailedSendKeepsTheFormUnsentAndShowsTheError() throws Exception {
        map = FirstRun.signIn();
        String form = saveForm("Donbok", "999");
        SavedForm3 saved = savedForms();
        saved.listview.setItemChecked(0, true);
        saved.syncButton.performClick();

        // With user id 999 the send fails: the toast must carry the reply's error text, the form
        // must stay listed and both flags must stay 0.
        assertTrue(AppHost.waitUntil(() -> "No account with id 999".equals(ShadowToast.getTextOfLatestToast()), 20000, saved));
        assertEquals(1, saved.listview.getCount());
        assertEquals("0", field("SELECT syn_flag FROM MIS_dataT11 WHERE formname=?", form));
        assertEquals("0", field("SELECT sync_flag FROM form_ans12 WHERE formname=?", form));
        // A reply that is no JSON ends the wait as well.
        saved.progressDialog.show();
        saved.onSuccess(app, "<html>502 Bad Gateway</html>", 0);
        assertFalse(saved.progressDialog.isShowing());
    }

    /** The saved forms, opened from the map's button. */
    private SavedForm3 savedForms() throws Exception {
        map.findViewById(R.id.savedform2).performClick();
        return (SavedForm3) AppHost.follow(map, 0);
    }

    /** Gives the form another structure type and id; returns its form name. */
    private String otherType(String formName) {
        db("Agri_MIS").execSQL("UPDATE MIS_dataT11 SET type_name='Check Dam', otherstructure='3' WHERE formname=?", new Object[]{formName});
        return formName;
    }

    /** The first listed form, opened with the view button. */
    private static view_forms view(SavedForm3 saved) throws Exception {
        saved.listview.setItemChecked(0, true);
        saved.viewButton.performClick();
        return (view_forms) AppHost.follow(saved, 0);
    }

    /** Checks the items and sends them; waits until the list has none of them left. */
    private void send(SavedForm3 saved, int... items) throws Exception {
        // left is the count the list must fall to; the wait gives up after 20 seconds and the
        // assertion then fails.
        int left = saved.listview.getCount() - items.length;
        for (int i : items) {
            saved.listview.setItemChecked(i, true);
        }
        saved.syncButton.performClick();
        assertTrue(AppHost.waitUntil(() -> saved.listview.getCount() == left, 20000, saved));
        assertEquals("Data Uploaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Farm Pond form as Questions and dynamic_form save it: the MIS_dataT11 row, one section's
     * answers in form_ans12, and a document then a photo in photo_description. Returns its form name.
     */
    private String saveForm(String farmer, String uid) throws Exception {
        // The form name combines farmer, structure and save time, and the same value keys the
        // record, the answers and the photo rows.
        String formName = farmer + "_Farm_Pond_2025-07-14_10:30:00";
        // shot goes into the record's screenshot column and photo into the second
        // photo_description row.
        File shot = picture(farmer + "_map.jpg"), photo = picture(farmer + "_pond.jpg");
        String[] main = {"uid", uid, "date", "Water Harvesting Structures", "name", farmer, "phone", "9863000001",
                "state", "Meghalaya", "district", "East Khasi Hills", "block", "Mylliem", "panchayat", "",
                "village", "Laitkor Peak", "habitation", "Upper", "structure", "Farm Pond", "otherstructure", "2",
                "recommendation", "null", "condition", "null", "use", "null", "comments", "yes",
                "screenshot", shot.getPath(), "mydate", "2025-07-14 10:30:00", "deviceid", "1.0.0",
                "lat", "25.5121", "lng", "91.8623", "photo", "null", "state_id", "1", "district_id", "11",
                "block_id", "111", "village_id", "11111", "formname", formName, "type_name", "Farm Pond",
                "sor", "null", "tech", "null", "user_id", uid, "syn_flag", "0", "prog_id", "5003"};
        db("Agri_MIS").insert("MIS_dataT11", null, values(main));
        db("Agri_MIS").execSQL("CREATE TABLE IF NOT EXISTS form_ans12(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "form_type VARCHAR,date VARCHAR,formname VARCHAR,values_form TEXT,photo_uri VARCHAR,sheet_type TEXT,"
                + "category VARCHAR,area TEXT,state TEXT,state_id TEXT,district TEXT,district_id TEXT,block TEXT,"
                + "block_id TEXT,village TEXT,village_id TEXT,sync_flag VARCHAR,data_type VARCHAR,data_type_id VARCHAR,"
                + "window_type VARCHAR,program_id VARCHAR,section_id VARCHAR);");
        // The answers row id is stored as the description of both photo_description rows below.
        long answers = db("Agri_MIS").insert("form_ans12", null, values(new String[]{
                "values_form", "{\"103\":\"Umiam pond\",\"104\":\"12\",\"110\":\"Stream\"}", "program_id", "909",
                "form_type", "1", "formname", formName, "date", "2025-07-14 10:40:00", "category", "null",
                "area", "null", "photo_uri", "null", "sheet_type", "normal", "sync_flag", "0",
                "data_type", "Water Harvesting Structures", "data_type_id", "1", "section_id", "1"}));
        db("dynamic_question_DET_MEGHALAYA").execSQL("CREATE TABLE IF NOT EXISTS photo_description(id INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL,uri VARCHAR,description VARCHAR,time VARCHAR,syn_flag VARCHAR,formid VARCHAR,question_id VARCHAR);");
        File pdf = new File(app.getExternalFilesDir(null), farmer + "_work-order.pdf");
        // The document is a tiny PDF byte string, not an image, so decoding it as a picture fails.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        // The time value ends in "%%" followed by the same question id as the question_id column,
        // here 134.
        db("dynamic_question_DET_MEGHALAYA").insert("photo_description", null, values(new String[]{
                "formid", formName, "description", String.valueOf(answers), "time", "14-Jul-2025 10:34:00%%134",
                "uri", "file://" + pdf.getPath(), "syn_flag", "0", "question_id", "134"}));
        db("dynamic_question_DET_MEGHALAYA").insert("photo_description", null, values(new String[]{
                "formid", formName, "description", String.valueOf(answers), "time", "14-Jul-2025 10:35:00%%132",
                "uri", "file://" + photo.getPath(), "syn_flag", "0", "question_id", "132"}));
        return formName;
    }

    private static ContentValues values(String[] keysAndValues) {
        ContentValues values = new ContentValues();
        // Keys sit at even indexes with their values after them, so the array must have even
        // length, or index i + 1 runs past its end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×30 bitmap compressed as JPEG at quality 90 gives a real file that decodes
            // as a picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private SQLiteDatabase db(String name) {
        return app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    private String field(String sql, String arg) {
        // Runs a one-argument query against Agri_MIS and returns the first column of the first row
        // as text; stringForQuery throws when no row comes back.
        return DatabaseUtils.stringForQuery(db("Agri_MIS"), sql, new String[]{arg});
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one character, so the binary bytes of a PDF survive as
            // text for the contains checks.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

}
