/*
 * Runs Robolectric survey flows from sign-in to saved answers. Each test signs in through FirstRun
 * to reach the map. It then either opens Questions with the map's screenshot and position, or
 * starts a dynamic_form section directly with the extras Questions would send. Questions is filled
 * through place, village and structureAndCrop, which all pick spinner items through select.
 * dynamic_form questions are found with child and answered through type, radio, spin, multi and
 * date. Results are read back from started intents, dialogs, toasts and the app's SQLite databases
 * through answer. The map activity is kept in a field so section can use it as the intent context
 * after signIn.
 */
package fes.org.in.det_Meghalaya.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.jjoe64.graphview.series.Series;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;
import fes.org.in.det_Meghalaya.Map.Questions;

import host.AppHost;
import host.FirstRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 9: a survey from the map's data-collection screen (Questions) through the sections of
 * dynamic_form to the saved dialog, with the village database from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so ZXing reads the picked QR code
public class SurveyTest {

    /**
     * QR payload for the farmer. The tests expect id 5001 to reach prog_id, programId and
     * farmerId, and the name to fill edt_Habitation and the confirmation dialog.
     */
    private static final String KYRMEN = "{\"id\":\"5001\",\"name\":\"Kyrmen Lyngdoh\"}";
    /**
     * Sent by section as both the "formname" and "form" extras, so every section opened directly
     * belongs to the same form.
     */
    private static final String FORM = "Kyrmen_Lyngdoh_Farm_Pond_2025-07-14_10:30:00";
    /**
     * Set from FirstRun.signIn by each test, or by questions(), before section runs; section needs
     * it as the context of its intent.
     */
    private Activity map;

    @Test
    public void aRecordSavedFromQuestionsOpensTheFormWithItsExtras() throws Exception {
        Questions q = questions();
        place(q);
        // Position 1 holds the farmer only once place has loaded the farmer list; position 0 is
        // the list's first entry, which select also skips.
        assertEquals("Kyrmen Lyngdoh", ((Spinner) q.findViewById(R.id.select_program)).getItemAtPosition(1));
        // The farmer from the camera scan, first asked for the camera; ActivityQR hands back what
        // its detector read on the camera's frame thread.
        scanQr(q);
        // "No" in the scan dialog leads to the camera scanner; theGalleryQrFillsTheFarmer takes
        // "Yes" and gets the gallery instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(q).getNextStartedActivityForResult();
        // The permission is denied first, so creating the surface must make the scanner ask for
        // CAMERA; the assertion below checks that request.
        shadowOf(q.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityQR scanner = (ActivityQR) AppHost.start(scan.intent);
        // Robolectric never creates a real surface, so each registered surface callback is called
        // by hand with the scanner's holder.
        for (SurfaceHolder.Callback surface : shadowOf(scanner.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            surface.surfaceCreated(scanner.surfaceView.getHolder());
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(q.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the result handler gets request code 201 with a granted result, and the
        // camera source must then hold the surface holder.
        scanner.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ReflectionHelpers.getField(scanner.cameraSource, "surfaceHolder")); // the preview started
        Barcode code = new Barcode();
        code.displayValue = KYRMEN;
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, code);
        // The detector's processor is read by reflection, so a detection can be delivered the way
        // the camera would deliver it.
        Detector.Processor<Barcode> processor = ReflectionHelpers.getField(scanner.barcodeDetector, "processor");
        // Detections arrive on a separate thread and it is joined before going on. AppHost.idle
        // then runs whatever the scanner posted to the main looper, which must finish the scanner.
        Thread frames = new Thread(() -> processor.receiveDetections(new Detector.Detections<>(codes)));
        frames.start();
        frames.join();
        AppHost.idle();
        assertTrue(scanner.isFinishing());
        // The scanner hands back the imagePath it was given, so Questions keeps the map screenshot
        // across the scan.
        assertEquals(q.imagePath, shadowOf(scanner).getResultIntent().getStringExtra("imagePath"));
        // The scanner was started on its own rather than by Questions, so its result intent is
        // passed back to Questions by hand.
        shadowOf(q).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("Kyrmen Lyngdoh", ((EditText) q.findViewById(R.id.edt_Habitation)).getText().toString());
        structureAndCrop(q);
        // The month is zero based: 6 picks July, so the field reads "Jul 14, 2025".
        date(q.findViewById(R.id.edt_date), 2025, 6, 14);
        assertEquals("Jul 14, 2025", ((EditText) q.findViewById(R.id.edt_date)).getText().toString());
        q.findViewById(R.id.btn_camera).performClick();
        AppHost.takePicture(q);
        assertNotNull(((BitmapDrawable) ((ImageView) q.findViewById(R.id.img_camera)).getDrawable()).getBitmap());

        // This one click must both save the record and start the first dynamic_form section.
        q.findViewById(R.id.btn_next).performClick();

        Intent form = shadowOf(q).getNextStartedActivity();
        assertEquals(dynamic_form.class.getName(), form.getComponent().getClassName());
        // Exactly one row in MIS_dataT11 shows the click saved the record once.
        Cursor row = q.openOrCreateDatabase("Agri_MIS", 0, null).rawQuery("SELECT * FROM MIS_dataT11", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("5001", row.getString(row.getColumnIndex("prog_id")));
        // The stored photo path must name a non-empty file, not just a URI string.
        assertTrue(new File(row.getString(row.getColumnIndex("photo"))).length() > 0);
        assertEquals(row.getString(row.getColumnIndex("formname")), form.getStringExtra("form"));
        // Only the prefix is checked, because the form name ends with the time of saving.
        assertTrue(form.getStringExtra("form").startsWith("Kyrmen_Lyngdoh_Farm_Pond_"));
        // The eight extras are joined with "|" so that one assertion covers them all. This is
        // section 1 of 3, a sample with no repeat and no question id.
        assertEquals("normal|Farm Pond|1|3|1|yes|0|0", String.join("|", form.getStringExtra("window_type"),
                form.getStringExtra("structure"), form.getStringExtra("structure_id"), form.getStringExtra("sections"),
                form.getStringExtra("section_id"), form.getStringExtra("is_sample"), form.getStringExtra("no_repeat"),
                form.getStringExtra("question_id")));
    }

    @Test
    public void theGalleryQrFillsTheFarmer() throws Exception {
        Questions q = questions();
        place(q);
        // The QR is encoded with ZXing and drawn pixel by pixel into a 240 by 240 bitmap, so the
        // app has to decode a real image; this needs the NATIVE graphics mode.
        BitMatrix code = new QRCodeWriter().encode(KYRMEN, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written under the app's external files directory so AppHost.pick can return it as the
        // gallery choice.
        File png = new File(q.getExternalFilesDir(""), "farmer-card.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanQr(q);
        // "Yes" in the scan dialog takes the gallery path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        AppHost.pick(q, png);
        Dialog asked = ShadowDialog.getLatestDialog();
        // The decoded farmer is only proposed at this point: linear_sample stays GONE until the
        // dialog is confirmed.
        assertEquals("You have selected Kyrmen Lyngdoh farmer.", ((TextView) asked.findViewById(R.id.text_dialog)).getText().toString());
        assertEquals(View.GONE, q.findViewById(R.id.linear_sample).getVisibility());

        // Confirming must set programId, fill the habitation field and reveal both the sample and
        // category blocks.
        asked.findViewById(R.id.btn_dialog_yes).performClick();

        assertEquals("5001", q.programId);
        assertEquals("Kyrmen Lyngdoh", ((EditText) q.findViewById(R.id.edt_Habitation)).getText().toString());
        assertEquals(View.VISIBLE, q.findViewById(R.id.linear_sample).getVisibility());
        assertEquals(View.VISIBLE, q.findViewById(R.id.linear_category).getVisibility());
    }

    /**
     * Only village is filled, not place, so no data type or month is chosen; picking the farmer
     * must still set farmerId.
     */
    @Test
    public void aFarmerPickedBeforeTheSeasonIsTaken() throws Exception {
        Questions q = questions();
        village(q);
        pick(q, R.id.select_program, "Kyrmen Lyngdoh");
        assertEquals("5001", q.farmerId);
    }

    @Test
    public void aSectionSavedShowsTheNextOne() throws Exception {
        Questions q = questions();
        place(q);
        // The baseline is taken after collection has settled, so the later raw count below can
        // only pass if the lookups add no open descriptors on S_T.
        long farmers = FirstRun.settledHandles("S_T");
        pick(q, R.id.select_program, "Kyrmen Lyngdoh");
        structureAndCrop(q);
        // the farmer's and the crop's lookups close what they open
        assertTrue(FirstRun.handles("S_T") <= farmers);
        q.findViewById(R.id.btn_next).performClick();
        dynamic_form f = open(shadowOf(q).getNextStartedActivity());
        // After menu item 2, question 106's label is expected in the Devanagari text asserted
        // below rather than in English.
        shadowOf(f).clickMenuItem(2);
        assertEquals("जलग्रहण क्षेत्र (हेक्टेयर) *", label(f, 106));

        answerSiteDetails(f);
        // The same baseline check as for S_T, this time on the village database around the
        // section's save.
        long village = FirstRun.settledHandles("village_data.db");
        f.nextButton.performClick();
        // the section's lookups in the village database close what they open
        assertTrue(FirstRun.handles("village_data.db") <= village);

        // Section 1's answers are one JSON object in values_form, keyed by question id.
        JSONObject saved = new JSONObject(answer(f, "SELECT values_form FROM form_ans12 WHERE section_id='1'"));
        StringBuilder answers = new StringBuilder();
        // The ids follow answerSiteDetails. 118 holds the checked boxes (first and third, so
        // "Irrigation,Fishery"). 109's month 2 is zero based and is stored as 03 in day/month/year
        // form.
        for (String id : "103 104 105 106 107 108 109 110 112 113 114 115 116 118 119 120 121 122 123 124 125".split(" ")) {
            answers.append(saved.getString(id)).append('|');
        }
        assertEquals("Umiam pond|12|5|2.5|40|9863000000|15/03/2021|Spring|Umsaw|No|3|Plastic sheet|250|Irrigation,Fishery|"
                + "Ginger,Vegetables|Beans|0.3|Yes|Bamboo|01/04/2021|4.5|", answers.toString());
        // Saving section 1 must open section 2 next.
        dynamic_form next = open(shadowOf(f).getNextStartedActivity());
        assertEquals("2", next.getIntent().getStringExtra("section_id"));
        assertEquals("Photo of the pond", label(next, 132));
    }

    @Test
    public void aRepeatedSectionIsCounted() throws Exception {
        map = FirstRun.signIn();
        // Section 2 with two sections left, opened directly with the form's extras.
        dynamic_form f = section(2, 2);
        click(f, 132);
        // "No" chooses the camera for question 132; "Yes" for 133 chooses the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        AppHost.takePicture(f);
        click(f, 133);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        AppHost.pick(f, jpeg(new File(f.getExternalFilesDir(""), "inlet.jpg")));
        click(f, 134);
        File pdf = new File(f.getExternalFilesDir(""), "work-order.pdf");
        // A minimal PDF body is enough for question 134 to accept it as a document.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        AppHost.pick(f, pdf);

        f.nextButton.performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // Section 2 repeats: saving asks whether to continue, and "Yes" reopens it with its
        // heading counter raised to 2.
        assertEquals("Do you want to continue?", ((TextView) more.findViewById(R.id.text_dialog)).getText().toString());
        more.findViewById(R.id.btn_dialog_yes).performClick();

        // All three attachments are recorded in photo_description under this form, in question
        // order.
        assertEquals("132,133,134", answer(f, "SELECT group_concat(question_id) FROM photo_description WHERE formid='" + f.formName + "'"));
        // The Mapping file ends with the form's photos; the document is no picture and is left out.
        JSONArray mapping = new JSONArray(new String(Files.readAllBytes(new File(f.getExternalFilesDir(""), "Mapping/" + f.formName).toPath())));
        // The Mapping file is a JSON array whose last element lists the photos; only the two
        // images appear in it.
        JSONArray photos = mapping.getJSONArray(mapping.length() - 1);
        assertEquals("132 133", photos.getJSONObject(0).getString("question_id") + " " + photos.getJSONObject(1).getString("question_id"));
        dynamic_form again = open(shadowOf(f).getNextStartedActivity());
        assertEquals("2", again.getIntent().getStringExtra("section_id"));
        // 99999 is the id under which the section heading is shown, with the repeat count in
        // parentheses.
        assertEquals("Photos and documents(2)", label(again, 99999));
    }

    @Test
    public void aPhotoThatCannotBeCopiedStaysStored() throws Exception {
        map = FirstRun.signIn();
        dynamic_form f = section(2, 2);
        // No room for the photos folder: a file has its name.
        File photos = new File(Environment.getExternalStorageDirectory(), "FES/Photos");
        photos.getParentFile().mkdirs();
        Files.write(photos.toPath(), new byte[0]);
        click(f, 132);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        AppHost.takePicture(f);

        // Even without the copy, the stored URI must still point to a non-empty photo.
        String uri = answer(f, "SELECT uri FROM photo_description WHERE question_id='132'");
        assertTrue(uri, new File(Uri.parse(uri).getPath()).length() > 0);
    }

    @Test
    public void theLastSectionGoesBackToTheMap() throws Exception {
        map = FirstRun.signIn();
        // Section 3 with one section left is the last page, filled once per reading.
        dynamic_form f = section(3, 1);
        // The first save may open the section again for a second reading; if no activity starts,
        // the same page stays in use.
        for (String reading : new String[]{"1", "2"}) {
            assertEquals("Pond measurements(" + reading + ")", label(f, 99999));
            type(f, 142, "30");
            type(f, 143, "20");
            type(f, 144, "3");
            f.nextButton.performClick();
            Intent next = shadowOf(f).getNextStartedActivity();
            if (next != null) {
                f = open(next);
            }
        }
        // After the last reading, the saved dialog shows the form name, and its button must start
        // MainMapActivity.
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals(f.formName, ((TextView) saved.findViewById(R.id.text_dialog)).getText().toString());
        saved.findViewById(R.id.btn_dialog).performClick();

        assertEquals(MainMapActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // Both readings are saved as rows of form_ans12, each with program_id 999.
        assertEquals("999,999", answer(f, "SELECT group_concat(program_id) FROM form_ans12"));
    }

    @Test
    public void aMandatoryFieldLeftEmptyRefusesTheSave() throws Exception {
        map = FirstRun.signIn();
        dynamic_form f = section(1, 3);
        answerSiteDetails(f);
        // Question 103 is emptied after everything else is answered, so it is the only missing
        // mandatory field.
        type(f, 103, "");

        f.nextButton.performClick();

        assertEquals("All * marked fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("Value Required", child(f, 103, EditText.class).getError().toString());
        assertNull(shadowOf(f).getNextStartedActivity());
        // Refusing the save leaves form_ans12 empty and starts no activity.
        assertEquals("0", answer(f, "SELECT count(*) FROM form_ans12"));
    }

    @Test
    public void aHiddenQuestionIsShownByItsRule() throws Exception {
        map = FirstRun.signIn();
        dynamic_form f = section(1, 3);
        // These questions start GONE; each is shown by a rule on one of the answers given below.
        int[] hidden = {105, 112, 113, 114, 116, 120, 121, 123, 124};
        for (int id : hidden) {
            assertEquals(id + " hidden", View.GONE, f.questionContainer.findViewById(id).getVisibility());
        }

        type(f, 104, "12");
        radio(f, 110, "Spring");
        radio(f, 113, "No");
        spin(f, 115, "Plastic sheet");
        multi(f, 119, "Ginger", "Vegetables");
        radio(f, 122, "Yes");

        for (int id : hidden) {
            assertEquals(id + " shown", View.VISIBLE, f.questionContainer.findViewById(id).getVisibility());
        }
        // None of these answers meets 117's rule, so it stays hidden.
        assertEquals(View.GONE, f.questionContainer.findViewById(117).getVisibility());
        // A multi-select answer is kept in the answers map as its options joined with commas.
        assertEquals("Ginger,Vegetables", f.answers.get("119"));
    }

    @Test
    public void aFormulaGivesItsResult() throws Exception {
        map = FirstRun.signIn();
        dynamic_form first = section(1, 3);
        answerSiteDetails(first);
        first.nextButton.performClick();
        // Section 1 is saved first because section 3's formulas read answer 104 from it.
        dynamic_form f = section(3, 1);
        // The second TextView under a formula question holds the result; the numeric results are
        // printed as doubles.
        assertEquals("1800.0 cubic metres", child(f, 150, TextView.class, 1).getText().toString());
        // 104 is the saved answer of the first page (12 households); the size is text.
        assertEquals("150.0 ", child(f, 151, TextView.class, 1).getText().toString());
        assertEquals("large ", child(f, 152, TextView.class, 1).getText().toString());
    }

    @Test
    public void theGraphShowsItsPoints() throws Exception {
        map = FirstRun.signIn();
        dynamic_form f = section(3, 1);

        // The graph is shown with its title in indexTxt1.
        assertEquals(View.VISIBLE, f.graph.getVisibility());
        assertEquals("Storage by depth", f.indexTxt1.getText().toString());
        Series<?> series = f.graph.getSeries().get(0);
        // The first series spans x from 1.5 to 3.0 and y from 900.0 to 1800.0.
        assertEquals("1.5 3.0 900.0 1800.0", series.getLowestValueX() + " " + series.getHighestValueX() + " "
                + series.getLowestValueY() + " " + series.getHighestValueY());
        // Questions 145 to 148 stay GONE on this page.
        for (int id = 145; id <= 148; id++) {
            assertEquals(View.GONE, f.questionContainer.findViewById(id).getVisibility());
        }
    }

    /** Questions as the map's data-collection button opens it, with the map's screenshot and position. */
    private Questions questions() throws Exception {
        // Signs in, then writes a JPEG standing for the map screenshot under Pictures.
        map = FirstRun.signIn();
        File shot = jpeg(new File(map.getExternalFilesDir(""), "Pictures/screenshot.jpg"));
        // The extras are the screenshot URI, the position and farmer_data as the string "null".
        return (Questions) AppHost.start(new Intent(map, Questions.class).putExtra("imagePath", Uri.fromFile(shot).toString())
                .putExtra("lat", 25.57).putExtra("lng", 91.88).putExtra("farmer_data", "null"));
    }

    private static void place(Questions q) {
        // The data type, button22 and month are set first, and then the village chain.
        pick(q, R.id.select_form_data_type, "Actual");
        q.findViewById(R.id.button22).performClick();
        pick(q, R.id.select_month, "July");
        village(q);
    }

    private static void village(Questions q) {
        // Picked from state down to village, each after the previous pick has run on the looper,
        // since select asserts that its item was found.
        pick(q, R.id.select_state, "Meghalaya");
        pick(q, R.id.select_district, "East Khasi Hills");
        pick(q, R.id.select_block, "Mylliem");
        pick(q, R.id.select_panchayat, "Laitkor");
        pick(q, R.id.select_village, "Laitkor Peak");
    }

    /** Paddy is Kyrmen's main kharif crop already, so this one is not the main crop. */
    private static void structureAndCrop(Questions q) {
        pick(q, R.id.simpleSpinner_struct, "Farm Pond");
        pick(q, R.id.spCrop, "Paddy");
        // btn_no answers that Paddy is not the main crop, and the owned and leased areas are then
        // typed in.
        q.findViewById(R.id.btn_no).performClick();
        ((EditText) q.findViewById(R.id.edt_crop_own)).setText("1.0");
        ((EditText) q.findViewById(R.id.edt_crop_leased)).setText("0.2");
    }

    private static void pick(Activity a, int spinner, String text) {
        select(a.findViewById(spinner), text);
    }

    private static void select(Spinner s, String text) {
        // The scan starts at 1, so position 0 is never chosen. If the text occurs more than once,
        // the last match wins.
        for (int i = 1; i < s.getCount(); i++) {
            if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
            }
        }
        // Idling lets the selection listeners run; the assertion fails when the text was not in
        // the list.
        AppHost.idle();
        assertEquals(text, String.valueOf(s.getSelectedItem()));
    }

    /** The "Scan QR code" button under the farmer list. */
    private static void scanQr(Questions q) {
        // The scan button is the view right after the farmer spinner in the same parent.
        ViewGroup list = (ViewGroup) q.findViewById(R.id.select_program).getParent();
        list.getChildAt(list.indexOfChild(q.findViewById(R.id.select_program)) + 1).performClick();
    }

    /** Every question of the site details page answered once, each hidden one after its rule shows it. */
    private static void answerSiteDetails(dynamic_form f) {
        // The order matters: a hidden question is only filled after the answer its rule depends on
        // has shown it, such as 105 after 104 and 112 after 110.
        type(f, 103, "Umiam pond");
        type(f, 104, "12");
        type(f, 105, "5");
        type(f, 106, "2.5");
        type(f, 107, "40");
        type(f, 108, "9863000000");
        date(f, 109, 2021, 2, 15);
        radio(f, 110, "Spring");
        type(f, 112, "Umsaw");
        radio(f, 113, "No");
        type(f, 114, "3");
        spin(f, 115, "Plastic sheet");
        type(f, 116, "250");
        // The first and third checkboxes of question 118 are ticked.
        child(f, 118, CheckBox.class).performClick();
        child(f, 118, CheckBox.class, 2).performClick();
        multi(f, 119, "Ginger", "Vegetables");
        type(f, 120, "Beans");
        type(f, 121, "0.3");
        radio(f, 122, "Yes");
        spin(f, 123, "Bamboo");
        date(f, 124, 2021, 3, 1);
        type(f, 125, "4.5");
    }

    /** A section as the page before it opens it, for the Farm Pond survey of Kyrmen Lyngdoh. */
    private dynamic_form section(int id, int sectionsLeft) throws Exception {
        // Builds the same extras Questions sends: sectionsLeft goes in "sections" and id in
        // "section_id", with no repeat and question id 0.
        return open(new Intent(map, dynamic_form.class).putExtra("window_type", "normal").putExtra("structure", "Farm Pond")
                .putExtra("structure_id", "1").putExtra("formname", FORM).putExtra("form", FORM).putExtra("is_sample", "yes")
                .putExtra("sections", String.valueOf(sectionsLeft)).putExtra("section_id", String.valueOf(id))
                .putExtra("no_repeat", "0").putExtra("question_id", "0"));
    }

    /** Starts the page and lets its questions load (they come half a second after it opens). */
    private static dynamic_form open(Intent intent) throws Exception {
        dynamic_form f = (dynamic_form) AppHost.start(intent);
        // Questions are added half a second after the page opens, so the main looper is advanced
        // 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return f;
    }

    private static String answer(Activity a, String sql) {
        // photo_description is kept in the dynamic question database; every other table is read
        // from Agri_MIS.
        String db = sql.contains("photo_description") ? "dynamic_question_DET_MEGHALAYA" : "Agri_MIS";
        Cursor c = a.openOrCreateDatabase(db, 0, null).rawQuery(sql, null);
        // Only the first column of the first row is returned; a query with no rows fails on
        // getString.
        c.moveToFirst();
        return c.getString(0);
    }

    private static String label(dynamic_form f, int id) {
        // The label is the first TextView found under the question.
        return child(f, id, TextView.class).getText().toString();
    }

    private static <T extends View> T child(dynamic_form f, int id, Class<T> type) {
        return child(f, id, type, 0);
    }

    /** The question's views, breadth first; skip: how many of that kind come before the one wanted. */
    private static <T extends View> T child(dynamic_form f, int id, Class<T> type, int skip) {
        // Breadth first from the question's view. EditText is a TextView too, so for a date
        // question skip 1 with TextView finds the field after the label.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(f.questionContainer.findViewById(id));
        while (!views.isEmpty()) {
            View v = views.poll();
            // Because of short-circuit evaluation, skip only counts down on views of the wanted
            // type.
            if (type.isInstance(v) && skip-- == 0) {
                return type.cast(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("question " + id + " has no " + type.getSimpleName());
    }

    private static void click(dynamic_form f, int id) {
        // The first Button under the question is clicked.
        child(f, id, Button.class).performClick();
    }

    private static void type(dynamic_form f, int id, String text) {
        child(f, id, EditText.class).setText(text);
    }

    private static void radio(dynamic_form f, int id, String text) {
        // Every RadioButton whose text matches is clicked.
        RadioGroup group = child(f, id, RadioGroup.class);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
    }

    private static void spin(dynamic_form f, int id, String text) {
        select(child(f, id, Spinner.class), text);
    }

    private static void multi(dynamic_form f, int id, String... options) {
        // Clicking the RelativeLayout opens the option list as an AlertDialog.
        child(f, id, RelativeLayout.class).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is checked or unchecked, so options that are not named end up unchecked.
            list.setItemChecked(i, Arrays.asList(options).contains(list.getItemAtPosition(i)));
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // labelled OK
        AppHost.idle();
    }

    private static void date(dynamic_form f, int id, int year, int month, int day) {
        // The second TextView of a date question is its date field.
        date(child(f, id, TextView.class, 1), year, month, day);
    }

    /** Opens the date picker with its field and sets the date. */
    private static void date(View field, int year, int month, int day) {
        field.performClick();
        AppHost.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the open picker, then confirmed with its positive button; month is
        // zero based.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 48 by 80 JPEG in one colour is enough to act as a photo or screenshot; mkdirs creates
        // any missing folders first.
        Bitmap picture = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(120, 160, 110));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }
}
