/*
 * Renders one section of a data-entry form from dynamic_ui rows in village_data.db, saves the
 * answers as a JSON row in form_ans12, and moves on by starting a fresh instance of itself with
 * the next section's extras. onCreate reads the extras, and 500 ms later loadForms fills the form
 * chooser and calls loadQuestions, which hands each row to addQuestion. The listeners built there
 * write into the shared answers map and the validity flags, which the next button checks before
 * collectAnswers and the insert. The photo and PDF pickers store their target in fields that
 * onActivityResult reads to add photo_description rows.
 */
package fes.org.in.det_Meghalaya.form;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import app.offline.OfflineDataReader;
import app.registration.FesDataHelper;
import app.registration.FieldValidator;
import app.registration.HintSpinnerAdapter;
import app.registration.RegistrationActivity2;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class dynamic_form extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * Cursor over the dynamic_ui rows of the current section. loadQuestions opens it and reads it
     * once, in position order.
     */
    public Cursor questionCursor;
    /**
     * Reassigned several times. onCreate points it at the answers database to create form_ans12,
     * and loadQuestions points it at village_data.db to read the question rows.
     */
    public SQLiteDatabase formDb;
    /**
     * Scratch reference to a question wrapper. addQuestion sets it to the row it is building, and
     * collectAnswers and checkMandatoryFields overwrite it while walking questionContainer, so it
     * never stands for one fixed question.
     */
    public LinearLayout questionLayout, questionContainer;
    public ArrayList sectionQuestions = new ArrayList();
    public ArrayList questionLabels = new ArrayList();
    public ArrayList dependencyQuestions = new ArrayList();
    /**
     * Holds one flag per child of questionContainer, in the same order. loadQuestions adds "0" for
     * the section header and then each row's mandatory value, and checkMandatoryFields reads entry
     * i for child i. The two stay matched only while every addQuestion call adds exactly one child
     * to the container.
     */
    public ArrayList mandatoryFlags = new ArrayList();
    /**
     * Ids of the mandatory date questions. Each one gets the answer "Select date" when it is
     * built, and checkDateFieldsFilled reads that value as "no date picked yet".
     */
    public ArrayList dateQuestionIds = new ArrayList();
    /**
     * Ids of the mandatory single-photo questions. checkImagesValid looks for a photo_description
     * row with formid '9999' for each one.
     */
    public ArrayList imageQuestionIds = new ArrayList();
    /**
     * Ids of the mandatory multi-image and document questions. checkMultiImagesValid looks for a
     * row with formid '999' for each one.
     */
    public ArrayList multiImageQuestionIds = new ArrayList();
    public ProgressBar progressBar;
    /**
     * Answers keyed by question id as a string. Listeners and collectAnswers replace each
     * apostrophe with an underscore before storing a value. On save the whole map becomes the
     * values_form JSON, and buildDisplayText and resolveAnswerValue read it for "<id>" tokens.
     */
    public HashMap<String, String> answers = new HashMap<>();
    /**
     * Set to this activity in the constructor, so inner listeners can pass it as the Toast
     * context.
     */
    public final Context context;
    /**
     * Name of the chosen form, taken from the "structure" extra and shown as the action bar title.
     * When it is not empty, loadForms selects it in landTypeSpinner and locks the spinner.
     */
    public String structure;
    /**
     * Form chooser behind a HintSpinnerAdapter. The code treats its positions as one ahead of
     * formNames: it selects list index + 1 and reads the lists at position - 1.
     */
    public Spinner landTypeSpinner;
    public Button nextButton;
    public String pdfPath;
    public String area;
    public SQLiteDatabase writableDb;
    public int userId;
    public SubMenu languageMenu;
    public ArrayList languageCodes = new ArrayList();
    public ArrayList languageNames = new ArrayList();
    /**
     * Validity flags that the field watchers set and onCreate resets to true. The next button
     * saves only when all of them are true. Each flag is shared by every field of its kind, so it
     * holds the result from whichever such field changed last.
     */
    public boolean textFieldsValid, ready, numberValid, spinnerValid, basicValid, dateSelected;
    public String photoPath;
    public boolean imagesValid;
    public boolean multiImagesValid;
    public boolean decimalValid;
    /**
     * captureType is the question type of the picker currently open. With "image",
     * onActivityResult shows the bitmap and stores formid '9999'; any other value stores '999'.
     */
    public String language, captureType;
    /**
     * captureUri is the file the camera writes to. copiedUri is set by copyToPhotosFolder to the
     * location of the copy. pickedUri is the gallery file, resolved from its MediaStore path.
     */
    public Uri captureUri, galleryUri, copiedUri, pickedUri;
    /**
     * Question id of the photo or document picker currently open. onActivityResult writes it into
     * the new photo_description row.
     */
    public String activeQuestionId;
    public Spinner surveyTypeSpinner;
    public ImageView photoView;
    public Button photoButton;
    public SharedPreferences registrationPrefs;
    public String deviceId;
    public String dateTime;
    public String structureId;
    public ArrayList formNames = new ArrayList();
    public ArrayList formIds = new ArrayList();
    public ArrayList surveyNames = new ArrayList();
    /**
     * outputFormName comes from the "formname" extra and is passed on by output and graph rows.
     * formType, surveyName and selectedFormName are read from the lists behind the form picked in
     * the spinner.
     */
    public String windowType, outputFormName, formType, surveyName, selectedFormName, formName;
    /**
     * Section-flow state read from the extras of a "normal" window. sectionsLeft counts this
     * section and the ones after it, so 1 means this is the last section. sectionId selects the
     * dynamic_ui rows. noRepeat and questionId are passed to the next instance unchanged. In input
     * and output windows all four stay 0.
     */
    public int sectionsLeft, sectionId, noRepeat, questionId;
    public String photoQuery;
    public String dataType;
    public String dataTypeId, isSample;
    public GraphView graph;
    public GraphView graph2;
    /**
     * The first graph row draws into graph. Once graphDrawn is true, later graph rows draw into
     * graph2.
     */
    public boolean graphDrawn = false;
    public TextView indexTxt1;
    public TextView indexTxt2;
    public String category;
    /**
     * Parallel lists filled in onCreate: label i pairs with value i, so Testing maps to "1",
     * Training to "0" and Actual to "2".
     */
    public ArrayList surveyTypeLabels = new ArrayList();
    public ArrayList surveyTypeValues = new ArrayList();

    public dynamic_form() {
        context = this;
    }


    /**
     * Returns a path for a new JPEG named IMG_<yyyyMMdd_HHmmss>.jpg in a subfolder of the public
     * Pictures directory. The file itself is not created; only the folder is made, if needed.
     * Returns null when the folder can't be made or when type is anything other than 1. Two calls
     * in the same second give the same path, so the later capture is written over the earlier
     * file.
     */
    public static File createImageFile(int type) {
        //create directory
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "FES");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("FES", "Oops! Failed create "
                    + "FES" + " directory");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File imageFile = null;
        // Type 1 is the only type that produces a file; any other value falls through and returns
        // null.
        if (type == 1) {
            imageFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        return imageFile;
    }

    /**
     * Returns false at the first false entry and true otherwise. An empty array therefore gives
     * true, so a list with no mandatory ids passes: {true, false} gives false, and {} gives true.
     */
    public static boolean allTrue(boolean[] arr) {
        for (boolean b : arr) if (!b) return false;
        return true;
    }

    public final void launchCameraForView(ImageView im_photo, String type, Button photoButton) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // createOutputUri passes createImageFile's result to Uri.fromFile. If the folder can't be
        // made, the failure shows up here as an exception, not as a null URI.
        captureUri = createOutputUri(1);
        System.out.println("file uri" + captureUri);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                captureUri);
        captureType = type;
        photoView = im_photo;
        this.photoButton = photoButton;
        // Lets the camera app read the URI it is given; the picture is written to the path the URI
        // names.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 100);
    }

    /**
     * Creates photo_description in the photo database if it is missing. Each row holds a picture
     * or document URI, the question id, a time string and syn_flag "0". Its formid starts as
     * '9999' or '999' and becomes the form name on save. onCreate and onActivityResult both call
     * this before using the table.
     */
    public void createPhotoTable() {
        dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null)
                .execSQL("CREATE TABLE IF NOT EXISTS photo_description(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uri VARCHAR,description VARCHAR,time VARCHAR,syn_flag VARCHAR,formid VARCHAR,question_id VARCHAR);");
    }

    /**
     * Deletes every photo_description row for the question id, whatever its formid, and returns
     * true when at least one row was removed. onActivityResult calls it before storing a
     * replacement single photo.
     */
    public boolean deletePhotosForQuestion(String questionId) {
        SQLiteDatabase db = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
        return db.delete("photo_description",
                "question_id" + "=?",
                new String[]{questionId}) > 0;
    }

    /**
     * Writes data to Mapping/<filename> under the app's external files directory, creating the
     * folder first. FileWriter without an append flag replaces any earlier file, so each saved
     * section rewrites the file for its form. IO errors are printed and not passed back to the
     * caller.
     */
    public void writeMappingFile(Context context, String filename, String data) {

        try {
            //create mapping folder
            File f = new File(getApplicationContext().getExternalFilesDir(""), "Mapping");
            if (!f.exists())
                f.mkdirs();
            // The file name is the form name as given, so every section of one form writes to the
            // same file.
            File gpxfile = new File(f, filename);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved answer to question sectionIds as a count string. It loads the form_ans12
     * rows for this form and for the section that FesDataHelper.getDynamicSectionId maps that
     * question to, then looks in each row's values_form for a key equal to sectionIds. For
     * values_form {"57":"3"} and sectionIds "57" it returns "3". If nothing matches or the value
     * isn't an integer, it returns "0". When several rows match, the last parsed value wins.
     */
    public final String getSavedAnswer(String sectionIds) {
        System.out.println("getanswer");
        int count = 0;
        JSONArray sheets = new JSONArray();
        try {
            OfflineDataReader offlineReader = new OfflineDataReader();
            String queryform = "SELECT * FROM form_ans12 WHERE formname=" + "'" + formName + "'" + " AND section_id=" + "'" + FesDataHelper.getDynamicSectionId(getApplicationContext(), sectionIds) + "'";
            System.out.println("query" + queryform);
            sheets = offlineReader.querySheets(getApplicationContext(), queryform, formName, structure);
            System.out.println("jphoto" + sheets);

            for (int i = 0; i < sheets.length(); i++) {
                JSONObject jsonObject = sheets.getJSONObject(i);
                System.out.println("object 0 is " + jsonObject.toString());
                // toIterable wraps the live key iterator, so each for-each loop below walks its
                // keys exactly once.
                Iterable<String> keys = toIterable(jsonObject.keys());
                for (String key : keys) {
                    // Only the values_form column holds the answers JSON; the other columns of the
                    // sheet are skipped.
                    if (key.equals("values_form")) {
                        String content = String.valueOf(jsonObject.get(key));
                        JSONObject jObjValue = new JSONObject(content);
                        Iterable<String> valuekeys = toIterable(jObjValue.keys());
                        for (String valueskey : valuekeys) {
                            if (valueskey.equals(sectionIds)) {
                                String valuess = String.valueOf(jObjValue.get(valueskey));
                                System.out.println(valueskey + "+=" + valuess);
                                try {
                                    // A value that isn't an integer is printed and skipped, so
                                    // count keeps the last good value, or 0.
                                    count = Integer.parseInt(valuess);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(count);
    }

    /**
     * Reads the current value of each visible question straight from its views and writes it into
     * answers under the view's id, which addQuestion sets to the question id. Hidden wrappers add
     * nothing, so an answer a listener stored before its question was hidden stays in the map. The
     * next button calls this only after validation, just before it builds the saved row.
     */
    public void collectAnswers() {
        textFieldsValid = true;

        //Iterate through the views in the container and check
        //their types and get their ids and put them in a hashmap with their id
        for (int i = 0; i < questionContainer.getChildCount(); i++) {
            int q_currentNumber = questionContainer.getChildCount();
            // Every child of questionContainer is a LinearLayout wrapper made by addQuestion,
            // which this cast depends on. The inner loop then visits the wrapper's title, input
            // and button views.
            questionLayout = (LinearLayout) questionContainer.getChildAt(i);
            int li_currentNumber = questionLayout.getChildCount();

            for (int j = 0; j < questionLayout.getChildCount(); j++) {
                View view = questionLayout.getChildAt(j);

                // Visibility is tested on the wrapper, because that is the unit the dependency
                // rules show and hide, not on the single view.
                if (questionContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                    if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        int id = editText.getId();
                        String string = editText.getText().toString();
                        // The replacement "\\_" is the regex replacement for a plain underscore,
                        // so farmer's is stored as farmer_s.
                        String ans_string = string.replaceAll("'", "\\_");
                        answers.put(String.valueOf(editText.getId()), ans_string);

                    } else if (view instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) view;
                        // get selected radio button from radioGroup
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // find the radiobutton by returned id
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                        // With nothing checked, getCheckedRadioButtonId returns -1 and the lookup
                        // gives null. The exception that follows is caught, and any answer stored
                        // earlier by the radio listener stays in place.
                        try {
                            String string = radioButton.getText().toString();
                            String ans_string = string.replaceAll("'", "\\_");
                            answers.put(String.valueOf(radioGroup.getId()), ans_string);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (view instanceof Spinner) {
                        Spinner spinner = (Spinner) view;
                        int id = spinner.getId();
                        // A null selection, such as the hint row, throws inside the try and leaves
                        // the stored answer unchanged.
                        try {
                            String string = spinner.getSelectedItem().toString();
                            String ans_string = string.replaceAll("'", "\\_");
                            answers.put(String.valueOf(spinner.getId()), ans_string);
                        } catch (Exception e) {
                        }
                    } else if (view instanceof CheckBox) {
                        // the ticked options go under the question's id, joined with "," as the multi-select stores its picks
                        String qid = String.valueOf(questionLayout.getId());
                        // Child 0 of a checkbox wrapper is the title, so j == 1 is the first box
                        // and starts the list over; each later box appends to what the previous
                        // box stored. For options A, B and C with A and C ticked, the stored value
                        // goes "A", then "A", then "A,C".
                        String picks = j == 1 ? "" : answers.get(qid);
                        if (((CheckBox) view).isChecked())
                            picks = (picks.isEmpty() ? "" : picks + ",") + ((CheckBox) view).getText().toString().replaceAll("'", "\\_");
                        answers.put(qid, picks);
                    }
                } else {
                    if (view instanceof Button) {
                        Button button = (Button) view;
                        int id = button.getId();
                        try {
                            String string = button.getText().toString();
                            String ans_string = string.replaceAll("'", "\\_");

                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets imagesValid to true only when every id in imageQuestionIds has a photo row with formid
     * '9999'. With no mandatory image questions it is true. Visibility is not checked, so a hidden
     * mandatory image question still needs a photo.
     */
    public final void checkImagesValid() {
        if (imageQuestionIds.size() > 0) {
            ArrayList imageArray = new ArrayList();
            for (int i = 0; i < imageQuestionIds.size(); i++) {
                boolean issampleImagePresent = hasPhotoAttached(String.valueOf(imageQuestionIds.get(i)), "image");
                imageArray.add(issampleImagePresent);
            }
            System.out.println(imageQuestionIds.toString());
            boolean[] bool = new boolean[imageArray.size()];

            for (int i = 0; i < imageArray.size(); i++)
                bool[i] = (boolean) imageArray.get(i);
            imagesValid = allTrue(bool);
        } else {
            imagesValid = true;
        }
    }

    /**
     * Reports whether photo_description has at least one row for the question under a placeholder
     * formid: '9999' when type is "image", and '999' for any other type. Saving replaces those
     * placeholders with the form name, so only pictures added and not yet saved in this section
     * count.
     */
    public final boolean hasPhotoAttached(String question_id, String type) {
        SQLiteDatabase database = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
        boolean flag = false;
        if (type.equals("image")) {
            Cursor cursorImage = database.rawQuery("SELECT * FROM photo_description WHERE " +
                    " formid='9999' AND question_id=?", new String[]{question_id});

            int cursorImageSize = cursorImage.getCount();
            System.out.println("image id" + question_id);
            System.out.println("cursorof image==" + cursorImageSize);
            if (cursorImage != null) {
                if (cursorImage.getCount() > 0) {
                    if (cursorImage.moveToFirst()) {
                        flag = true;
                    }
                }
            }
            cursorImage.close();
        } else {
            // The multi branch only needs a row count above zero; the moveToFirst before it
            // doesn't change the result.
            Cursor cursorImage = database.rawQuery("SELECT * FROM photo_description WHERE " +
                    " formid='999' AND question_id=?", new String[]{question_id});
            int cursorImageSize = cursorImage.getCount();
            cursorImage.moveToFirst();
            System.out.println("image id" + question_id);
            System.out.println("cursorof multiimage==" + cursorImageSize);
            if (cursorImage != null) {
                if (cursorImage.getCount() > 0) {
                    flag = true;
                }
            }
            cursorImage.close();
        }
        return flag;
    }

    public Uri createOutputUri(int TypeofMedia) {
        return Uri.fromFile(createImageFile(TypeofMedia));
    }

    /**
     * Returns the named column of the first form_ans12 row whose formname matches. It returns ""
     * when no row matches or the read throws. buildDisplayText uses it to fetch values_form for
     * numeric tokens. The query has no ORDER BY, so when one form has several saved sections,
     * which row comes first is up to SQLite.
     */
    public final String queryFormAnswer(String formname, String question) {
        String value = "";
        try {
            SQLiteDatabase db = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
            String query = "SELECT * FROM form_ans12 WHERE formname=?;";
            Cursor cursor = db.rawQuery(query, new String[]{formname});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex(question));
                }
            }
            cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Fills formNames, formIds and surveyNames from the forms table, row by row in step, and shows
     * the names in landTypeSpinner behind a hint row. It runs on the main thread from onCreate's
     * delayed Runnable, and hides progressBar when it finishes.
     */
    public final void loadForms() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);
        String q = "SELECT * FROM forms";
        Cursor cursor = db.rawQuery(q, null);
        try {
            formNames.clear();
            formIds.clear();
            // If reading a row throws, the exception is swallowed, so the lists keep whatever rows
            // were read before it.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    formNames.add(cursor.getString(cursor.getColumnIndex("name")));
                    formIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    surveyNames.add(cursor.getString(cursor.getColumnIndex("survey_name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getApplicationContext(), R.layout.dropdown, formNames);
        adapter3.setDropDownViewResource(R.layout.dropdown);
        // HintSpinnerAdapter puts a nothing_selected entry ahead of adapter3's items, which is why
        // selections below are offset by one.
        HintSpinnerAdapter hintSpinnerAdapter2 = new HintSpinnerAdapter(adapter3, R.layout.nothing_selected, this);
        landTypeSpinner.setAdapter(hintSpinnerAdapter2);
        landTypeSpinner.setBackgroundResource(R.drawable.border_for_spinner);
        // A form passed in the extras is preselected and locked, and its questions are built at
        // once. structure must not be null, because equals is called on it.
        if (!structure.equals("")) {
            int spinnerItemPosition = adapter3.getPosition(structure);
            // The +1 skips the hint entry at position 0: the third form has getPosition 2 and
            // becomes selection 3. A name not in the list gives getPosition -1, which selects
            // position 0, the hint row.
            landTypeSpinner.setSelection(spinnerItemPosition + 1);
            loadQuestions();
            landTypeSpinner.setEnabled(false);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs the same check as checkImagesValid, but for multiImageQuestionIds (mandatory
     * multi-image and document questions) against formid '999' rows. One stored picture, or one
     * picked document, per question is enough.
     */
    public final void checkMultiImagesValid() {
        System.out.println("multiarray size" + multiImageQuestionIds.size());
        if (multiImageQuestionIds.size() > 0) {
            ArrayList imageArray = new ArrayList();
            for (int i = 0; i < multiImageQuestionIds.size(); i++) {
                boolean issampleImagePresent = hasPhotoAttached(String.valueOf(multiImageQuestionIds.get(i)), "multi");
                imageArray.add(issampleImagePresent);
            }
            boolean[] bool = new boolean[imageArray.size()];

            for (int i = 0; i < imageArray.size(); i++)
                bool[i] = (boolean) imageArray.get(i);
            multiImagesValid = allTrue(bool);
        } else {
            multiImagesValid = true;
        }
    }


    // Builds a formula from "delimit"-separated tokens: <id> current answer, [x] suffix,
    // {x} literal, digits a saved answer, "sor"/"tech" tokens a stored text; then evaluates it.
    public final String buildDisplayText(String condition, String formName) {
        // Tokens are separated by the bare word delimit. For "<12>delimit*delimit{100}delimit[%]"
        // with answer 12 = "0.25", the text built is "0.25*100"; it is evaluated, and " %" is
        // appended to the result. A bare number token such as 100 is treated as a saved question
        // id, so a numeric constant needs braces.
        List<String> fileList = Arrays.asList(condition.split("delimit"));
        ArrayList schemeName = new ArrayList();
        StringBuilder sb = new StringBuilder();
        schemeName.addAll(fileList);
        String delimit = " ";

        for (int i = 0; i < schemeName.size(); i++) {
            loop_label:

            {
                String text = (String) schemeName.get(i);
                // The sor/tech test is a substring test and runs before all the others, so any
                // token containing either word, even inside braces, is replaced by
                // FesDataHelper.getSorTechPref.
                if (text.contains("sor") || text.contains("tech")) {
                    text = FesDataHelper.getSorTechPref(getApplicationContext(), text);
                    sb.append(text);
                } else {
                    if (text.startsWith("<") && text.endsWith(">")) {
                        text = text.replace("<", "");
                        text = text.replace(">", "");
                        // If the question has no answer yet, append adds the text "null", and that
                        // text reaches the evaluator.
                        String valuess = answers.get(text);
                        sb.append(valuess);
                    } else if (text.startsWith("[") && text.endsWith("]")) {
                        // A [x] token adds no text. It sets the suffix returned after the result
                        // to a space followed by x, and a later [y] token replaces it.
                        delimit = text.replace("[", "");
                        delimit = delimit.replace("]", "");
                        delimit = " " + delimit;
                    } else if (text.startsWith("{") && text.endsWith("}")) {
                        text = text.replace("{", "");
                        text = text.replace("}", "");
                        sb.append(text);
                    } else if (text.matches("^[0-9]{1,4}$")) {
                        //query db to retrieve form answers
                        String content = queryFormAnswer(formName, "values_form");
                        // One to four digits name a question whose value is read from the
                        // values_form JSON of this form's first saved row. If that JSON can't be
                        // parsed, the labeled block is left and the token adds nothing; a missing
                        // key also adds nothing.
                        JSONObject jObjValues = null;
                        try {
                            jObjValues = new JSONObject(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break loop_label;

                        }
                        try {
                            String value = jObjValues.getString(text);
                            sb.append(value);
                            System.out.println("value is" + value);
                        } catch (Exception e) {
                        }
                    } else {
                        sb.append(text);
                    }
                }
            }
            // The formula is evaluated once, after the last token. A condition that splits into no
            // tokens, such as one made only of separators, never enters the loop and returns an
            // empty string. A formula the evaluator rejects throws out of this method.
            if (i >= (schemeName.size() - 1)) {
                System.out.println("sb is" + sb.toString());
                String convertedText = evaluateFormula(sb.toString());
                return convertedText + delimit;
            }
        }
        return "";
    }

    /**
     * For a "<id>" token, returns that question's current answer, which is null if none is stored,
     * and hides the question's wrapper in questionContainer. As a result, questions that feed a
     * graph disappear from the form. Any other text returns "". The wrapper must already be in the
     * container, so the question has to be positioned before the graph row.
     */
    public final String resolveAnswerValue(String text, String formName) {
        //check which questions have been answered
        String valuess = "";
        if (text.startsWith("<") && text.endsWith(">")) {
            text = text.replace("<", "");
            text = text.replace(">", "");
            valuess = answers.get(text);
            // The first findViewById walks the container's children and returns the first wrapper
            // whose id matches. A view's findViewById checks the view itself first, so the second
            // call returns that same wrapper. Every show and hide rule in this class uses this
            // chained lookup, and an id not in the container gives null and then an exception.
            questionContainer.findViewById(Integer.parseInt(text)).findViewById(Integer.parseInt(text))
                    .setVisibility(View.GONE);
        }
        return valuess;
    }


    /**
     * Adapts an Iterator for a for-each loop. The Iterable hands out the same iterator every time,
     * so it can be walked only once.
     */
    public final <T> Iterable<T> toIterable(final Iterator<T> iterator) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /**
     * Copies the file at sourceFileUri's path into a Photos folder under the external storage
     * root. The copy is named filepath with spaces turned into underscores, and any file of that
     * name is overwritten. Returns false on any IOException, such as an unreadable source,
     * including a content URI whose path is not a real file. On success, copiedUri points at the
     * copy.
     */
    public boolean copyToPhotosFolder(Uri sourceFileUri, String filepath) {
        String sourceFilename = sourceFileUri.getPath();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File photosFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "FES/Photos/");
        if (!photosFolder.exists()) {
            photosFolder.mkdirs();
        }
        // Spaces become underscores, so "IMG 1.jpg" is stored as IMG_1.jpg.
        filepath = filepath.replace(" ", "_");
        String destinationFilename = Environment.getExternalStorageDirectory().getPath()
                + File.separatorChar + "FES/Photos/" + filepath;
        try {
            bis = new BufferedInputStream(new FileInputStream(sourceFilename));
            // The false flag opens the destination for overwrite, not append.
            bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));
            byte[] buf = new byte[1024];
            // The first read happens before the loop, so the body checks len > 0 before writing.
            // An empty source still runs the body once, which sets copiedUri.
            int len = bis.read(buf);
            do {
                if (len > 0) bos.write(buf, 0, len);
                copiedUri = Uri.fromFile(new File(destinationFilename));
            } while ((len = bis.read(buf)) != -1);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }
        return true;
    }

    /**
     * With "save", shows the final dialog; its button marks this form's rows as finished, logs the
     * save, records survey_counter, opens the map screen and finishes. With any other status, it
     * starts the next section's instance, or goes to the save dialog when this is the last
     * section.
     */
    public final void navigateSection(String status) {
        System.out.println("into the section intent");
        if (status.equals("save")) {
            final Dialog dialogOutput = new Dialog(this);
            dialogOutput.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogOutput.setCancelable(false);
            dialogOutput.setContentView(R.layout.dialog_box_text_formname);
            TextView text_formName = (TextView) dialogOutput.findViewById(R.id.text_formname);
            text_formName.setText("Form name saved as :");
            TextView text = (TextView) dialogOutput.findViewById(R.id.text_dialog);
            text.setText(formName);
            Button dialogOutputButton = (Button) dialogOutput.findViewById(R.id.btn_dialog);

            dialogOutputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row saved for this form carries program_id '909'; this single update
                    // turns all of them into '999' together.
                    ContentValues dataForChild = new ContentValues();
                    dataForChild.put("program_id", "999");
                    writableDb = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    try {
                        writableDb.update("form_ans12", dataForChild, "program_id='909' AND formname=?", new String[]{formName});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Telemetry and the survey_counter preference are written only when the user
                    // confirms the dialog, not when a section is saved.
                    FesDataHelper.logTelemetry(getApplicationContext(), "SAVE", formName);
                    FesDataHelper.addToPref(getApplicationContext(), "survey_counter", "1", "commonDB");
                    Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                    startActivity(intent);
                    finish();
                    dialogOutput.dismiss();
                    nextButton.setEnabled(true);
                }
            });
            dialogOutput.show();
        } else {
            // Example: with sectionsLeft 3 and sectionId 2, the new instance gets sections "2" and
            // section_id "3". When sectionsLeft is 1, this branches to the save dialog instead.
            // The value 0 used by input and output windows is not 1, so it also starts a next
            // section.
            if (sectionsLeft != 1) {
                // The sectiondb entry counts are cleared before the next section starts. This
                // instance is not finished, so it stays below the new one.
                FesDataHelper.clearSectionDb(getApplicationContext(), "sectiondb");
                Intent intent = new Intent(dynamic_form.this, dynamic_form.class);
                intent.putExtra("window_type", "normal");
                intent.putExtra("structure", structure);
                intent.putExtra("structure_id", structureId);
                intent.putExtra("formname", formName);
                intent.putExtra("form", formName);
                intent.putExtra("is_sample", isSample);
                sectionsLeft--;
                intent.putExtra("sections", String.valueOf(sectionsLeft));
                sectionId++;
                intent.putExtra("section_id", String.valueOf(sectionId));
                intent.putExtra("no_repeat", String.valueOf(noRepeat));
                intent.putExtra("question_id", String.valueOf(questionId));
                startActivity(intent);
            } else {
                navigateSection("save");
            }
        }
    }

    /**
     * Sets the margins only when the view already has MarginLayoutParams, which it gets once it is
     * added to a LinearLayout parent. A view not yet added has no layout params, and the call
     * changes nothing. Most wrapper calls here come before container.addView, so each wrapper's
     * spacing comes from the shared params passed to addView instead.
     */
    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Shows hint in a dialog that can't be cancelled and closes only through its button. The info
     * icons of questions that have a hint open it.
     */
    public void showInfoDialog(String hint) {
        final Dialog dialogInfo = new Dialog(dynamic_form.this);
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.setCancelable(false);
        dialogInfo.setContentView(R.layout.dialog_box_info);
        ImageView dialogInfoImage = (ImageView) dialogInfo.findViewById(R.id.a);
        dialogInfoImage.setImageResource(R.drawable.i_ic);
        TextView text = (TextView) dialogInfo.findViewById(R.id.text_dialog);
        text.setText(hint);
        Button dialogButton = (Button) dialogInfo.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInfo.dismiss();
            }
        });
        dialogInfo.show();
    }

    /**
     * Asks where a multi-image picture should come from: the yes button opens the gallery (request
     * 1) and the no button opens the camera (request 100). activeQuestionId and captureType are
     * set first, because onActivityResult uses them to tag the stored row. The GridView is passed
     * on, but the launchers keep only captureType and photoButton.
     */
    public void showGridChoiceDialog(String question, String questionId, final GridView gridview, final String type, final Button photoButton) {
        this.activeQuestionId = questionId;
        this.captureType = type;
        final Dialog dialogContinue = new Dialog(this);
        dialogContinue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContinue.setCancelable(true);
        dialogContinue.setContentView(R.layout.dialog_box_yes_no);
        TextView questionText = (TextView) dialogContinue.findViewById(R.id.text_dialog);
        questionText.setText(question);
        Button dialogButtonYes = (Button) dialogContinue.findViewById(R.id.btn_dialog_yes);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGalleryForGrid(gridview, type, photoButton);
                dialogContinue.dismiss();
            }
        });
        Button dialogButtonNo = (Button) dialogContinue.findViewById(R.id.btn_dialog_no);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCameraForGrid(gridview, type, photoButton);
                dialogContinue.dismiss();
            }
        });
        dialogContinue.show();

    }

    /**
     * Offers the same choice for a single-photo question. Here the launchers also keep imageView
     * as photoView, so onActivityResult can show the bitmap in it.
     */
    public void showImageChoiceDialog(String question, String questionId, final ImageView imageView, final String type, final Button photoButton) {
        this.activeQuestionId = questionId;
        this.captureType = type;
        final Dialog dialogContinue = new Dialog(this);
        dialogContinue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContinue.setCancelable(true);
        dialogContinue.setContentView(R.layout.dialog_box_yes_no);
        TextView questionText = (TextView) dialogContinue.findViewById(R.id.text_dialog);
        questionText.setText(question);
        Button dialogButtonYes = (Button) dialogContinue.findViewById(R.id.btn_dialog_yes);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGalleryForView(imageView, type, photoButton);
                dialogContinue.dismiss();
            }
        });
        Button dialogButtonNo = (Button) dialogContinue.findViewById(R.id.btn_dialog_no);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCameraForView(imageView, type, photoButton);
                dialogContinue.dismiss();
            }
        });
        dialogContinue.show();

    }

    /**
     * Shown after saving a section whose section_repeat is "1". Yes restarts the same section
     * through restartForm. No moves to the next section, or, on the last section, shows the final
     * dialog. That dialog's button logs the save and opens the map, but unlike
     * navigateSection("save") it leaves program_id in form_ans12 unchanged.
     */
    public void showContinueDialog(String action) {
        final Dialog dialogContinue = new Dialog(dynamic_form.this);
        dialogContinue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContinue.setCancelable(false);
        dialogContinue.setContentView(R.layout.dialog_box_yes_no);
        TextView text = (TextView) dialogContinue.findViewById(R.id.text_dialog);
        text.setText(action);
        Button dialogButton = (Button) dialogContinue.findViewById(R.id.btn_dialog_yes);
        Button dialogButton1 = (Button) dialogContinue.findViewById(R.id.btn_dialog_no);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartForm();
                dialogContinue.dismiss();
            }
        });
        dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same next-section step as navigateSection, except that the sectiondb
                // counts are not cleared here.
                if (sectionsLeft != 1) {
                    Intent intent = new Intent(dynamic_form.this, dynamic_form.class);
                    intent.putExtra("window_type", "normal");
                    intent.putExtra("structure", structure);
                    intent.putExtra("structure_id", structureId);
                    intent.putExtra("formname", formName);
                    intent.putExtra("form", formName);
                    intent.putExtra("is_sample", isSample);
                    sectionsLeft--;
                    intent.putExtra("sections", String.valueOf(sectionsLeft));
                    sectionId++;
                    intent.putExtra("section_id", String.valueOf(sectionId));
                    intent.putExtra("no_repeat", String.valueOf(noRepeat));
                    intent.putExtra("question_id", String.valueOf(questionId));
                    startActivity(intent);
                } else {
                    final Dialog dialogOutput = new Dialog(dynamic_form.this);
                    dialogOutput.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogOutput.setCancelable(false);
                    dialogOutput.setContentView(R.layout.dialog_box_text_formname);
                    TextView text_formName = (TextView) dialogOutput.findViewById(R.id.text_formname);
                    text_formName.setText("Form name saved as :");
                    TextView text = (TextView) dialogOutput.findViewById(R.id.text_dialog);
                    text.setText(formName);
                    Button dialogOutputButton = (Button) dialogOutput.findViewById(R.id.btn_dialog);
                    dialogOutputButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FesDataHelper.logTelemetry(getApplicationContext(), "SAVE", formName);
                            FesDataHelper.addToPref(getApplicationContext(), "survey_counter", "1", "commonDB");
                            Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                            startActivity(intent);
                            finish();
                            dialogOutput.dismiss();
                            nextButton.setEnabled(true);
                        }
                    });
                    dialogOutput.show();
                }
                dialogContinue.dismiss();
            }
        });
        dialogContinue.show();

    }

    /**
     * Builds one question as a vertical LinearLayout wrapper whose id is the question id, fills it
     * according to type, attaches listeners and adds it to container with params. The title view
     * and the input view inside carry the same id; collectAnswers uses it as the answer key, and
     * the show/hide rules resolve it to the wrapper. For choice types, value holds options
     * separated by "#". A type the switch doesn't list adds nothing.
     */
    public void addQuestion(final String type, final String value, final String question, final String id, final String dependency, final LinearLayout container, LinearLayout.LayoutParams params, String dependency_flag, final String condition, String repitition_condition, final String hint, final String mandatory) {
        //initialise the question wrapper
        questionLayout = new LinearLayout(this);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        // Integer.parseInt throws on a non-numeric id, and the exception propagates to
        // loadQuestions.
        questionLayout.setId(Integer.parseInt(id));
        // Shared by the input views of this one question; the 10 px top and bottom margins space
        // out the options and fields.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);
        switch (type) {
            // One picture per question. The ImageView shows the last photo taken or picked. After
            // the first picture the button reads "Change Photo", and onActivityResult uses that
            // label to replace the stored row instead of adding another.
            case "image": {
                questionLayout.setId(Integer.parseInt(id));
                TextView im_text = new TextView(this);
                im_text.setTextSize(25);
                im_text.setTextColor(Color.parseColor("#518e90"));
                im_text.setId(Integer.parseInt(id));
                im_text.setBackgroundColor(Color.WHITE);
                if (mandatory.equals("1"))
                    im_text.setText(question + " " + "*");
                else
                    im_text.setText(question);

                questionLayout.addView(im_text);
                // Fixed at 150 px high, so the preview is scaled into that strip.
                final ImageView photoView = new ImageView(getApplicationContext());
                photoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
                questionLayout.addView(photoView);
                if (mandatory.equals("1")) {
                    imageQuestionIds.add(id);
                }

                //get a button and add a onclick listener to it.
                final Button photoButton = new Button(this);
                questionLayout.addView(photoButton);
                photoButton.setText("Add photo");
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activeQuestionId = id;
                        captureType = type;
                        showImageChoiceDialog("From where you want to add image?", id, photoView, type, photoButton);

                    }
                });
                setViewMargins(photoButton, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Pictures accumulate here: each capture or pick adds another formid '999' row for
            // this question, and none are replaced.
            case "multi-image": {
                final GridView gridview = new GridView(getApplicationContext());
                questionLayout.setId(Integer.parseInt(id));
                TextView imtext = new TextView(this);
                imtext.setTextSize(25);
                imtext.setTextColor(Color.parseColor("#518e90"));
                imtext.setId(Integer.parseInt(id));
                imtext.setBackgroundColor(Color.WHITE);
                // Mandatory multi-image questions share multiImageQuestionIds with mandatory
                // document questions.
                if (mandatory.equals("1")) {
                    imtext.setText(question + " " + "*");
                    multiImageQuestionIds.add(id);
                    System.out.println(multiImageQuestionIds.toString() + "added to multiarray");
                } else imtext.setText(question);

                questionLayout.addView(imtext);
                gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Five columns per row.
                gridview.setNumColumns(5);
                gridview.setVerticalScrollBarEnabled(true);
                try {
                    questionLayout.addView(gridview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageView view = new ImageView(getApplicationContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
                questionLayout.addView(view);
                //get a button and add a onclick listener to it.
                final Button photo_Button = new Button(this);
                questionLayout.addView(photo_Button);
                photo_Button.setText("Add photo");
                photo_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activeQuestionId = id;
                        SQLiteDatabase db = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);

                        String photoquery_text = "SELECT * FROM photo_description WHERE " + " formid='999' AND question_id='" + id + "'";
                        Cursor cursor = db.rawQuery(photoquery_text, null);

                        photoQuery = photoquery_text;

                        showGridChoiceDialog("From where you want to add image?", id, gridview, type, photo_Button);

                    }
                });

                setViewMargins(photo_Button, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }
            // A mandatory document question goes into multiImageQuestionIds, so
            // checkMultiImagesValid passes it once onActivityResult has stored a picked PDF as a
            // formid '999' row.
            case "document": {
                //get the textview
                final TextView textQuestion = new TextView(this);
                textQuestion.setTextSize(25);
                textQuestion.setTextColor(Color.parseColor("#518e90"));
                textQuestion.setId(Integer.parseInt(id));
                textQuestion.setBackgroundColor(Color.WHITE);
                if (mandatory.equals("1")) {
                    textQuestion.setText(question + " " + "*");
                    multiImageQuestionIds.add(id);
                    System.out.println(multiImageQuestionIds.toString() + "added to multiarray");
                } else textQuestion.setText(question);
                questionLayout.addView(textQuestion);

                final TextView pdfName = new TextView(this);
                pdfName.setId(Integer.parseInt(id));
                questionLayout.addView(pdfName);
                setViewMargins(pdfName, 0, 0, 0, 10);

                //get a button and add a onclick listener to it.
                final Button photoButton = new Button(this);
                photoButton.setId(Integer.parseInt(id));
                questionLayout.addView(photoButton);
                photoButton.setText("Add PDF");

                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activeQuestionId = id;
                        SQLiteDatabase db = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);

                        String photoquery_text = "SELECT * FROM photo_description WHERE " + " formid='999' AND question_id='" + id + "'";
                        Cursor cursor = db.rawQuery(photoquery_text, null);

                        // Uses request code 1234 while the button reads "Add PDF" and 1235
                        // otherwise; onActivityResult stores both the same way.
                        int which = photoButton.getText().equals("Add PDF") ? 1234 : 1235;

                        launchPdfChooser(which, pdfName, photoButton);

                    }
                });

                setViewMargins(photoButton, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }
            // Options come from value split on "#", one RadioButton each. With an empty value, no
            // buttons and no listener are added.
            case "radio": {

                ArrayList radioButtonText;
                questionLayout.setId(Integer.parseInt(id));
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    questionLayout.addView(radioTxt);
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    questionLayout.addView(linearLayout1);
                }

                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setId(Integer.parseInt(id));
                //get an array of radiobutton names
                if (value.toString().length() != 0) {
                    radioButtonText = new ArrayList(Arrays.asList(value.split("#")));
                    int listSize = radioButtonText.size();
                    for (int i = 0; i < listSize; i++) {
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText((String) radioButtonText.get(i));
                        radioButton.setTextSize(25);
                        radioGroup.addView(radioButton, layoutParams);

                    }
                    // get selected radio button from radioGroup
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // This will get the radiobutton that has changed in its check state
                            RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                            // The listener reads the newly checked button's text and uses it both
                            // for the rules and as the stored answer.
                            String responseTxt = checkedRadioButton.getText().toString();

                            //check for repetition condition if it exists
                            try {
                                // Two rule formats. When condition contains "delimit", the rules
                                // come from dependency: "/" separates rules, and each rule is
                                // "answer,targets" with the targets joined by "delimit". For
                                // dependency "Yes,12delimit13/No,14", picking Yes shows 12 and 13
                                // and hides 14, and picking No does the reverse. Otherwise
                                // condition itself is "target#answer": "15#Yes" shows 15 on Yes
                                // and hides it on any other answer.
                                if (condition.contains("delimit")) {
                                    String[] field = dependency.split("/");
                                    ArrayList schemeName = new ArrayList();
                                    schemeName.addAll(Arrays.asList(field));
                                    for (int i = 0; i < schemeName.size(); i++) {
                                        //get the condition
                                        String[] ruleValue = ((String) schemeName.get(i)).split(",");
                                        String rule = ruleValue[0];
                                        //get the question ids to respond to
                                        ArrayList questions = new ArrayList();
                                        if (ruleValue[1].contains("delimit")) {
                                            String[] listOfQids = ruleValue[1].split("delimit");
                                            questions.addAll(Arrays.asList(listOfQids));

                                            //check if response meets condition
                                            if (responseTxt.equals(rule)) {
                                                for (int j = 0; j < questions.size(); j++) {
                                                    String targetId = (String) questions.get(j);
                                                    container.findViewById(Integer.parseInt(targetId))
                                                            .findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                for (int j = 0; j < questions.size(); j++) {
                                                    String targetId = (String) questions.get(j);
                                                    container.findViewById(Integer.parseInt(targetId))
                                                            .findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                                }
                                            }

                                        } else {
                                            String targetId = ruleValue[1];

                                            if (responseTxt.equals(rule)) {
                                                container.findViewById(Integer.parseInt(targetId))
                                                        .findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                            } else {
                                                container.findViewById(Integer.parseInt(targetId))
                                                        .findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                } else {
                                    String[] ruleValue = condition.split("#");
                                    String targetId = ruleValue[0];

                                    if (responseTxt.equals(ruleValue[1])) {
                                        container.findViewById(Integer.parseInt(targetId))
                                                .findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                    } else {
                                        container.findViewById(Integer.parseInt(targetId))
                                                .findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs after the rules, even when they threw, so the picked text is
                            // always recorded; rules applied before a failure stay applied.
                            responseTxt = responseTxt.replaceAll("'", "\\_");
                            answers.put(id, responseTxt);
                        }

                    });
                }

                //Add the radiobutton to the stack
                questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                questionLayout.addView(radioGroup, layoutParams);
                setViewMargins(radioGroup, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Always offers Yes and No, and ignores value. With a hint, the title leaves out the "
            // *" mandatory mark that the plain title shows.
            case "yesno": {

                ArrayList yesNoRadioButtonText;
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setId(Integer.parseInt(id));
                View titleView;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });


                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                }
                questionLayout.addView(titleView);

                String yesNoValue = "Yes#No";
                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setId(Integer.parseInt(id));
                if (yesNoValue.length() != 0) {
                    yesNoRadioButtonText = new ArrayList(Arrays.asList(yesNoValue.split("#")));
                    int listSize = yesNoRadioButtonText.size();
                    for (int i = 0; i < listSize; i++) {
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText((String) yesNoRadioButtonText.get(i));
                        radioButton.setTextSize(25);
                        radioGroup.addView(radioButton, layoutParams);

                    }

                    // get selected radio button from radioGroup
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        String[] ruleValue;

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // This will get the radiobutton that has changed in its check state
                            RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                            String responseText = checkedRadioButton.getText().toString();

                            //check for repetition condition if it exists
                            try {
                                // With a comma, condition reads "ids#answer", with the ids
                                // separated by commas: "12,13#Yes" shows 12 and 13 on Yes and
                                // hides both on No. Without a comma it is "id#answer". The outer
                                // loop repeats the same show or hide once per id, with the same
                                // result each time.
                                if (condition.contains(",")) {
                                    ruleValue = condition.split("#");
                                    String rule = ruleValue[0];
                                    String expected = ruleValue[1];
                                    //get the question ids to respond to
                                    ArrayList multiRulesList = new ArrayList(Arrays.asList(rule.split(",")));
                                    int multiRulesListSize = multiRulesList.size();

                                    //check if response meets condition
                                    for (int i = 0; i < multiRulesListSize; i++) {
                                        if (responseText.equals(expected)) {
                                            for (int j = 0; j < multiRulesListSize; j++) {
                                                String questionId = (String) multiRulesList.get(j);
                                                container.findViewById(Integer.parseInt(questionId))
                                                        .findViewById(Integer.parseInt(questionId)).setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            for (int j = 0; j < multiRulesListSize; j++) {
                                                String questionId = (String) multiRulesList.get(j);
                                                container.findViewById(Integer.parseInt(questionId))
                                                        .findViewById(Integer.parseInt(questionId)).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    ruleValue = condition.split("#");
                                    String targetId = ruleValue[0];

                                    if (responseText.equals(ruleValue[1])) {
                                        container.findViewById(Integer.parseInt(targetId))
                                                .findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                    } else {
                                        container.findViewById(Integer.parseInt(targetId))
                                                .findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            responseText = responseText.replaceAll("'", "\\_");
                            answers.put(id, responseText);
                        }
                    });
                }

                //Add the radiobutton to the stack
                setViewMargins(radioGroup, 0, 0, 0, 10);
                questionLayout.addView(radioGroup, layoutParams);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Checkboxes get no listener; their picks reach answers only through collectAnswers at
            // save time. checkMandatoryFields matches a CheckBox in its TextView branch, which
            // checks nothing, so a mandatory checkbox question never blocks saving.
            case "checkbox": {

                //get the textview
                TextView textView = new TextView(this);
                textView.setTextSize(25);
                textView.setId(Integer.parseInt(id));
                textView.setBackgroundColor(Color.WHITE);
                if (mandatory.equals("1"))
                    textView.setText(question + " " + "*");
                else textView.setText(question);
                questionLayout.addView(textView);

                // Each option in value, split on "#", becomes one checkbox in order; the order
                // matters for the comma-joined answer.
                ArrayList multipleChoicesList = new ArrayList<>(Arrays.asList(value.split("#")));
                int lSize = multipleChoicesList.size();
                //add checkboxes to the container
                for (int i = 0; i < lSize; i++) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(String.valueOf(multipleChoicesList.get(i)));
                    checkBox.setTextSize(25);
                    questionLayout.addView(checkBox);

                }
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }


            // checkMandatoryFields sees this Button in its TextView branch, so a mandatory flag
            // here only adds the " *" to the title and never blocks saving.
            case "signature": {
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });


                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);


                    titleView = linearLayout1;
                }
                questionLayout.addView(titleView);


                Button signatureButton = new Button(this);
                signatureButton.setId(Integer.parseInt(id));
                signatureButton.setText("Attach signature");

                if (!signatureButton.getText().equals("Attach signature"))
                    signatureButton.setEnabled(false);

                if (signatureButton.getText().equals("Attach signature"))
                    signatureButton.setEnabled(true);


                signatureButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view1) {

                    }
                });
                questionLayout.addView(signatureButton, layoutParams);

                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Accepts digits only. For a mandatory field, the watcher updates only numberValid and
            // the error text; collectAnswers reads the answer at save. An optional field also
            // writes its text into answers on every change.
            case "number": {
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                questionLayout.setId(Integer.parseInt(id));
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });


                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);


                    titleView = linearLayout1;
                }
                questionLayout.addView(titleView);

                final EditText numberField = new EditText(this);
                numberField.setTextSize(25);
                numberField.setId(Integer.parseInt(id));
                // TYPE_CLASS_NUMBER without the decimal or signed flags, so the keyboard offers
                // whole positive numbers.
                numberField.setInputType(InputType.TYPE_CLASS_NUMBER);


                questionLayout.addView(numberField, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                numberField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = numberField.getText().toString();
                        if (mandatory.equals("1")) {
                            if (text.equals("")) {
                                numberField.setError("Value required");
                                numberValid = false;
                            } else {
                                numberField.setError(null);
                                numberValid = true;
                            }
                        } else {
                            answers.put(id, text);
                            numberValid = true;
                        }
                    }
                });
                break;
            }

            // Signed decimal input, checked by FieldValidator.validatePercent on every change; the
            // result sets decimalValid. An optional field always counts as valid, and
            // collectAnswers reads its answer.
            case "percentage": {
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                }

                questionLayout.addView(titleView);

                final EditText percentField = new EditText(this);
                percentField.setTextSize(25);
                percentField.setId(Integer.parseInt(id));
                percentField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);


                questionLayout.addView(percentField, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                percentField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = percentField.getText().toString();
                        if (mandatory.equals("1")) {
                            // An empty or rejected mandatory value clears decimalValid. The
                            // message is "Enter valid value" when the validator rejects the text,
                            // and "Value required" when the validator accepts it but it is empty.
                            if (text.equals("") || !FieldValidator.validatePercent(percentField, true)) {
                                if (!FieldValidator.validatePercent(percentField, true)) {
                                    percentField.setError("Enter valid value");
                                } else {
                                    percentField.setError("Value required");
                                }
                                decimalValid = false;
                            } else {
                                percentField.setError(null);
                                decimalValid = true;
                            }
                        } else {
                            decimalValid = true;
                        }
                    }
                });
                break;
            }

            // Works like the percentage case but validates with FieldValidator.validateDecimal,
            // and writes the result to numberValid, the flag the number questions also set.
            case "decimal": {
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                }

                questionLayout.addView(titleView);

                final EditText decimalField = new EditText(this);
                decimalField.setTextSize(25);
                decimalField.setId(Integer.parseInt(id));
                decimalField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);


                questionLayout.addView(decimalField, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                decimalField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = decimalField.getText().toString();
                        if (mandatory.equals("1")) {
                            if (text.equals("") || !FieldValidator.validateDecimal(decimalField, true)) {
                                if (!FieldValidator.validateDecimal(decimalField, true)) {
                                    decimalField.setError("Enter valid value");
                                } else {
                                    decimalField.setError("Value required");
                                }
                                numberValid = false;
                            } else {
                                decimalField.setError(null);
                                numberValid = true;
                            }
                        } else {
                            numberValid = true;
                        }
                    }
                });
                break;
            }

            // The watcher only shows an error and moves focus here; it changes no validity flag.
            // checkMandatoryFields, which tests only for non-empty text, decides whether the form
            // can be saved.
            case "mobile": {
                final EditText mobileField;
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);

                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                }

                questionLayout.addView(titleView);

                mobileField = new EditText(this);
                mobileField.setTextSize(25);
                mobileField.setId(Integer.parseInt(id));
                mobileField.setInputType(InputType.TYPE_CLASS_PHONE);


                questionLayout.addView(mobileField, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                mobileField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String mobileString = mobileField.getText().toString();
                        // Requires exactly ten digits, the first from 2 to 9: "9876543210" passes,
                        // while "0123456789", a nine-digit number and a number with a leading +
                        // all fail.
                        if (!mobileString.matches("^[2-9]{1}[0-9]{1}[0-9]{8}$")) {
                            mobileField.setError("Enter Valid Number");
                            mobileField.requestFocus();
                        }
                    }
                });

                break;
            }

            // Tapping the orange text opens a DatePickerDialog that starts at the last picked
            // date, or at today. The pick is shown as dd/MM/yyyy in Locale.US and written to
            // answers. A mandatory date starts with the answer "Select date"; an optional one has
            // no answer until a date is picked.
            case "date": {
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                //get the textview
                TextView textViews = new TextView(this);
                textViews.setTextSize(25);
                textViews.setTextColor(Color.parseColor("#518e90"));
                textViews.setId(Integer.parseInt(id));
                textViews.setBackgroundColor(Color.WHITE);
                if (mandatory.equals("1")) {
                    textViews.setText(question + " " + "*");
                    dateQuestionIds.add(id);
                } else textViews.setText(question);
                titleView = textViews;
                questionLayout.addView(titleView);

                LinearLayout linearDateLayout = new LinearLayout(context);
                linearDateLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearDateLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearDateLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                final TextView datepickertext = new TextView(this);
                datepickertext.setTextSize(25);
                datepickertext.setTextColor(Color.parseColor("#FFFFFF"));
                datepickertext.setId(Integer.parseInt(id));
                datepickertext.setBackgroundColor(Color.parseColor("#d35400"));
                datepickertext.setText("Select date");
                datepickertext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));

                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);

                setViewMargins(linearDateLayout, 0, 10, 0, 0);
                linearDateLayout.addView(datepickertext);

                final String dateTimeFormat = "dd/MM/yyyy";
                // At this point the text is always "Select date", so only the mandatory test
                // decides which branch runs.
                if (datepickertext.getText().toString().equals("Select date") && mandatory.equals("1")) {
                    dateSelected = false;
                    answers.put(id, "Select date");
                } else {
                    dateSelected = true;
                }
                // Kept outside the listener so each new dialog opens on the date picked last.
                final Calendar myCalendar = Calendar.getInstance();

                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Locale.US keeps the digits in ASCII whatever the device language, so the
                        // stored value always has the form dd/MM/yyyy.
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateTimeFormat, Locale.US);
                        datepickertext.setText(sdf.format(myCalendar.getTime()));
                        String ansString = datepickertext.getText().toString();
                        answers.put(id, ansString);
                        dateSelected = true;
                    }
                };
                datepickertext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(dynamic_form.this, date, myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                questionLayout.addView(linearDateLayout);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                // Each text change also sets textFieldsValid, the flag the edittext questions use.
                // The setText done by the picker runs these callbacks, so picking a date sets the
                // shared flag back to true.
                datepickertext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mandatory.equals("1") && datepickertext.getText().toString().equals("Select date")) {
                            textFieldsValid = false;
                            answers.put(id, "Select date");
                        } else {
                            textFieldsValid = true;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (mandatory.equals("1") && datepickertext.getText().toString().equals("Select date")) {
                            textFieldsValid = false;
                            answers.put(id, "Select date");
                        } else {
                            textFieldsValid = true;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = datepickertext.getText().toString();
                        if (mandatory.equals("1") && datepickertext.getText().toString().equals("Select date")) {
                            textFieldsValid = false;
                            answers.put(id, "Select date");
                        } else {
                            textFieldsValid = true;
                        }
                    }
                });
                break;
            }

            // Display-only text. No answer is stored, but the wrapper still counts as one
            // container child.
            case "label": {
                TextView info = new TextView(this);
                questionLayout.setId(Integer.parseInt(id));
                info.setTextSize(25);
                info.setId(Integer.parseInt(id));
                info.setTextColor(Color.WHITE);
                info.setBackgroundColor(Color.parseColor("#f79321"));
                info.setGravity(4);
                if (mandatory.equals("1"))
                    info.setText(question + " " + "*");
                else info.setText(question);
                questionLayout.setBackgroundResource(R.drawable.border_for_forms);

                questionLayout.addView(info);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Header row. When the section's section_repeat is "1", "2" or "3", the title gets the
            // entry number, which is the stored section count plus one: a count of "2" turns
            // "Plot" into "Plot(3)". A mandatory value of "1" takes precedence and shows " *"
            // without the number.
            case "section_name": {
                questionLayout.setId(Integer.parseInt(id));
                TextView titleView = new TextView(this);
                titleView.setTextSize(25);
                titleView.setId(Integer.parseInt(id));
                titleView.setTextColor(Color.WHITE);
                titleView.setBackgroundColor(Color.parseColor("#f79321"));
                titleView.setGravity(4);
                String sectionRepeatStr = FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "section_repeat");
                String no = "";
                if (sectionRepeatStr.equals("1") || sectionRepeatStr.equals("2") || sectionRepeatStr.equals("3")) {
                    // loadQuestions builds this header outside its try block, so a count that
                    // isn't numeric throws out of loadQuestions.
                    int itemCount = Integer.parseInt(FesDataHelper.getSectionPref(getApplicationContext(), String.valueOf(sectionId)));
                    no = String.valueOf(itemCount + 1);
                }

                if (mandatory.equals("1")) {
                    titleView.setText(question + " " + "*");
                    questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                    questionLayout.addView(titleView);
                } else if (!no.equals("")) {
                    titleView.setText(question + "(" + no + ")");
                    questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                    questionLayout.addView(titleView);
                } else {
                    titleView.setText(question);
                    questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                    questionLayout.addView(titleView);
                }

                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Computes its value once, while the row is built. The label is the question text
            // before the first "{", so "Yield {t}" shows "Yield ". The result comes from
            // buildDisplayText(condition, outputFormName) and is shown and also stored in answers
            // under this id. It sees only the answers already in the map at that moment.
            case "output": {
                questionLayout.setId(Integer.parseInt(id));
                final TextView output = new TextView(this);
                output.setTextSize(25);
                output.setId(Integer.parseInt(id));
                output.setTextColor(Color.parseColor("#518e90"));
                output.setGravity(4);
                if (question.contains("{") && question.contains("}")) {
                    String[] questionLabel = question.split("\\{");
                    String label = questionLabel[0];
                    if (mandatory.equals("1")) {
                        label = label + " " + "*";
                    }
                    output.setText(label);

                } else if (mandatory.equals("1")) {
                    output.setText(question + " " + "*");
                } else {
                    output.setText(question);
                }

                questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                questionLayout.addView(output);

                final TextView resultText = new TextView(this);
                resultText.setTextSize(25);
                resultText.setTextColor(Color.parseColor("#f79321"));
                resultText.setId(Integer.parseInt(id));
                resultText.setBackgroundColor(Color.WHITE);

                String itext = buildDisplayText(condition, outputFormName);
                questionLayout.addView(resultText);
                resultText.setText(itext);
                answers.put(id, itext);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                // The colored line is added after the wrapper is already in the container, so it
                // appears below the result.
                View sectionLine6 = new View(this);
                sectionLine6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
                sectionLine6.setBackgroundColor(Color.parseColor("#518e90"));
                questionLayout.addView(sectionLine6);
                break;
            }

            // The condition has the form "x tokens delimit y tokens", each side a comma-separated
            // list of "<id>" tokens paired by index: "<10>,<11>delimit<12>,<13>" gives the points
            // (a10, a12) and (a11, a13). Each answer must already be a number in answers;
            // otherwise Double.parseDouble throws and loadQuestions stops adding rows. The y side
            // needs at least as many tokens as the x side.
            case "graph": {
                questionLayout.setId(Integer.parseInt(id));
                final TextView graphtext = new TextView(this);
                graphtext.setTextSize(25);
                graphtext.setId(Integer.parseInt(id));
                graphtext.setTextColor(Color.parseColor("#518e90"));
                graphtext.setGravity(4);
                if (question.contains("{") && question.contains("}")) {
                    String[] questionLabel = question.split("\\{");
                    String label = questionLabel[0];
                    if (mandatory.equals("1")) {
                        label = label + " " + "*";
                    }
                    graphtext.setText(label);

                } else if (mandatory.equals("1")) {
                    graphtext.setText(question + " " + "*");
                } else {
                    graphtext.setText(question);
                }

                questionLayout.setBackgroundResource(R.drawable.border_for_forms);

                //show graph
                System.out.println("condition for graph" + condition);
                String[] graphList, xaxisText, yaxisText;
                graphList = condition.split("delimit");
                xaxisText = graphList[0].split(",");
                yaxisText = graphList[1].split(",");
                ArrayList values_xaxis = new ArrayList(Arrays.asList(xaxisText));
                ArrayList values_yaxis = new ArrayList(Arrays.asList(yaxisText));
                if (values_xaxis.size() > 0) {
                    DataPoint[] dataPoints = new DataPoint[values_xaxis.size()];
                    for (int i = 0; i < values_xaxis.size(); i++) {
                        String xvalue = resolveAnswerValue((String) values_xaxis.get(i), outputFormName);
                        String yvalue = resolveAnswerValue((String) values_yaxis.get(i), outputFormName);
                        double graph_xvalue, graph_yvalue;
                        graph_xvalue = Double.parseDouble(xvalue);
                        graph_yvalue = Double.parseDouble(yvalue);
                        dataPoints[i] = new DataPoint(graph_xvalue, graph_yvalue);
                    }
                    // The first graph row fills graph; every later one adds its series to graph2,
                    // so a third graph shares graph2 with the second.
                    if (!graphDrawn) {
                        LineGraphSeries series = new LineGraphSeries<>(dataPoints);
                        graph.setVisibility(View.VISIBLE);
                        indexTxt1.setVisibility(View.VISIBLE);
                        indexTxt1.setText(question);
                        graph.addSeries(series);
                        graph.getViewport().setScalable(true);
                        graph.getViewport().setScalableY(true);
                        graph.setVerticalScrollBarEnabled(true);
                        graph.getViewport().setScrollable(true);
                        series.setDrawDataPoints(true);
                        graphDrawn = true;
                    } else {
                        LineGraphSeries series = new LineGraphSeries<>(dataPoints);
                        graph.setVisibility(View.VISIBLE);
                        indexTxt1.setVisibility(View.VISIBLE);
                        graph2.setVisibility(View.VISIBLE);
                        indexTxt2.setVisibility(View.VISIBLE);
                        indexTxt2.setText(question);
                        graph2.addSeries(series);
                        graph2.getViewport().setScalable(true);
                        graph2.getViewport().setScalableY(true);
                        graph2.setVerticalScrollBarEnabled(true);
                        graph2.getViewport().setScrollable(true);

                        series.setDrawDataPoints(true);

                    }
                }

                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Grey sub-heading inside the section, for display only.
            case "section": {

                //get the textview
                TextView section_txt = new TextView(this);
                section_txt.setTextSize(25);
                section_txt.setId(Integer.parseInt(id));
                section_txt.setTextColor(Color.parseColor("#FFFFFF"));
                section_txt.setBackgroundColor(Color.parseColor("#899191"));
                section_txt.setGravity(4);
                if (mandatory.equals("1")) {
                    section_txt.setText(question + " " + "*");
                } else section_txt.setText(question);
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setBackgroundResource(R.drawable.border_for_forms);
                questionLayout.addView(section_txt);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }


            // A title, a tappable area that shows the current pick, and a grey underline.
            case "multi-select": {
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                questionLayout.setId(Integer.parseInt(id));
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                    questionLayout.addView(titleView);
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);


                    titleView = linearLayout1;
                    questionLayout.addView(titleView);
                }

                RelativeLayout msContainer = new RelativeLayout(this);
                final TextView textView1 = new TextView(this);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    textView1.setTop(10);
                }
                textView1.setText("Select Answer");
                textView1.setTextSize(25);
                msContainer.addView(textView1, layoutParams);
                //                        check for answer options
                final String[] values = value.split("#");
                // Tapping the area passes the question's options, mandatory flag, answer text
                // view, id, condition and container to a MultiChoiceListener.
                msContainer.setOnClickListener(new MultiChoiceListener(this,
                        question,
                        values,
                        mandatory,
                        textView1,
                        id,
                        condition,
                        container
                ));

                questionLayout.addView(msContainer, layoutParams);

                LinearLayout line1 = new LinearLayout(context);
                line1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line1.setBackgroundColor(getResources().getColor(R.color.grey));
                questionLayout.addView(line1);

                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }


            // Options come from value split on "#", behind a HintSpinnerAdapter. A mandatory
            // spinner sets spinnerValid from the pick and stores a non-empty pick in answers. An
            // optional one always counts as valid, and collectAnswers reads it at save.
            case "spinner": {
                questionLayout.setId(Integer.parseInt(id));
                if (hint.equals("")) {
                    //get the textview
                    TextView dropdownText = new TextView(this);
                    dropdownText.setTextSize(25);
                    dropdownText.setTextColor(Color.parseColor("#518e90"));
                    dropdownText.setId(Integer.parseInt(id));
                    dropdownText.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        dropdownText.setText(question + " " + "*");
                    else dropdownText.setText(question);
                    questionLayout.addView(dropdownText);
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });


                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    questionLayout.addView(linearLayout1);
                }

                ArrayList spinnerTxt = new ArrayList(Arrays.asList(value.split("#")));
                //get an adapter from the array with a layout
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.dropdown, spinnerTxt);
                adapter1.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
                //get an instance of a new spinner, set the adapter and place it in the container
                final Spinner spinner = new Spinner(this);
                spinner.setId(Integer.parseInt(id));
                spinner.setBackgroundResource(R.drawable.border_for_spinner);
                HintSpinnerAdapter hintSpinnerAdapter1 = new HintSpinnerAdapter(adapter1, R.layout.nothing_selected, this);
                spinner.setAdapter(hintSpinnerAdapter1);
                //add an onclick listener to the spinner to be able to get responses
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                        try {
                            if (mandatory.equals("1")) {
                                // A null selection marks a mandatory spinner invalid. An
                                // empty-string pick leaves both the flag and the answer unchanged.
                                if (spinner != null && spinner.getSelectedItem() != null) {
                                    String answer = spinner.getSelectedItem().toString();
                                    if (!answer.equals("")) {
                                        spinnerValid = true;
                                        String ansString = answer.replaceAll("'", "\\_");
                                        answers.put(id, ansString);
                                    }
                                } else {
                                    spinnerValid = false;
                                }
                            } else {
                                spinnerValid = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {

                            String answer = spinner.getSelectedItem().toString();
                            // Three rule formats, tested in this order. A comma means
                            // "ids#answer", as in yesno. " delimit " with spaces separates several
                            // "id#answer" rules, so "12#Yes delimit 13#No" shows 12 and hides 13
                            // on Yes. Otherwise the condition is a single "id#answer". Any
                            // failure, such as an empty condition, is silently ignored.
                            if (condition.contains(",")) {
                                String[] ruleValue = condition.split("#");
                                String rule = ruleValue[0];
                                String expected = ruleValue[1];
                                //get the question ids to respond to
                                ArrayList multiRulesList = new ArrayList(Arrays.asList(rule.split(",")));
                                int multiRulesListSize = multiRulesList.size();

                                //check if response meets condition
                                for (int i = 0; i < multiRulesListSize; i++) {
                                    if (answer.equals(expected)) {
                                        for (int j = 0; j < multiRulesListSize; j++) {
                                            String questionId = (String) multiRulesList.get(j);
                                            container.findViewById(Integer.parseInt(questionId))
                                                    .findViewById(Integer.parseInt(questionId)).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        for (int j = 0; j < multiRulesListSize; j++) {
                                            String questionId = (String) multiRulesList.get(j);
                                            container.findViewById(Integer.parseInt(questionId))
                                                    .findViewById(Integer.parseInt(questionId)).setVisibility(View.GONE);
                                        }
                                    }
                                }

                            } else if (condition.contains(" delimit ")) {
                                ArrayList multiRulesList = new ArrayList(Arrays.asList(condition.split(" delimit ")));

                                //check if response meets condition
                                for (int i = 0; i < multiRulesList.size(); i++) {
                                    String temp = String.valueOf(multiRulesList.get(i));
                                    String[] ruleValues = temp.split("#");
                                    String questionID = ruleValues[0];
                                    String responseValue = ruleValues[1];
                                    ArrayList rulesToConsider = new ArrayList(Arrays.asList(questionID.split("delimit")));
                                    if (answer.equals(responseValue)) {
                                        container.findViewById(Integer.parseInt(questionID))
                                                .findViewById(Integer.parseInt(questionID)).setVisibility(View.VISIBLE);
                                    } else {
                                        container.findViewById(Integer.parseInt(questionID))
                                                .findViewById(Integer.parseInt(questionID)).setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                //check for a single rule
                                String[] ruleValue = condition.split("#");
                                String targetId = ruleValue[0];
                                String checkValue = ruleValue[1];
                                ArrayList multiRulesList = new ArrayList(Arrays.asList(targetId.split("delimit")));

                                if (answer.equals(checkValue)) {
                                    container.findViewById(Integer.parseInt(targetId))
                                            .findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                } else {
                                    container.findViewById(Integer.parseInt(targetId))
                                            .findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        spinnerValid = false;
                    }
                });

                questionLayout.addView(spinner, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            // Plain text field with no watcher. It sets no flag, its value reaches answers through
            // collectAnswers, and checkMandatoryFields enforces it when mandatory.
            case "text": {
                questionLayout.setId(Integer.parseInt(id));
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });


                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                }
                questionLayout.addView(titleView);

                final EditText textField = new EditText(this);
                textField.setTextSize(25);
                textField.setId(Integer.parseInt(id));
                textField.setInputType(InputType.TYPE_CLASS_TEXT);
                questionLayout.addView(textField);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                break;
            }

            case "edittext": {
                questionLayout.setId(Integer.parseInt(id));
                View titleView = null;
                questionLayout.setId(Integer.parseInt(id));
                if (hint.equals("")) {
                    //get the textview
                    TextView radioTxt = new TextView(this);
                    radioTxt.setTextSize(25);
                    radioTxt.setTextColor(Color.parseColor("#518e90"));
                    radioTxt.setId(Integer.parseInt(id));
                    radioTxt.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        radioTxt.setText(question + " " + "*");
                    else radioTxt.setText(question);
                    titleView = radioTxt;
                    questionLayout.addView(titleView);
                } else {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                    TextView textQuestionLL = new TextView(this);
                    textQuestionLL.setTextSize(25);
                    textQuestionLL.setTextColor(Color.parseColor("#518e90"));
                    textQuestionLL.setId(Integer.parseInt(id));
                    textQuestionLL.setBackgroundColor(Color.WHITE);
                    if (mandatory.equals("1"))
                        textQuestionLL.setText(question + " " + "*");
                    else textQuestionLL.setText(question);
                    textQuestionLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));


                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.i_ic);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog(hint);
                        }
                    });

                    linearLayout1.addView(textQuestionLL);
                    linearLayout1.addView(imageView);
                    titleView = linearLayout1;
                    questionLayout.addView(titleView);
                }

                final EditText editText = new EditText(this);
                editText.setTextSize(23);
                editText.setId(Integer.parseInt(id));
                // value picks the keyboard: "number_decimal", "text", "number" or "mobile". Any
                // other value keeps the EditText default.
                switch (value) {
                    case "number_decimal":
                        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case "text":
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case "number":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "mobile":
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                }


                questionLayout.addView(editText, layoutParams);
                setViewMargins(questionLayout, 0, 0, 0, 10);
                questionLayout.setBackgroundResource(R.drawable.border_for_spinner);
                container.addView(questionLayout, params);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every change updates textFieldsValid and stores the text in answers,
                        // then shows each question listed in dependency, split on "delimit": with
                        // "21delimit22", any edit shows 21 and 22. This listener only ever shows
                        // questions, never hides them, even when the field is cleared.
                        String text = editText.getText().toString();
                        if (mandatory.equals("1")) {
                            if (text.equals("")) {
                                editText.setError("Value required");
                                textFieldsValid = false;
                            } else {
                                editText.setError(null);
                                textFieldsValid = true;
                            }
                        } else {
                            textFieldsValid = true;
                        }
                        String ansString = editText.getText().toString();
                        ansString = ansString.replaceAll("'", "\\_");
                        answers.put(id, ansString);
                        //check dependencies
                        try {
                            ArrayList qActions = new ArrayList();
                            qActions.addAll(Arrays.asList(dependency.split("delimit")));
                            int actionCount = qActions.size();
                            for (int i = 0; i < actionCount; i++) {
                                String q = (String) qActions.get(i);
                                //get the question to make visible
                                container.findViewById(Integer.parseInt(q)).findViewById(Integer.parseInt(q))
                                        .setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
        }
    }


    //    read questions from db
    public void loadQuestions() {
        // Builds the current section: reads the dynamic_ui rows for this form, language, window
        // type and section in position order, and passes each one to addQuestion after a header
        // row with id 99999. The container is not cleared here, so callers clear it first.
        // isSample must not be null.
        System.out.println(language);
        System.out.println("structure_id" + structureId);
        LinearLayout.LayoutParams question_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        question_LayoutParams.setMargins(10, 20, 10, 20);
        formDb = SQLiteDatabase.openOrCreateDatabase(
                new File(getApplicationContext()
                        .getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"),
                null);
        String q;
        String[] queryArgs = {String.valueOf(structureId), String.valueOf(language), String.valueOf(windowType), String.valueOf(sectionId)};
        // "yes" also admits rows with sample_farmer '1'; any other value keeps only rows marked
        // '0'.
        if (isSample.equals("yes")) {
            q = "SELECT * FROM dynamic_ui where form_id = ?"
                    + " AND language=?  AND window_type=? AND section_id=? AND (sample_farmer LIKE '0' OR sample_farmer LIKE '1') ORDER BY position ASC";
        } else {
            q = "SELECT * FROM dynamic_ui where form_id = ?"
                    + " AND language=?  AND window_type=? AND section_id=? AND sample_farmer='0' ORDER BY position ASC";
        }
        System.out.println("query=" + q);
        // The four arguments bind in order to form_id, language, window_type and section_id.
        questionCursor = formDb.rawQuery(q, queryArgs);
        int q_size = questionCursor.getCount();
        System.out.println("sizr is" + q_size);
        //clear the arraylist that contains the question ids the section ids and the question labels
        sectionQuestions.clear();
        dependencyQuestions.clear();
        questionLabels.clear();
        mandatoryFlags.clear();
        questionCursor.moveToFirst();

        String string_section_form_name = FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "section_name");
        // The header is built before the try and gets flag "0", which keeps mandatoryFlags aligned
        // with the container's children from index 0.
        addQuestion("section_name", "", string_section_form_name, "99999", "0", questionContainer, question_LayoutParams, "0", "", "", "", "0");
        mandatoryFlags.add("0");
        if (q_size > 0) {
            // Any exception from a row, such as a null column value, a non-numeric id or a failing
            // graph, ends the loop, so that row and every row after it are left out.
            try {
                //get the questions using a do while cursor loop and map them to a questions
                do {
                    String question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                    String type = questionCursor.getString(questionCursor.getColumnIndex("type"));
                    String label = questionCursor.getString(questionCursor.getColumnIndex("value"));
                    String mValue = questionCursor.getString(questionCursor.getColumnIndex("value_required"));
                    String questionRepitition = questionCursor.getString(questionCursor.getColumnIndex("condition"));
                    String dependecyFlag = questionCursor.getString(questionCursor.getColumnIndex("dependency_flag"));
                    String value = questionCursor.getString(questionCursor.getColumnIndex("value"));
                    String dependency = questionCursor.getString(questionCursor.getColumnIndex("dependency"));
                    String position = questionCursor.getString(questionCursor.getColumnIndex("position"));
                    String questionId = questionCursor.getString(questionCursor.getColumnIndex("id"));
                    String hint = questionCursor.getString(questionCursor.getColumnIndex("hint"));
                    String mValue2 = questionCursor.getString(questionCursor.getColumnIndex("value_required"));
                    String mandatory = questionCursor.getString(questionCursor.getColumnIndex("mandatory"));
                    System.out.println("question" + question + "==" + "mandatory" + mandatory);
                    // The flag is added before addQuestion, so its index equals the child index
                    // the row is about to take.
                    mandatoryFlags.add(mandatory);
                    addQuestion(type,
                            value,
                            question,
                            questionId,
                            dependency,
                            questionContainer,
                            question_LayoutParams,
                            dependecyFlag,
                            questionRepitition,
                            mValue,
                            hint,
                            mandatory);
                    // dependency_flag "1" hides the wrapper; findViewById finds the wrapper
                    // because it is the first view in the container with this id.
                    if (dependecyFlag.equals("1")) {
                        //hide layout
                        questionContainer.findViewById(Integer.parseInt(questionId)).setVisibility(View.GONE);
                    }

                } while (questionCursor.moveToNext());
            } catch (Exception e) {
                System.out.println("problem");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when any visible wrapper flagged "1" in mandatoryFlags has an empty EditText,
     * a RadioGroup with nothing checked, or a Spinner with a null selection; empty EditTexts also
     * get a "Value Required" error. Flags are looked up by child index. Other views, including
     * CheckBox and Button, match the TextView branch and are not checked. Dates and photos are
     * checked by other methods.
     */
    public boolean checkMandatoryFields() {

        boolean allTextfieldsDone = true;
        for (int i = 0; i < questionContainer.getChildCount(); i++) {
            int q_currentNumber = questionContainer.getChildCount();
            System.out.println("total number==" + q_currentNumber);
            questionLayout = (LinearLayout) questionContainer.getChildAt(i);
            int li_currentNumber = questionLayout.getChildCount();
            System.out.println("numbers====" + li_currentNumber);

            for (int j = 0; j < questionLayout.getChildCount(); j++) {
                View view = questionLayout.getChildAt(j);
                String flag = String.valueOf(mandatoryFlags.get(i));
                // Both conditions are tested on the wrapper: a hidden or optional question is
                // skipped completely.
                if (questionContainer.getChildAt(i).getVisibility() == View.VISIBLE && flag.equals("1")) {
                    if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        String string = editText.getText().toString();
                        if (!string.equals("")) {
                            editText.setError(null);
                        } else {
                            allTextfieldsDone = false;
                            editText.setError("Value Required");
                        }
                    } else if (view instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) view;
                        // get selected radio button from radioGroup
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // find the radiobutton by returned id
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                        // Nothing checked gives a null button here, and the exception marks the
                        // form incomplete.
                        try {
                            String string = radioButton.getText().toString();

                        } catch (Exception e) {
                            allTextfieldsDone = false;
                            e.printStackTrace();
                        }

                    } else if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        String string = textView.getText().toString();
                    } else if (view instanceof Spinner) {
                        // A null selected item makes toString throw, which counts as unanswered.
                        Spinner spinner = (Spinner) view;
                        try {
                            String string = spinner.getSelectedItem().toString();

                        } catch (Exception e) {
                            allTextfieldsDone = false;
                        }
                    }
                }
            }
        }
        return allTextfieldsDone;
    }

    // A visible mandatory date question still showing "Select date" fails validation.
    public boolean checkDateFieldsFilled() {
        // Each mandatory date id was given the answer "Select date" when it was built, so
        // answers.get never returns null for it here. A hidden question passes whatever its
        // answer. With no mandatory date questions, allTrue receives an empty array and returns
        // true.
        ArrayList dateArIndividual = new ArrayList();
        boolean allDateFilledDone = false;
        for (int i = 0; i < dateQuestionIds.size(); i++) {
            String date_questionId = String.valueOf(dateQuestionIds.get(i));
            String get_date = answers.get(date_questionId);
            System.out.println("question_id" + date_questionId);
            System.out.println("get_date" + get_date);
            if (get_date.equals("Select date") && questionContainer.findViewById(
                    Integer.parseInt(date_questionId)).findViewById(
                    Integer.parseInt(date_questionId)).getVisibility() == View.VISIBLE) {
                allDateFilledDone = false;
            } else {
                allDateFilledDone = true;
            }
            dateArIndividual.add(allDateFilledDone);
        }
        boolean[] b = new boolean[dateArIndividual.size()];

        for (int i = 0; i < dateArIndividual.size(); i++)
            b[i] = (boolean) dateArIndividual.get(i);
        allDateFilledDone = allTrue(b);
        return allDateFilledDone;
    }

    /**
     * Handles four kinds of result: 100 for the camera, 1 for a gallery pick, 1234 and 1235 for a
     * picked PDF, and 2, which reads a MediaStore path from galleryUri into pdfPath. Each picture
     * or document becomes a photo_description row tagged with activeQuestionId and a placeholder
     * formid; the next button later replaces that formid with the form name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Called here as well, so each insert below finds the table.
        createPhotoTable();
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Image captured and saved to fileUri specified in the Intent
                String imageURI = captureUri.toString();
                String filepath = imageURI.substring(imageURI.toString().lastIndexOf("/") + 1);
                System.out.println("string file name" + filepath);
                boolean copied = copyToPhotosFolder(captureUri, filepath);
                if (copied) {
                    // the copy leaves the original behind, so remove it
                    File originalFile = new File(captureUri.getPath());
                    originalFile.delete();
                } else {
                    // the copy failed, so the photo stays where the camera saved it
                    copiedUri = captureUri;
                }
                // copiedUri now points at the copy, or at the camera file if copying failed; the
                // bitmap is read from there and may stay null if reading throws.
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), copiedUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ContentValues contentValues = new ContentValues();
                // For a single-photo question the first picture only fills photoView. Once the
                // button reads "Change Photo", the question's old rows are deleted first, so the
                // question keeps one stored photo. Other types only add rows.
                if (captureType.equals("image")) {
                    if ((photoButton.getText().toString()).equals("Add photo")) {
                        photoView.setImageBitmap(bitmap);
                        photoButton.setText("Change Photo");
                        contentValues.put("formid", "9999");
                    } else {
                        boolean isdeleted = deletePhotosForQuestion(activeQuestionId);
                        System.out.println("image is deleted===" + isdeleted);
                        photoView.setImageBitmap(bitmap);
                        photoButton.setText("Change Photo");
                        contentValues.put("formid", "9999");

                    }
                } else {
                    contentValues.put("formid", "999");
                }
                // The time column joins the date-time string and the question id with "%%", giving
                // values like "<date-time>%%42".
                contentValues.put("time", DateFormat.getDateTimeInstance().format(new Date()) + "%%" + activeQuestionId);
                contentValues.put("uri", String.valueOf(copiedUri));
                contentValues.put("syn_flag", "0");
                contentValues.put("question_id", activeQuestionId);

                SQLiteDatabase database = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
                database.insert("photo_description", null, contentValues);
                String imageString = String.valueOf(copiedUri);

                Toast.makeText(getApplicationContext(), "Photo Stored", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // Image capture failed, advise user
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }

        // Request 2 reads the file path behind galleryUri from MediaStore's DATA column into
        // pdfPath and shows it in a toast.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(galleryUri, projection, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                pdfPath = cursor.getString(column_index);
                Toast.makeText(getApplicationContext(), pdfPath, Toast.LENGTH_LONG).show();
            }

        }

        // A gallery pick is resolved to a file path through MediaStore's DATA column and copied
        // into the Photos folder. The stored row and the bitmap both use pickedUri, the original
        // file, not the copy.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                //get image uri
                final Uri selectedImage = data.getData();
                //get path using media store
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //assign filepath with the path retrieved
                final String filePath = cursor.getString(columnIndex);

                System.out.println(filePath + " picturePath");

                pickedUri = Uri.fromFile(new File(filePath));
                String imageURI = pickedUri.toString();
                String filepath = imageURI.substring(imageURI.toString().lastIndexOf("/") + 1);
                copyToPhotosFolder(pickedUri, filepath);

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ContentValues contentValues = new ContentValues();
                // The old rows are deleted only once the button already reads "Change Photo", as
                // in the camera branch.
                if (captureType.equals("image")) {
                    if (!(photoButton.getText().toString()).equals("Add photo")) {
                        boolean isdeleted = deletePhotosForQuestion(activeQuestionId);
                        System.out.println("image is deleted===" + isdeleted);
                    }
                    photoView.setImageBitmap(bitmap);
                    photoButton.setText("Change Photo");
                    contentValues.put("formid", "9999");

                } else {
                    contentValues.put("formid", "999");
                }
                contentValues.put("time", DateFormat.getDateTimeInstance().format(new Date()) + "%%" + activeQuestionId);
                contentValues.put("uri", String.valueOf(pickedUri));
                contentValues.put("syn_flag", "0");
                contentValues.put("question_id", activeQuestionId);
                SQLiteDatabase database = openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
                database.insert("photo_description", null, contentValues);
                String imageString = String.valueOf(pickedUri);
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // Image capture failed, advise user
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }

        // a picked document is recorded as the multi-image question records its photo
        if ((requestCode == 1234 || requestCode == 1235) && resultCode == RESULT_OK) {
            // The stored uri is the content URI the chooser returned, not a file path, and nothing
            // is copied.
            ContentValues contentValues = new ContentValues();
            contentValues.put("formid", "999");
            contentValues.put("time", DateFormat.getDateTimeInstance().format(new Date()) + "%%" + activeQuestionId);
            contentValues.put("uri", String.valueOf(data.getData()));
            contentValues.put("syn_flag", "0");
            contentValues.put("question_id", activeQuestionId);
            openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null).insert("photo_description", null, contentValues);
        }
    }

    /**
     * Asks before leaving. Yes opens the map screen and finishes this instance, dropping the
     * unsaved answers; the placeholder photo rows stay until the next form screen's onCreate
     * removes them.
     */
    @Override
    public void onBackPressed() {
        System.out.println("onback pressed" + sectionsLeft);
        final Dialog dialogContinue = new Dialog(this);
        dialogContinue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContinue.setCancelable(true);
        dialogContinue.setContentView(R.layout.dialog_box_alert);
        TextView questionText = (TextView) dialogContinue.findViewById(R.id.text_dialog);
        questionText.setText(R.string.goback_prompt);
        Button dialogButtonYes = (Button) dialogContinue.findViewById(R.id.btn_dialog_yes);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                startActivity(intent);
                finish();
                dialogContinue.dismiss();
            }
        });
        Button dialogButtonNo = (Button) dialogContinue.findViewById(R.id.btn_dialog_no);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogContinue.dismiss();
            }
        });
        dialogContinue.show();
    }

    /**
     * Required by DialogInterface.OnClickListener. The dialogs here use their own view listeners,
     * so this method has nothing to do.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Reads the window type and extras, resets the validity flags and removes unsaved photo rows,
     * creates form_ans12, and delays loadForms by 500 ms behind a progress dialog. It then wires
     * up the form chooser and the next button, which validates, saves and moves to the next step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_1);
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        surveyTypeLabels.add("Testing");
        surveyTypeLabels.add("Training");
        surveyTypeLabels.add("Actual");
        surveyTypeValues.add("1");
        surveyTypeValues.add("0");
        surveyTypeValues.add("2");
        // Default language id. onResume then runs loadLanguages, which replaces it with the first
        // id in the languages table before the delayed loadForms builds the questions.
        language = "1";

        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                builder = new StrictMode.VmPolicy.Builder();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setVmPolicy(builder.build());
            }
        }
        // permitAll allows disk and network access on the main thread without StrictMode
        // penalties; the policy is applied further down. The database and file work in this class
        // all runs on the main thread.
        StrictMode.ThreadPolicy policy = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        }
        indexTxt1 = (TextView) findViewById(R.id.graph_txt1);
        indexTxt2 = (TextView) findViewById(R.id.graph_txt2);
        graph = (GraphView) findViewById(R.id.graph);
        graph2 = (GraphView) findViewById(R.id.graph2);

        windowType = getIntent().getStringExtra("window_type");
        outputFormName = getIntent().getStringExtra("formname");
        // The window_type extra must be present, because a switch on a null String throws. Only
        // the default branch reads the section extras and parses each as an integer, so a "normal"
        // launch needs "sections", "section_id", "no_repeat" and "question_id" as numeric strings.
        switch (windowType) {
            case "input":
                structure = getIntent().getStringExtra("structure");
                structureId = getIntent().getStringExtra("structure_id");
                isSample = getIntent().getStringExtra("is_sample");
                formName = getIntent().getStringExtra("form");

                break;

            case "output":
                structure = getIntent().getStringExtra("structure");
                structureId = getIntent().getStringExtra("structure_id");
                formName = getIntent().getStringExtra("form");
                isSample = getIntent().getStringExtra("is_sample");
                break;
            default:
                windowType = "normal";
                language = "1";
                structure = getIntent().getStringExtra("structure");
                structureId = getIntent().getStringExtra("structure_id");
                formName = getIntent().getStringExtra("form");
                sectionsLeft = Integer.parseInt(getIntent().getStringExtra("sections"));
                System.out.println("sections" + sectionsLeft);
                sectionId = Integer.parseInt(getIntent().getStringExtra("section_id"));
                noRepeat = Integer.parseInt(getIntent().getStringExtra("no_repeat"));
                questionId = Integer.parseInt(getIntent().getStringExtra("question_id"));
                isSample = getIntent().getStringExtra("is_sample");
                break;
        }
        actionBar.setTitle(structure);
        // The mandatory photo lists start empty for this instance; loadQuestions fills them as
        // rows are built.
        imageQuestionIds.clear();
        multiImageQuestionIds.clear();
        createPhotoTable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(policy);
        }
        // Every flag starts true, so a section passes until a watcher reports a problem. A field
        // that is never edited leaves its flag true and relies on checkMandatoryFields.
        basicValid = true;
        textFieldsValid = true;
        numberValid = true;
        spinnerValid = true;
        dateSelected = true;
        decimalValid = true;
        // Rows still tagged '999' or '9999' belong to no saved section, because saving rewrites
        // formid to the form name, so they are removed before this section starts.
        try {
            SQLiteDatabase db = dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
            db.execSQL("DELETE FROM photo_description WHERE  formid='999';");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SQLiteDatabase db = dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
            db.execSQL("DELETE FROM photo_description WHERE  formid='9999';");
        } catch (Exception e) {
            e.printStackTrace();
        }
        landTypeSpinner = (Spinner) findViewById(R.id.chooseLandtype);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        questionContainer = (LinearLayout) findViewById(R.id.seachll);
        registrationPrefs = getSharedPreferences("Registration", MODE_PRIVATE);
        userId = registrationPrefs.getInt("id", 0);
        // Without a stored registration id, the registration screen is started, but this activity
        // still finishes setting itself up underneath it.
        if (userId == 0) {
            startActivity(new Intent(getApplicationContext(), RegistrationActivity2.class));

            Toast.makeText(getApplicationContext(), "User Registration Required", Toast.LENGTH_LONG).show();
        }
        // form_ans12 keeps one row per saved section: values_form holds the answers JSON,
        // section_id the section, and program_id the '909' or '999' marker that the save dialogs
        // change.
        formDb = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        String createResults = "CREATE TABLE IF NOT EXISTS form_ans12" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "form_type VARCHAR," +
                "date VARCHAR," +
                "formname VARCHAR," +
                "values_form TEXT," +
                "photo_uri VARCHAR," +
                "sheet_type TEXT," +
                "category VARCHAR," +
                "area TEXT," +
                "state TEXT," +
                "state_id TEXT," +
                "district TEXT," +
                "district_id TEXT," +
                "block TEXT," +
                "block_id TEXT," +
                "village TEXT," +
                "village_id TEXT," +
                "sync_flag VARCHAR," +
                "data_type VARCHAR," +
                "data_type_id VARCHAR," +
                "window_type VARCHAR," +
                "program_id VARCHAR," +
                "section_id VARCHAR" +
                ");";
        formDb.execSQL(createResults);

        progressBar.setVisibility(View.VISIBLE);
        formDb = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);

        String progressDialogText;
        if (windowType.equals("input"))
            progressDialogText = "Preparing questions of " + structure + "...";
        else progressDialogText = "Calculating result of " + structure + "...";

        // Question loading is posted 500 ms later on the main thread's Handler, after the progress
        // dialog is showing. The dialog can't be cancelled and is dismissed when loadForms
        // returns.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please wait", progressDialogText, true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadForms();
                progressDialog.dismiss();

            }
        }, 500);

        nextButton = (Button) findViewById(R.id.next);

        ready = true;

        //get the user details
        try {
            // Any exception, for example a phone-state permission that isn't granted, leaves
            // deviceId empty; the mapping file written on save uses ANDROID_ID instead.
            TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tMgr.getDeviceId();
        } catch (Exception e) {
            deviceId = "";
        }
        dateTime = DateFormat.getDateTimeInstance().format(
                Calendar.getInstance().getTime());
        Log.i("DATE & ID", dateTime + "  " + deviceId);

        questionContainer.removeAllViews();

        // Choosing a form resets the screen: the photo lists and the unsaved photo rows are
        // cleared, the container is emptied, and the lists behind the spinner are read at position
        // - 1 before loadQuestions runs.
        landTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                imageQuestionIds.clear();
                multiImageQuestionIds.clear();

                try {
                    SQLiteDatabase db = dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
                    db.execSQL("DELETE FROM photo_description WHERE  formid='999';");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SQLiteDatabase db = dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
                    db.execSQL("DELETE FROM photo_description WHERE  formid='9999';");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    questionContainer.removeAllViews();
                    // For position 0, the hint row, formNames.get(-1) throws, and the outer catch
                    // leaves the container empty.
                    String formname = String.valueOf(formNames.get(position - 1));

                    try {
                        int selectedItemPosition = landTypeSpinner.getSelectedItemPosition();
                        formType = String.valueOf(formIds.get(selectedItemPosition - 1)); //get form type  which corresponds to id on database
                        surveyName = String.valueOf(surveyNames.get(selectedItemPosition - 1));
                        selectedFormName = String.valueOf(formNames.get(selectedItemPosition - 1));
                        loadQuestions();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Save/Submit button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order: the photo checks set imagesValid and multiImagesValid; then
                // checkMandatoryFields, isLandTypeSelected and checkDateFieldsFilled run, stopping
                // at the first false; then the flags are checked. The log lines below also call
                // two of the checks, so their error marks are already set before the real test
                // runs.
                checkImagesValid();
                checkMultiImagesValid();
                System.out.println("booleanvalue" + basicValid + textFieldsValid + spinnerValid + numberValid + ready + imagesValid + multiImagesValid);
                System.out.println("here" + checkMandatoryFields() + isLandTypeSelected());

                boolean validate_dateFields = checkDateFieldsFilled();
                System.out.println("validate_dateFields" + validate_dateFields);
                if (checkMandatoryFields() && isLandTypeSelected() && checkDateFieldsFilled()) {
                    System.out.println("date_boolean" + dateSelected);
                    // Every flag must be true, including ready, which onCreate sets and nothing
                    // here clears.
                    if (basicValid && textFieldsValid && spinnerValid && numberValid && ready && multiImagesValid && imagesValid && decimalValid) {

                        // collectAnswers runs only after validation, so the map reflects the views
                        // at the moment of saving.
                        collectAnswers();

                        try {
                            // Position minus one indexes surveyTypeValues past the hint row. Any
                            // exception is printed, and dataType and dataTypeId keep their
                            // previous values.
                            int selectedItemPosition = surveyTypeSpinner.getSelectedItemPosition();
                            dataTypeId = String.valueOf(surveyTypeValues.get(selectedItemPosition - 1)); //get form type  which corresponds to id on database
                            dataType = surveyTypeSpinner.getSelectedItem().toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ContentValues contentValues = new ContentValues();

                        String s1 = answers.toString();
                        // new JSONObject(answers) turns the map into the values_form text, such as
                        // {"12":"Yes","15":"farmer_s"}.
                        JSONObject values_form = new JSONObject(answers);
                        contentValues.put("values_form", values_form.toString());
                        // Each section's row is written with program_id "909" until a final save
                        // dialog changes it.
                        contentValues.put("program_id", "909");

                        System.out.println("json is=" + values_form.toString());

                        // Disabled so the button can't start a second save while this one runs. It
                        // is enabled again after the row is stored, in the output dialog's button,
                        // and on failure.
                        nextButton.setEnabled(false);
                        Date today = Calendar.getInstance().getTime();
                        DateFormat order_date = null;
                        // HH gives a 24-hour time, so the stored date sorts as text in time order.
                        order_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //hours are a 24 hour clock
                        String _date = order_date.format(today);

                        DateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy");
                        String date = formattedDate.format(today);
                        String receivedSchemeName = formName;

                        contentValues.put("form_type", structureId);
                        contentValues.put("formname", receivedSchemeName);
                        contentValues.put("date", _date);
                        contentValues.put("category", category);
                        contentValues.put("area", area);
                        System.out.println("image path==" + photoPath);
                        contentValues.put("photo_uri", photoPath);
                        contentValues.put("sheet_type", windowType);
                        contentValues.put("sync_flag", "0");
                        contentValues.put("data_type", dataType);
                        contentValues.put("data_type_id", dataTypeId);
                        contentValues.put("section_id", sectionId);
                        SharedPreferences regDetails = getSharedPreferences("Registration", MODE_PRIVATE);
                        String userId = String.valueOf(regDetails.getInt("user_id", 0));
                        String name = regDetails.getString("name", "");
                        String lastName = regDetails.getString("lname", "");

                        try {
                            writableDb = dynamic_form.this.openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                            // The section_repeat value read here is only logged; the routing
                            // further down reads it again.
                            String sectionRepeatStr = FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "section_repeat");

                            System.out.println("issectionrepeat_txt" + sectionRepeatStr);
                            //write data
                            Long formInsertId = writableDb.insert("form_ans12", null, contentValues);
                            // The insert above returns the new row id, or -1 if it fails, and that
                            // id goes into each photo row's description.
                            // FesDataHelper.incrementPref then updates this section's count in
                            // sectiondb, which getSectionPref reads back for the repeat rules and
                            // the section title.
                            FesDataHelper.incrementPref(getApplicationContext(), String.valueOf(sectionId), "1", "sectiondb");

                            // Placeholder photo rows of both kinds are re-tagged with the form
                            // name and linked to the new row through description. They stop
                            // counting as unsaved, so the next section's checks start empty.
                            contentValues = new ContentValues();
                            contentValues.put("formid", formName);
                            contentValues.put("description", formInsertId);
                            writableDb = dynamic_form.this.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null);
                            try {
                                writableDb.update("photo_description", contentValues, "formid='999'", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                writableDb.update("photo_description", contentValues, "formid='9999'", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The mapping file gets this form's saved answers, then an object with
                            // the user, device, form type and section ids, then the form's photo
                            // rows, all as one JSON array. It replaces the previous section's
                            // file.
                            OfflineDataReader offlineReader = new OfflineDataReader();
                            JSONArray formData = new JSONArray();
                            formData = offlineReader.getFormAnswers(getApplicationContext(), formName);
                            OfflineDataReader photoReader = new OfflineDataReader();

                            String photoQuery = "SELECT * FROM photo_description WHERE formid='" + formName + "'";
                            JSONArray jPhotos = new JSONArray();
                            jPhotos = photoReader.getImages(getApplicationContext(), photoQuery);
                            SharedPreferences registrationPrefs = getSharedPreferences("Registration", MODE_PRIVATE);
                            String userIdText = String.valueOf(registrationPrefs.getInt("user_id", 0));
                            // ANDROID_ID identifies the device in the mapping file; deviceId from
                            // onCreate is not used here.
                            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            JSONObject fields = new JSONObject();
                            fields.put("user_id", userIdText);
                            fields.put("device_id", android_id);
                            fields.put("form_type", formType);
                            fields.put("section_id", sectionId);
                            System.out.println("user_id" + userIdText);
                            formData.put(fields);
                            formData.put(jPhotos);
                            writeMappingFile(getApplicationContext(), formName, formData.toString());
                            System.out.println("json form data" + formData.toString());

                            // An output window ends after one save with the final dialog. Other
                            // windows use section_repeat to decide what comes next.
                            if (windowType.equals("output")) {
                                final Dialog dialogOutput = new Dialog(dynamic_form.this);
                                dialogOutput.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogOutput.setCancelable(false);
                                dialogOutput.setContentView(R.layout.dialog_box_text_formname);
                                TextView text_formName = (TextView) dialogOutput.findViewById(R.id.text_formname);
                                text_formName.setText("Form name saved as :");
                                TextView text = (TextView) dialogOutput.findViewById(R.id.text_dialog);
                                text.setText(formName);
                                Button dialogOutputButton = (Button) dialogOutput.findViewById(R.id.btn_dialog);
                                dialogOutputButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FesDataHelper.logTelemetry(getApplicationContext(), "SAVE", formName);
                                        FesDataHelper.addToPref(getApplicationContext(), "survey_counter", "1", "commonDB");
                                        Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                                        startActivity(intent);
                                        finish();
                                        dialogOutput.dismiss();
                                        nextButton.setEnabled(true);

                                    }
                                });
                                dialogOutput.show();
                            } else {
                                nextButton.setEnabled(true);
                                String sectionRepeatText = FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "section_repeat");
                                System.out.println("section_repeat123" + FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "section_repeat"));
                                // section_repeat "1" asks whether to fill the same section again.
                                if (sectionRepeatText.equals("1")) {
                                    showContinueDialog("Do you want to continue?");
                                } else if (sectionRepeatText.equals("2") || sectionRepeatText.equals("3")) {
                                    // Types "2" and "3" repeat the section until the count of
                                    // saved entries reaches a target. For "2" the target is the
                                    // section's no_repeat setting: with no_repeat 3, the first two
                                    // saves reopen the section and the third moves on. For "3" the
                                    // target is an earlier answer.
                                    int actual = 0;
                                    int musthave = 0;
                                    // actual is read after incrementPref has run for this save, so
                                    // it includes the entry just stored.
                                    if (sectionRepeatText.equals("2")) {
                                        actual = Integer.parseInt(FesDataHelper.getSectionPref(getApplicationContext(), String.valueOf(sectionId)));
                                        musthave = Integer.parseInt(FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "no_repeat"));
                                        System.out.println("actual" + actual + "musthave" + musthave);
                                    } else {
                                        System.out.println("into the section intent 3 else");
                                        actual = Integer.parseInt(FesDataHelper.getSectionPref(getApplicationContext(), String.valueOf(sectionId)));
                                        // For "3", the target is the integer answer to the
                                        // question named in the section's question_id setting. It
                                        // is looked up the same way getSavedAnswer does it, and
                                        // stays 0 when nothing matches, so the section is not
                                        // repeated.
                                        String questionIds = String.valueOf(FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "question_id"));
                                        //retrieve values for the section previously formed
                                        JSONArray sheets = new JSONArray();
                                        try {
                                            OfflineDataReader sheetReader = new OfflineDataReader();
                                            String queryform = "SELECT * FROM form_ans12 WHERE formname=" + "'" + formName + "'" + " AND section_id=" + "'" + FesDataHelper.getDynamicSectionId(getApplicationContext(), questionIds) + "'";
                                            System.out.println("query" + queryform);
                                            sheets = sheetReader.querySheets(getApplicationContext(), queryform, formName, structure);
                                            System.out.println("jphoto" + sheets);

                                            for (int i = 0; i < sheets.length(); i++) {
                                                JSONObject jsonObject = sheets.getJSONObject(i);
                                                System.out.println("object 0 is " + jsonObject.toString());
                                                Iterable<String> keys = toIterable(jsonObject.keys());
                                                for (String key : keys) {
                                                    if (key.equals("values_form")) {
                                                        String content = String.valueOf(jsonObject.get(key));
                                                        JSONObject jObjValue = new JSONObject(content);
                                                        Iterable<String> valuekeys = toIterable(jObjValue.keys());
                                                        for (String valueskey : valuekeys) {
                                                            if (valueskey.equals(questionIds)) {
                                                                String valuess = String.valueOf(jObjValue.get(valueskey));
                                                                System.out.println(valueskey + "+=" + valuess);
                                                                try {
                                                                    musthave = Integer.parseInt(valuess);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    System.out.println("actual==" + actual);
                                    System.out.println("musthave==" + musthave);
                                    //repeat the section until the required number of entries is reached
                                    if (actual < musthave) {
                                        // A repeat reopens the same section_id with sectionsLeft
                                        // unchanged and question_id "0"; no_repeat comes from the
                                        // section setting for "2" and is "0" for "3".
                                        Intent intent = new Intent(dynamic_form.this, dynamic_form.class);
                                        intent.putExtra("window_type", "normal");
                                        intent.putExtra("structure", structure);
                                        intent.putExtra("structure_id", structureId);
                                        intent.putExtra("formname", formName);
                                        intent.putExtra("is_sample", isSample);
                                        intent.putExtra("sections", String.valueOf(sectionsLeft));
                                        intent.putExtra("section_id", String.valueOf(sectionId));
                                        if (sectionRepeatText.equals("2")) {
                                            intent.putExtra("no_repeat", FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(sectionId), structureId, "no_repeat"));
                                        } else {
                                            intent.putExtra("no_repeat", "0");
                                        }
                                        intent.putExtra("question_id", "0");
                                        intent.putExtra("form", formName);
                                        startActivity(intent);
                                    } else {
                                        // Once the target is reached, this takes the same
                                        // next-section or final-save step as navigateSection.
                                        if (sectionsLeft != 1) {
                                            FesDataHelper.clearSectionDb(getApplicationContext(), "sectiondb");
                                            Intent intent = new Intent(dynamic_form.this, dynamic_form.class);
                                            intent.putExtra("window_type", "normal");
                                            intent.putExtra("structure", structure);
                                            intent.putExtra("structure_id", structureId);
                                            intent.putExtra("formname", formName);
                                            intent.putExtra("form", formName);
                                            intent.putExtra("is_sample", isSample);
                                            sectionsLeft--;
                                            intent.putExtra("sections", String.valueOf(sectionsLeft));
                                            sectionId++;
                                            intent.putExtra("section_id", String.valueOf(sectionId));
                                            intent.putExtra("no_repeat", String.valueOf(noRepeat));
                                            intent.putExtra("question_id", String.valueOf(questionId));
                                            startActivity(intent);
                                        } else {
                                            final Dialog dialogOutput = new Dialog(dynamic_form.this);
                                            dialogOutput.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialogOutput.setCancelable(false);
                                            dialogOutput.setContentView(R.layout.dialog_box_text_formname);
                                            TextView text_formName = (TextView) dialogOutput.findViewById(R.id.text_formname);
                                            text_formName.setText("Form name saved as :");
                                            TextView text = (TextView) dialogOutput.findViewById(R.id.text_dialog);
                                            text.setText(formName);
                                            Button dialogOutputButton = (Button) dialogOutput.findViewById(R.id.btn_dialog);

                                            dialogOutputButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ContentValues dataForChild = new ContentValues();
                                                    dataForChild.put("program_id", "999");
                                                    writableDb = dynamic_form.this.openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                                                    try {
                                                        writableDb.update("form_ans12", dataForChild, "program_id='909' AND formname=?", new String[]{formName});
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    FesDataHelper.logTelemetry(getApplicationContext(), "SAVE", formName);
                                                    FesDataHelper.addToPref(getApplicationContext(), "survey_counter", "1", "commonDB");
                                                    Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    dialogOutput.dismiss();
                                                    nextButton.setEnabled(true);
                                                }
                                            });
                                            dialogOutput.show();
                                        }
                                    }
                                } else if (sectionRepeatText.equals("4")) {
                                    // section_repeat "4" checks whether the next section is
                                    // needed. That section's question_id setting names a question:
                                    // a saved answer of "0", or no answer found, ends the form
                                    // here; any other value, such as "2", continues to the next
                                    // section.
                                    int section_id = 0;
                                    section_id = sectionId + 1;
                                    //Get section answer
                                    String sectionAnswer = FesDataHelper.getSectionValue(getApplicationContext(), String.valueOf(section_id), structureId, "question_id");
                                    System.out.println("getAnswer" + sectionAnswer + getSavedAnswer(sectionAnswer));
                                    if (getSavedAnswer(sectionAnswer).equals("0")) {
                                        navigateSection("save");
                                    } else {
                                        navigateSection("notsave");
                                    }


                                } else {
                                    // Any other section_repeat value moves straight on. Unlike the
                                    // repeat paths, this step keeps the sectiondb counts and sends
                                    // no_repeat and question_id as "0".
                                    if (sectionsLeft != 1) {
                                        Intent intent = new Intent(dynamic_form.this, dynamic_form.class);
                                        intent.putExtra("window_type", "normal");
                                        intent.putExtra("structure", structure);
                                        intent.putExtra("structure_id", structureId);
                                        intent.putExtra("formname", formName);
                                        intent.putExtra("is_sample", isSample);
                                        sectionsLeft--;
                                        intent.putExtra("sections", String.valueOf(sectionsLeft));
                                        sectionId++;
                                        intent.putExtra("section_id", String.valueOf(sectionId));
                                        intent.putExtra("no_repeat", "0");
                                        intent.putExtra("question_id", "0");
                                        intent.putExtra("form", formName);
                                        startActivity(intent);
                                    } else {
                                        final Dialog dialogOutput = new Dialog(dynamic_form.this);
                                        dialogOutput.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogOutput.setCancelable(false);
                                        dialogOutput.setContentView(R.layout.dialog_box_text_formname);
                                        TextView text_formName = (TextView) dialogOutput.findViewById(R.id.text_formname);
                                        text_formName.setText("Form name saved as :");
                                        TextView text = (TextView) dialogOutput.findViewById(R.id.text_dialog);
                                        text.setText(formName);
                                        Button dialogOutputButton = (Button) dialogOutput.findViewById(R.id.btn_dialog);
                                        dialogOutputButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ContentValues dataForChild = new ContentValues();
                                                dataForChild.put("program_id", "999");
                                                writableDb = dynamic_form.this.openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                                                try {
                                                    writableDb.update("form_ans12", dataForChild, "program_id='909' AND formname=?", new String[]{formName});
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                FesDataHelper.logTelemetry(getApplicationContext(), "SAVE", formName);
                                                FesDataHelper.addToPref(getApplicationContext(), "survey_counter", "1", "commonDB");
                                                Intent intent = new Intent(dynamic_form.this, MainMapActivity.class);
                                                startActivity(intent);
                                                finish();
                                                dialogOutput.dismiss();
                                                nextButton.setEnabled(true);
                                            }
                                        });
                                        dialogOutput.show();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception after validation enables the button again. If it
                            // happened after the insert, the row is already stored, so saving
                            // again adds another row.
                            nextButton.setEnabled(true);
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when a validity flag is false, for example a mandatory number
                        // field that was edited and then emptied.
                        nextButton.setEnabled(true);
                        Toast.makeText(context,
                                "All * marked fields are mandatory",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    nextButton.setEnabled(true);
                    Toast.makeText(context,
                            "All * marked fields are mandatory",
                            Toast.LENGTH_SHORT).show();
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Rebuilds the menu: a "Select languages" submenu with id 88, containing one item per language
     * name whose item id is its index + 1, which onOptionsItemSelected maps back to languageCodes.
     * On the first call languageMenu is null, so the clear throws and is caught. With no
     * languages, the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.clear();
        try {
            languageMenu.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("name sixe" + languageNames.size());
        if (languageNames.size() > 0) {
            languageMenu = menu.addSubMenu(0, 88, 0, "Select languages");
            for (int i = 0; i < languageNames.size(); i++) {
                String s = String.valueOf(languageNames.get(i));
                languageMenu.add(i, i + 1, 0, s);
            }
        }
        return true;
    }

    /**
     * Home opens the back confirmation, and item 88 only opens the submenu. Any other id is a
     * language item: id 2 selects languageCodes.get(1), after which the container is emptied and
     * the questions are rebuilt in that language.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case 88:
                return true;

        }
        int itemId = item.getItemId();
        System.out.println("item id" + itemId);
        language = String.valueOf(languageCodes.get(itemId - 1));
        String s = String.valueOf(languageNames.get(itemId - 1));
        questionContainer.removeAllViews();
        loadQuestions();
        return true;
    }

    /**
     * Reloads the language list on every resume, which also resets language to the first id.
     */
    @Override
    public void onResume() {
        super.onResume();
        //load a list of languages
        loadLanguages();
    }

    /**
     * Opens the gallery with request code 1 and records captureType and photoButton; the GridView
     * argument is not stored.
     */
    public final void launchGalleryForGrid(GridView value, String type, Button photoButton) {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.captureType = type;
        this.photoButton = photoButton;
        startActivityForResult(i, 1);
    }

    /**
     * Also records the ImageView as photoView, so the single-photo result can be shown in it.
     */
    public final void launchGalleryForView(ImageView value, String type, Button photoButton) {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.captureType = type;
        this.photoView = value;
        this.photoButton = photoButton;
        startActivityForResult(i, 1);
    }

    /**
     * Refills the parallel lists languageCodes and languageNames from the languages table and sets
     * language to the first id. On an empty table, the first read in the do-while throws; the
     * lists stay empty and language keeps its earlier value.
     */
    public final void loadLanguages() {
        languageCodes.clear();
        languageNames.clear();
        //load languages
        try {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);
            Cursor langCursor = database.rawQuery("SELECT * FROM languages", null);
            langCursor.moveToFirst();
            do {
                String code = langCursor.getString(langCursor.getColumnIndex("id"));
                String name = langCursor.getString(langCursor.getColumnIndex("language_name"));
                System.out.println("lang====" + name);
                languageCodes.add(code);
                languageNames.add(name);
            } while (langCursor.moveToNext());
            langCursor.close();
            language = String.valueOf(languageCodes.get(0));
        } catch (Exception e) {
            System.out.println("error is" + e.toString());
            e.printStackTrace();
        }

    }

    //  check if a form has been selected in the land type spinner
    public boolean isLandTypeSelected() {
        // Returns true when landTypeSpinner has a non-null selected item. Otherwise, including
        // when the spinner itself is null, it shows a toast and returns false.
        try {
            if (landTypeSpinner != null && landTypeSpinner.getSelectedItem() != null) {
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Opens a chooser for openable PDF content with the given request code, which onActivityResult
     * receives back. From KitKat on, it sets the MIME type and EXTRA_MIME_TYPES. On earlier
     * versions the types are joined with "|", and "application/pdf|" loses its last character to
     * become "application/pdf".
     */
    public final void launchPdfChooser(int which, TextView pdfName, final Button photoButton) {
        String[] mimeTypes =
                {"application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }


        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), which);
    }

    /**
     * Runs formula as JavaScript and returns the result's string form: "2+3*4" evaluates to 14.
     * Optimization level -1 selects the interpreter, the mode Rhino needs on Android, where the
     * JVM bytecode it would otherwise generate can't be loaded. The scope holds only the standard
     * JavaScript objects. A script error throws out of this method.
     */
    public String evaluateFormula(String formula) {
        org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
        rhino.setOptimizationLevel(-1);
        Scriptable scope = rhino.initSafeStandardObjects();
        Object result = rhino.evaluateString(scope, formula, "<cmd>", 1, null);
        Log.d("calculation", "" + result);

        return result.toString();
    }

    /**
     * Starts a fresh instance of the same section: the same sections and section_id, with
     * no_repeat and question_id set to "0". This instance is not finished.
     */
    public final void restartForm() {
        Intent intent = new Intent(getApplicationContext(), dynamic_form.class);
        intent.putExtra("window_type", "normal");
        intent.putExtra("structure", structure);
        intent.putExtra("structure_id", structureId);
        intent.putExtra("form", formName);
        intent.putExtra("formname", formName);
        intent.putExtra("sections", String.valueOf(sectionsLeft));
        intent.putExtra("section_id", String.valueOf(sectionId));
        intent.putExtra("no_repeat", "0");
        intent.putExtra("question_id", "0");
        intent.putExtra("is_sample", isSample);
        startActivity(intent);
    }

    /**
     * Camera capture for a multi-image question, using request code 100 like the single-photo
     * capture; captureType, not the request code, tells onActivityResult to store a '999' row.
     */
    public final void launchCameraForGrid(GridView im_photo, String type, Button photoButton) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create Intent to take a picture and return control to the calling application
        captureUri = createOutputUri(1); // create a file to save the image
        System.out.println("file uri" + captureUri);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                captureUri);
        this.captureType = type;
        this.photoButton = photoButton;
        // start the image capture Intent
        startActivityForResult(intent, 100);
    }


}
