/*
 * Collects one crop-survey entry for a farmer and then opens the section-by-section form in
 * dynamic_form. The user walks a cascade of dropdowns filled from a local village_data.db (state,
 * district, block, panchayat, village, then farmer), or takes the farmer from a QR code read by
 * the camera scanner or from a gallery image. Each level of the cascade clears the lists below it
 * before it reloads. Radio handlers set the season, sample, category and primary-crop answers,
 * along with the flags that gate the Next button, and the season and month choices decide which
 * crops and structures are offered. On Next the answers are checked, copied into fields by
 * saveData, written to the CLART_Questions preferences and inserted as one MIS_dataT11 row in the
 * Agri_MIS database, and after that dynamic_form starts with the structure id, its section count
 * and its repeat settings. Nearly all state sits in public fields of the activity, so the order of
 * the user's picks decides what each later method reads.
 */
package fes.org.in.det_Meghalaya.Map;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.registration.DatePickerFragment;
import app.registration.FieldValidator;
import app.registration.FesDataHelper;
import app.registration.HintSpinnerAdapter;
import app.registration.RegistrationActivity2;

import app.ui.popup.PopupHelper;

import app.util.DateCalculator;
import app.util.DateHelper;

import com.shuhart.stepview.StepView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.form.ActivityQR;
import fes.org.in.det_Meghalaya.form.dynamic_form;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is also its own item-selected listener, but its onItemSelected is empty. The
 * structure spinner keeps that empty listener, so a structure pick changes nothing until Next
 * reads getSelectedItem; the three answer spinners have it replaced by their own anonymous
 * listeners further down in onCreate.
 */
public class Questions extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {
    public Uri imageUri;
    public ImageView imageView, cameraImage;
    /**
     * The state, district, block and village fields become visible only when the matching
     * dropdown's selected text is "OTHER"; the four area fields are the inputs that validateFields
     * and checkAreaValues check.
     */
    public EditText nameField,
            phoneField,
            stateField,
            districtField,
            blockField,
            villageField,
            ownAreaField,
            leasedAreaField,
            ownAreaProField,
            leasedAreaProField,
            dateField,
            habitationField;
    /**
     * These layouts show or hide whole questions; a hidden sample or category layout counts as
     * already answered when Next is pressed.
     */
    public LinearLayout habitationLayout,
            croppingLayout,
            croppingLayout2,
            categoryLayout, sampleLayout,
            sampleLayout2, primaryLayout, monthLayout,
            croppingProLayout, croppingProLayout2;
    public Button nextButton;
    /**
     * Assigned only in createTable, so createTable has to run before insertRecord uses it; the
     * Next handler calls them in that order.
     */
    public SQLiteDatabase database;
    public SharedPreferences registrationPrefs;
    public SharedPreferences questionsPrefs;
    public SharedPreferences gpsPrefs;
    public SharedPreferences bsrPrefs;
    /**
     * Read from the "Registration" preferences under "id"; 0, the default when the key is absent,
     * sends the user to registration.
     */
    public int registrationId;
    public StepView stepView;
    /**
     * The *Id fields are set by the cascade listeners from the id lists at the chosen position,
     * and they are saved alongside the names at Next.
     */
    public String insertQuery, month, stateId, districtId, blockId, villageId,
            panchayatId, districtName, blockName;
    public String userId, photoPath, timestamp, farmerName, phone, date, imagePath,
            farmerData, deviceId, startTime, latitudeString, longitudeString, structureName,
            structureId, farmerId, latitudeText, longitudeText, screenshotPath, blockCode,
            villageName, villageCode, selectedProgram, farmerCategory, programId, uid;
    /**
     * farmerNameSelected and programId hold the chosen farmer's name and id, whether they came
     * from the farmer dropdown or from a QR code.
     */
    public String village, habitation, recommendationText, season, ownArea, farmerNameSelected,
            conditionText, useText, comments, panchayat, panchayatName, primaryAnswer, sampleAnswer;
    /**
     * At Next, state, district and block are overwritten with the crop id, the month number and
     * the season, and those values are what savePreferences and insertRecord write into the state,
     * district and block columns.
     */
    public String block, state, structure, use, district, leasedAreaPro, ownAreaPro;
    public String recommendation, condition, leasedArea, formType, tech, sor;
    public String formTypeId, formTypeName;
    /**
     * The first entry of each option array is the prompt text; choosing it stores that prompt text
     * as the answer, because the listeners copy the item text without checking it.
     */
    public String[] colorOptions = {"Please select answer", "Green", "Yellow", "Red", "Purple", "Light blue"};
    public String[] yesNoOptions = {"Please select answer", "Yes", "No"};
    public String[] yesNoOptions2 = {"Please select answer", "Yes", "No"};
    /**
     * Taken from the "lat" and "lng" extras with 0 as the default, so a missing extra is saved as
     * the text "0.0".
     */
    public double latitude, longitude;
    public Spinner stateSpinner, districtSpinner, blockSpinner,
            panchayatSpinner, villageSpinner, formTypeSpinner, programSpinner, monthSpinner;
    public Spinner structureSpinner, cropSpinner;
    /**
     * All four flags must be true before Next will save; seasonChecked starts false and the others
     * start false as Java defaults, and each is set by a radio handler or by a hidden layout.
     */
    public boolean seasonChecked = false, sampleChecked, categoryChecked, primaryChecked;
    public ImageButton cameraButton, infoButton;
    public Uri cameraUri;
    public File cameraFile;
    /**
     * Every names list is filled in the same cursor loop as its ids list, so index k of one
     * matches index k of the other; listeners rely on this when they read the id at spinner
     * position minus one.
     */
    public ArrayList stateNames = new ArrayList();
    public ArrayList stateIds = new ArrayList();
    public ArrayList districtNames = new ArrayList();
    public ArrayList districtIds = new ArrayList();
    public ArrayList blockNames = new ArrayList();
    public ArrayList blockIds = new ArrayList();
    public ArrayList panchayatNames = new ArrayList();
    public ArrayList panchayatIds = new ArrayList();
    public ArrayList villageNames = new ArrayList();
    public ArrayList villageIds = new ArrayList();
    public ArrayList farmerNames = new ArrayList();
    public ArrayList farmerIds = new ArrayList();
    public ArrayList structureNames = new ArrayList();
    public ArrayList structureIds = new ArrayList();
    public ArrayList cropNames = new ArrayList();
    public ArrayList cropIds = new ArrayList();
    public ArrayList formTypeNames = new ArrayList();
    public ArrayList formTypeIds = new ArrayList();
    /**
     * Parallel lists: January sits at index 0 beside "1", so the month number stored for a pick is
     * the string that loadStructures looks for in a form's month list.
     */
    public ArrayList monthNames = new ArrayList();
    public ArrayList monthNumbers = new ArrayList();
    /**
     * Read in onOptionsItemSelected at menu item id minus one, paired by index the same way as the
     * other names and ids lists.
     */
    public ArrayList menuIds = new ArrayList();
    public ArrayList menuTexts = new ArrayList();
    public PopupHelper infoPopup;
    public View infoView;
    public String formName, typeName;
    /**
     * One field shared by all five text watchers, so it holds the result for whichever watched
     * field changed last.
     */
    public boolean validInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the findViewById calls below, so the layout is set first.
        setContentView(R.layout.questions);
        getSupportActionBar().show();

        // With 3, 4, 5 only the third test holds (5 > 4 and 4 > 3), so this logs "5is greater".
        compareNumbers(3, 4, 5);

        stepView = findViewById(R.id.step_view);
        // The step indicator is given eight steps; nothing in this activity moves it to a later
        // step.
        stepView.setStepsNumber(8);

        sampleLayout2 = findViewById(R.id.linear_sample);
        monthLayout = findViewById(R.id.linear_month);
        primaryLayout = findViewById(R.id.linear_primary);
        monthSpinner = findViewById(R.id.select_month);
        stateSpinner = findViewById(R.id.select_state);
        districtSpinner = findViewById(R.id.select_district);
        blockSpinner = findViewById(R.id.select_block);
        panchayatSpinner = findViewById(R.id.select_panchayat);
        villageSpinner = findViewById(R.id.select_village);
        programSpinner = findViewById(R.id.select_program);
        croppingLayout = findViewById(R.id.linear_cropping);
        croppingLayout2 = findViewById(R.id.linear_cropping_1);
        croppingProLayout = findViewById(R.id.linear_cropping_pro);
        croppingProLayout2 = findViewById(R.id.linear_cropping_pro1);
        ownAreaField = findViewById(R.id.edt_crop_own);
        leasedAreaField = findViewById(R.id.edt_crop_leased);
        ownAreaProField = findViewById(R.id.edt_crop_own_pro);
        leasedAreaProField = findViewById(R.id.edt_crop_leased_pro);
        structureSpinner = findViewById(R.id.simpleSpinner_struct);
        cropSpinner = findViewById(R.id.spCrop);

        // Form types and their ids are paired by index: Testing gives "1", Training gives "0" and
        // Actual gives "2", so the order of these adds must stay in step with the ids below.
        formTypeNames.add("Testing");
        formTypeNames.add("Training");
        formTypeNames.add("Actual");
        formTypeIds.add("1");
        formTypeIds.add("0");
        formTypeIds.add("2");

        monthNames.add("January");
        monthNames.add("February");
        monthNames.add("March");
        monthNames.add("April");
        monthNames.add("May");
        monthNames.add("June");
        monthNames.add("July");
        monthNames.add("August");
        monthNames.add("September");
        monthNames.add("October");
        monthNames.add("November");
        monthNames.add("December");

        // Month numbers are stored as text without leading zeros, because loadStructures compares
        // them as strings against the comma lists in the forms table.
        monthNumbers.add("1");
        monthNumbers.add("2");
        monthNumbers.add("3");
        monthNumbers.add("4");
        monthNumbers.add("5");
        monthNumbers.add("6");
        monthNumbers.add("7");
        monthNumbers.add("8");
        monthNumbers.add("9");
        monthNumbers.add("10");
        monthNumbers.add("11");
        monthNumbers.add("12");

        //Creating the ArrayAdapter instance having months list
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, monthNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        // Every dropdown here is wrapped in HintSpinnerAdapter with the nothing_selected layout,
        // and every listener shifts the position down by one before it indexes a list, so the two
        // have to stay matched.
        monthSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));

        formTypeSpinner = findViewById(R.id.select_form_data_type);

        ArrayAdapter aa_form_type = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, formTypeNames);
        aa_form_type.setDropDownViewResource(R.layout.dropdown);
        formTypeSpinner.setAdapter(new HintSpinnerAdapter(aa_form_type, R.layout.nothing_selected, this));

        // Empty arguments fill the state list with no preselection; the block at the end of
        // loadStates that selects and locks a state runs only for a non-empty id.
        loadStates("", "");

        infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);

        // infoView is the view shown inside the info popup
        infoView = LayoutInflater.from(this).inflate(R.layout.info_popup, null);
        // The popup content is inflated once here and reused each time the info button is pressed.
        infoPopup = new PopupHelper(infoView);
        infoPopup.setTouchable(true);

        // A tap anywhere on the popup content closes it.
        infoView.setOnClickListener(v -> infoPopup.dismiss());

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position 0 gives index -1, ArrayList.get throws, and the catch leaves month
                    // and the structure list unchanged; picking March at position 3 reads
                    // monthNumbers[2], which is "3".
                    String month_id = String.valueOf(monthNumbers.get(i - 1));
                    month = month_id;
                    // loadStructures reads season too, so the structure list depends on the season
                    // radio chosen earlier; the month layout becomes visible only after a season
                    // radio is pressed.
                    loadStructures(month, season);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        formTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // This local only confirms that the position maps to a form type, since
                    // position 0 throws and skips the name; the formTypeId field itself is set
                    // from the position again when Next is pressed.
                    String formTypeId = String.valueOf(formTypeIds.get(i - 1));

                    formTypeName = formTypeSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new state makes every lower list stale, so district, block, panchayat and
                // village lists and adapters are emptied before anything is reloaded; without this
                // an old village id could still be read at its old position.
                districtIds.clear();
                districtNames.clear();
                blockIds.clear();
                blockNames.clear();
                panchayatNames.clear();
                panchayatIds.clear();
                villageNames.clear();
                villageIds.clear();
                districtSpinner.setAdapter(null);
                blockSpinner.setAdapter(null);
                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);

                try {
                    // Position 0 throws on index -1, and the outer catch leaves the cleared lists
                    // empty and stateId unchanged.
                    String state_id = String.valueOf(stateIds.get(i - 1));
                    stateId = state_id;
                    try {
                        state = stateSpinner.getSelectedItem().toString();
                        // "OTHER" swaps the cascading dropdowns for free-text fields, and no
                        // districts are loaded for it; the panchayat dropdown is not hidden in
                        // this branch.
                        if (state.equals("OTHER")) {
                            stateField.setVisibility(View.VISIBLE);
                            districtField.setVisibility(View.VISIBLE);
                            blockField.setVisibility(View.VISIBLE);
                            villageField.setVisibility(View.VISIBLE);
                            // hide cascading dropdowns
                            districtSpinner.setVisibility(View.GONE);
                            blockSpinner.setVisibility(View.GONE);
                            villageSpinner.setVisibility(View.GONE);
                        } else {
                            stateField.setVisibility(View.GONE);
                            districtField.setVisibility(View.GONE);
                            blockField.setVisibility(View.GONE);
                            villageField.setVisibility(View.GONE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            blockSpinner.setVisibility(View.VISIBLE);
                            villageSpinner.setVisibility(View.VISIBLE);
                            // Only the second argument is bound in the district query, so the
                            // state id goes there.
                            loadDistricts("", state_id);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The crop id is kept in the structure field, and at Next it becomes the value
                    // saved in the state column.
                    String crop_id = String.valueOf(cropIds.get(i - 1));
                    structure = crop_id;

                    if (FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure, "name", season, "1") ||
                            (!FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure, "name", season, "1"))) {
                        // The own area saved for this farmer and crop decides the path: a
                        // non-empty value with rule "1" holding takes the branch that reuses the
                        // stored values, and anything else takes the new-entry branch further
                        // down.
                        String own_area = FesDataHelper.getCropValue(getApplicationContext(),
                                farmerId, structure, "total_croping_own_area");
                        if (!own_area.equals("") && (
                                FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure, "name", season, "1"))) {
                            String leased_area = FesDataHelper.getCropValue(getApplicationContext(),
                                    farmerId, structure, "total_croping_leased_area");

                            String own_area_pro = FesDataHelper.getCropValue(getApplicationContext(),
                                    farmerId, structure, "total_croping_ad_own_area");
                            String leased_area_pro = FesDataHelper.getCropValue(getApplicationContext(),
                                    farmerId, structure, "total_croping_ad_leased_area");

                            String saved_date = FesDataHelper.getCropValue(getApplicationContext(),
                                    farmerId, structure, "date");
                            String result = FesDataHelper.getCropValue(getApplicationContext(),
                                    farmerId, structure, "primary_crop");

                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat s = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            // The saved date must match the yyyy-MM-dd HH:mm:ss pattern; a
                            // ParseException goes to the outer catch and leaves the layouts as
                            // they were.
                            cal.setTime(s.parse(saved_date));

                            DateCalculator dc = new DateCalculator(cal);
                            String saved_week = String.valueOf(dc.calculate());

                            Calendar cal1 = Calendar.getInstance();
                            SimpleDateFormat s1 = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            // Formatting the current time and parsing it back through the same
                            // pattern drops the milliseconds, so both calendars are built from
                            // seconds-precision values before DateCalculator sees them.
                            cal1.setTime(s1.parse(s1.format(new Date())));


                            DateCalculator dc1 = new DateCalculator(cal1);
                            String current_week = String.valueOf(dc1.calculate());

                            // The two DateCalculator results are compared as strings; when they
                            // match, the area inputs are hidden and filled with the stored values
                            // so Next submits the same areas, and when they differ the handler
                            // returns without changing any layout.
                            if (saved_week.equals(current_week)) {
                                croppingLayout.setVisibility(View.GONE);
                                croppingLayout2.setVisibility(View.GONE);
                                croppingProLayout.setVisibility(View.GONE);
                                croppingProLayout2.setVisibility(View.GONE);
                                ownAreaField.setText(own_area);
                                leasedAreaField.setText(leased_area);
                                ownAreaProField.setText(own_area_pro);
                                leasedAreaProField.setText(leased_area_pro);
                            } else {
                                return;
                            }
                            // The stored primary_crop settles the primary question: "0" answers no
                            // and "1" answers yes, both hide the question, and any other value
                            // clears the answer so the user must choose.
                            if (result.equals("0")) {
                                primaryChecked = true;
                                primaryAnswer = "no";
                                primaryLayout.setVisibility(View.GONE);
                            } else if (result.equals("1")) {
                                primaryChecked = true;
                                primaryAnswer = "yes";
                                primaryLayout.setVisibility(View.GONE);
                            } else {
                                primaryChecked = false;
                                primaryAnswer = "";

                                System.out.println("test_crop" +
                                        FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                                "name", season, "1") +
                                        FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                                "name", season, "2"));

                                // Rule "1" not holding while rule "2" holds blocks the crop: the
                                // user is warned and the crop list is rebuilt, which moves the
                                // spinner back to its prompt row.
                                if (!FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                        "name", season, "1") &&
                                        FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                                "name", season, "2")) {
                                    Toast.makeText(getApplicationContext(),
                                            "You have already selected two crops for same season.",
                                            Toast.LENGTH_SHORT).show();

                                    // The adapter is dropped first so loadCrops sets a fresh one
                                    // with the selection back at position 0.
                                    cropSpinner.setAdapter(null);
                                    loadCrops(season);
                                    return;
                                } else {
                                    primaryLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (!FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                    "name", season, "1") &&
                                    FesDataHelper.checkCropRule(getApplicationContext(), farmerId, structure,
                                            "name", season, "2")) {
                                Toast.makeText(getApplicationContext(), "You have already selected two crops for same season.", Toast.LENGTH_SHORT).show();
                                cropSpinner.setAdapter(null);
                                loadCrops(season);
                                return;
                            } else {
                                // A crop without stored areas shows the area inputs again; the
                                // program-area rows stay hidden for a Controlled farmer, and a
                                // null farmerCategory throws at the equals call, which skips the
                                // clearing below.
                                croppingLayout.setVisibility(View.VISIBLE);
                                croppingLayout2.setVisibility(View.VISIBLE);
                                if (farmerCategory.equals("Controlled")) {
                                    croppingProLayout.setVisibility(View.GONE);
                                    croppingProLayout2.setVisibility(View.GONE);
                                } else {
                                    croppingProLayout.setVisibility(View.VISIBLE);
                                    croppingProLayout2.setVisibility(View.VISIBLE);
                                }
                                // Clearing the inputs stops values from an earlier crop from being
                                // submitted for this one.
                                ownAreaField.setText("");
                                leasedAreaField.setText("");
                                ownAreaProField.setText("");
                                leasedAreaProField.setText("");
                                primaryChecked = false;
                                primaryAnswer = "";
                                primaryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same cascade reset as for the state, one level lower. Block, panchayat and
                // village lists are cleared before the new district's blocks load.
                blockIds.clear();
                blockNames.clear();
                panchayatNames.clear();
                panchayatIds.clear();
                villageNames.clear();
                villageIds.clear();
                blockSpinner.setAdapter(null);
                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);

                try {
                    // Position 0 throws on index -1 and leaves districtId unchanged with the lower
                    // lists already emptied.
                    String district_id = String.valueOf(districtIds.get(i - 1));

                    districtId = district_id;
                    try {
                        districtName = districtSpinner.getSelectedItem().toString();
                        // As for the state, "OTHER" shows free-text fields for this and every
                        // lower level and loads no blocks.
                        if (districtName.equals("OTHER")) {
                            districtField.setVisibility(View.VISIBLE);
                            blockField.setVisibility(View.VISIBLE);
                            villageField.setVisibility(View.VISIBLE);
                            // hide cascading dropdowns
                            blockSpinner.setVisibility(View.GONE);
                            villageSpinner.setVisibility(View.GONE);
                        } else {
                            districtField.setVisibility(View.GONE);
                            blockField.setVisibility(View.GONE);
                            villageField.setVisibility(View.GONE);
                            blockSpinner.setVisibility(View.VISIBLE);
                            villageSpinner.setVisibility(View.VISIBLE);
                            // Only a real district loads blocks, and picking a block then fills
                            // the panchayats.
                            loadBlocks(district_id);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a block empties only the panchayat and village levels; the district
                // choice stays.
                panchayatNames.clear();
                panchayatIds.clear();
                villageNames.clear();
                villageIds.clear();
                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);

                try {
                    // The block id is kept in both blockCode and blockId; blockCode goes to
                    // loadPanchayats and blockId is saved with the record.
                    String block_id = String.valueOf(blockIds.get(i - 1));
                    blockCode = block_id;
                    blockId = blockCode;
                    System.out.println("block id is" + blockCode);

                    try {
                        blockName = blockSpinner.getSelectedItem().toString();
                        if (blockName.equals("OTHER")) {
                            blockField.setVisibility(View.VISIBLE);
                            villageField.setVisibility(View.VISIBLE);
                            villageSpinner.setVisibility(View.GONE);
                        } else {
                            blockField.setVisibility(View.GONE);
                            villageField.setVisibility(View.GONE);
                            villageSpinner.setVisibility(View.VISIBLE);
                            // Blocks load panchayats and not villages; the village list fills only
                            // after a panchayat is chosen.
                            loadPanchayats(blockCode);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        panchayatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                villageNames.clear();
                villageIds.clear();
                villageSpinner.setAdapter(null);
                try {
                    // Position 0 throws on index -1 and leaves panchayatId as it was, with the
                    // village list emptied.
                    panchayatId = String.valueOf(panchayatIds.get(i - 1));
                    System.out.println("block id is" + blockCode);

                    try {
                        panchayat = panchayatSpinner.getSelectedItem().toString();
                        if (panchayat.equals("OTHER")) {
                            villageField.setVisibility(View.VISIBLE);
                            villageSpinner.setVisibility(View.GONE);
                        } else {
                            villageSpinner.setVisibility(View.VISIBLE);
                            // Villages are queried by the panchayat id just stored.
                            loadVillages(panchayatId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The village id is saved twice under two names, and loadFarmers runs before
                    // the OTHER check, so the farmer list reloads even when the text is OTHER.
                    String village_id = String.valueOf(villageIds.get(i - 1));
                    villageCode = village_id;
                    villageId = villageCode;
                    loadFarmers(villageId);
                    try {
                        villageName = villageSpinner.getSelectedItem().toString();
                        if (villageName.equals("OTHER")) {
                            villageField.setVisibility(View.VISIBLE);
                        } else {
                            villageField.setVisibility(View.GONE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        programSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The farmer's id is read from farmerIds at position minus one and kept both
                    // as programId and, two lines down, as farmerId; both name the same farmer.
                    String program_id = String.valueOf(farmerIds.get(i - 1));
                    programId = program_id;
                    farmerNameSelected = programSpinner.getSelectedItem().toString();
                    habitationLayout.setVisibility(View.VISIBLE);
                    // The crop list depends only on the season. It is rebuilt here once a season
                    // is chosen, so switching farmers drops any earlier crop pick.
                    if (season != null)
                        loadCrops(season);
                    habitationField.setText(farmerNameSelected);
                    farmerId = String.valueOf(programId);
                    System.out.println("farmer_id===" + farmerId);

                    // The land totals read here are only printed; checkAreaValues reads them again
                    // when Next is pressed.
                    String total_land = null;
                    String area_own = null;
                    String category = null;
                    String is_sample = null;
                    try {
                        total_land = FesDataHelper.getFarmerField(getApplicationContext(),
                                farmerId, "total_leasedland");

                        System.out.println("total_leasedland" + total_land);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        area_own = FesDataHelper.getFarmerField(getApplicationContext(),
                                farmerId, "total_ownland");

                        System.out.println("total_own" + area_own);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        category = FesDataHelper.getFarmerField(getApplicationContext(),
                                farmerId, "farmer_category");

                        System.out.println("farmer_category" + category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        is_sample = FesDataHelper.getFarmerField(getApplicationContext(),
                                farmerId, "sample_farmer");
                        System.out.println("is sample" + is_sample);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only an empty stored sample value shows the sample question; "no" and any
                    // other value hide it, and Next then counts the question as answered; a null
                    // value throws here and the outer catch skips the rest of this handler.
                    if (is_sample.equals("no")) {
                        sampleLayout.setVisibility(View.GONE);
                    } else if (is_sample.equals("")) {

                        sampleLayout.setVisibility(View.VISIBLE);

                    } else {
                        sampleLayout.setVisibility(View.GONE);
                    }
                    // The farmer name in this field comes from the dropdown and is locked against
                    // editing.
                    habitationField.setEnabled(false);


                    // The category is read a second time so the decision below uses the latest
                    // stored value.
                    try {
                        category = FesDataHelper.getFarmerField(getApplicationContext(),
                                farmerId, "farmer_category");
                        System.out.println("is sample" + is_sample);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    System.out.println("farmer_category" + category);
                    // An empty or "null" category leaves the category question open; any stored
                    // value hides it and fixes farmerCategory, and the program-area rows show only
                    // for Programmed.
                    if (category.equals("") || category.equals("null")) {

                        categoryLayout.setVisibility(View.VISIBLE);
                    } else {
                        categoryLayout.setVisibility(View.GONE);
                        System.out.println("farmer_category" + category);

                        if (category.equals("Programmed")) {
                            farmerCategory = "Programmed";
                            croppingProLayout.setVisibility(View.VISIBLE);
                            croppingProLayout2.setVisibility(View.VISIBLE);

                        } else {
                            farmerCategory = category;
                            croppingProLayout.setVisibility(View.GONE);
                            croppingProLayout2.setVisibility(View.GONE);
                        }
                    }

                    try {
                        // The text saved here is the same farmer name already held in
                        // farmerNameSelected.
                        selectedProgram = programSpinner.getSelectedItem().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        imageView = findViewById(R.id.img);
        Log.i("URI2", String.valueOf(imageUri));

        nextButton = findViewById(R.id.btn_next);

        dateField = findViewById(R.id.edt_date);
        // The date field starts out holding DateHelper's current date; a date picked later
        // replaces it through onDateSet and updateDateField.
        String dt = new DateHelper().getDate();
        dateField.setText(dt);
        nameField = findViewById(R.id.edt_Uname);
        phoneField = findViewById(R.id.edt_Phone);
        stateField = findViewById(R.id.edt_State);
        districtField = findViewById(R.id.edt_District);
        blockField = findViewById(R.id.edt_Block);
        villageField = findViewById(R.id.edt_Village);
        habitationLayout = findViewById(R.id.linear_habitation);
        categoryLayout = findViewById(R.id.linear_category);
        sampleLayout = findViewById(R.id.linear_sample);

        habitationField = findViewById(R.id.edt_Habitation);
        cameraButton = findViewById(R.id.btn_camera);
        cameraImage = findViewById(R.id.img_camera);

        bsrPrefs = getSharedPreferences("BSR", MODE_PRIVATE);
        int bsr_flag = bsrPrefs.getInt("bsr_flag", 0);

        registrationPrefs = getSharedPreferences("Registration", MODE_PRIVATE);
        // With no registration id the registration screen starts on top, but onCreate does not
        // return, so the rest of this setup still runs underneath it.
        registrationId = registrationPrefs.getInt("id", 0);
        if (registrationId == 0) {
            startActivity(new Intent(getApplicationContext(), RegistrationActivity2.class));
            Toast.makeText(getApplicationContext(), "User Registration Required", Toast.LENGTH_LONG).show();
        }

        // The structure spinner keeps the activity's empty listener, so its value matters only
        // when Next reads it.
        structureSpinner.setOnItemSelectedListener(Questions.this);
        Spinner spinner = findViewById(R.id.simpleSpinner);
        // The listeners set on these three spinners here are replaced by the anonymous ones set
        // after their adapters.
        spinner.setOnItemSelectedListener(this);
        Spinner spinner2 = findViewById(R.id.simpleSpinner2);
        spinner2.setOnItemSelectedListener(this);
        Spinner spinner3 = findViewById(R.id.simpleSpinner3);
        spinner3.setOnItemSelectedListener(this);

        TelephonyManager tManager;

        try {
            // Any exception here, such as a missing phone permission, is caught and leaves
            // deviceId null.
            tManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
            deviceId = tManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, colorOptions);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);
        // Replaces the listener set above; each pick stores the visible text, including the prompt
        // entry.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                recommendation = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, yesNoOptions);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                condition = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, yesNoOptions2);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                use = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Intent intent = getIntent();
        // The imagePath extra must be present, because the replace call below throws on a null
        // path and onCreate fails.
        imagePath = intent.getStringExtra("imagePath");
        farmerData = intent.getStringExtra("farmer_data");
        imageUri = Uri.parse(imagePath);
        imageView.setImageURI(imageUri);
        Log.i("URI", String.valueOf(imageUri));
        screenshotPath = imagePath.replace("file://", "");

        // The coordinates arrive as extras and are kept both as doubles, to pass on to the QR
        // scanner, and as text for saving.
        latitude = intent.getDoubleExtra("lat", 0);
        longitude = intent.getDoubleExtra("lng", 0);
        latitudeText = String.valueOf(latitude);
        longitudeText = String.valueOf(longitude);
        Log.i("lat", latitudeText + ":" + longitudeText);
        farmerData.equals("null");
        // The time the screen opened; saveData copies it into timestamp, but insertRecord then
        // overwrites timestamp with the insert time before the row is written.
        startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        gpsPrefs = getSharedPreferences("GPS_Details", MODE_PRIVATE);
        SharedPreferences.Editor gpsEditor = gpsPrefs.edit();
        gpsEditor.putString("lat", latitudeText);
        gpsEditor.putString("lng", longitudeText);
        // commit writes synchronously, so the GPS preferences are stored before the user can move
        // on.
        gpsEditor.commit();

        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = nameField.getText().toString();
                // Only the error marker on the field and the shared validInput flag change; the
                // Next handler does not read the flag.
                validInput = input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                nameField.setError(validInput ? null : "Enter Valid User Name");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = phoneField.getText().toString();
                // Exactly ten digits pass, so "9876543210" clears the error while "98765" or
                // "98765-4321" shows it.
                validInput = input.matches("^[0-9]{10}");
                phoneField.setError(!validInput ? "Enter Valid Phone number" : null);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        stateField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = stateField.getText().toString();
                validInput = input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                stateField.setError(validInput ? null : "Enter Valid State Name");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        districtField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = districtField.getText().toString();
                validInput = input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                districtField.setError(validInput ? null : "Enter Valid District Name");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        blockField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = blockField.getText().toString();
                validInput = input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                blockField.setError(validInput ? null : "Enter Valid Block Name");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        villageField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = villageField.getText().toString();
                validInput = input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                villageField.setError(validInput ? null : "Enter Valid Village Name");

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing, checkCameraPermission has already asked with request
                // code 4, and this branch asks again with the same code; a grant does not open the
                // camera, so the user taps again.
                if (checkCameraPermission()) {
                    cameraImage.setVisibility(View.VISIBLE);
                    // The preview becomes visible before the capture, and onActivityResult fills
                    // it when request code 2 returns OK.
                    openCamera();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //ask for permission
                        ActivityCompat.requestPermissions(Questions.this, new String[]{Manifest.permission.CAMERA}, 4);

                    }
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hidden sample or category question counts as answered, because the stored
                // farmer record already supplied that value.
                if (sampleLayout.getVisibility() == View.GONE) {
                    sampleChecked = true;
                }
                if (categoryLayout.getVisibility() == View.GONE) {
                    categoryChecked = true;
                }

                // checkMandatory shows its own toast when it fails; the flag and value checks
                // below fail silently, except for the toast that checkAreaValues shows on an area
                // mismatch.
                if (checkMandatory()) {   // Alert user to fill all fields

                    if ((seasonChecked && sampleChecked && categoryChecked && primaryChecked) && (validateFields() && checkAreaValues())) {

                        try {
                            // These three assignments overwrite the location names with the crop
                            // id, month number and season before saveData and savePreferences copy
                            // them.
                            state = structure;
                            district = month;
                            block = season;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ownArea = ownAreaField.getText().toString();
                        leasedArea = leasedAreaField.getText().toString();

                        // Program areas are kept only for Programmed farmers; for other categories
                        // they are saved as empty text.
                        if (farmerCategory.equals("Programmed")) {
                            ownAreaPro = ownAreaProField.getText().toString();
                            leasedAreaPro = leasedAreaProField.getText().toString();
                        } else {
                            ownAreaPro = "";
                            leasedAreaPro = "";
                        }

                        // The chosen farmer's name and id are left in the "temp" preferences under
                        // the keys program and program_id.
                        SharedPreferences tempPrefs = getApplicationContext().getSharedPreferences(
                                "temp", MODE_PRIVATE);
                        SharedPreferences.Editor editor = tempPrefs.edit();
                        editor.putString("program", farmerNameSelected);
                        editor.putString("program_id", programId);
                        editor.commit();

                        try {
                            int formidPos = formTypeSpinner.getSelectedItemPosition();
                            // Position 0 maps to index -1 and throws, and the catch leaves
                            // formTypeId as it was.
                            formTypeId = String.valueOf(formTypeIds.get(formidPos - 1));
                            formTypeName = formTypeSpinner.getSelectedItem().toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // saveData must run before the insert, because it fills the fields
                        // insertRecord binds, such as uid, date, comments and structureId.
                        saveData(formType);

                        // A structure must be chosen; with none selected the user gets a centered
                        // toast and nothing is inserted.
                        if (structureSpinner != null && structureSpinner.getSelectedItem() != null) {
                            String structuretype = structureSpinner.getSelectedItem().toString();

                            String currentDateTimeString = new DateHelper().getDateTime();
                            // Spaces and brackets become underscores, so farmer "A B" with
                            // structure "Pond (X)" gives "A_B_Pond__X__" followed by the date-time
                            // text after the same replacements.
                            formName = farmerNameSelected + "_" + structuretype + "_" + currentDateTimeString;
                            formName = formName.replace(" ", "_");
                            formName = formName.replace("(", "_");
                            formName = formName.replace(")", "_");

                            typeName = structuretype;

                            try {
                                // createTable opens the database and must come first, since
                                // insertRecord writes through the database field it sets.
                                createTable();
                                insertRecord();
                                FesDataHelper.clearSectionDb(getApplicationContext(), "sectiondb");
                                // check & open repeat form activity

                                Intent in2 = new Intent(getApplicationContext(), dynamic_form.class);
                                in2.putExtra("window_type", "normal");
                                in2.putExtra("structure", structureName);
                                in2.putExtra("structure_id", structureId);
                                // The number of section rows for this structure, as text; it is
                                // "0" when the lookup fails.
                                String sections = countSections(structureId);
                                in2.putExtra("sections", sections);
                                in2.putExtra("section_id", "1");
                                String total_land = null;
                                String area_own = null;
                                try {
                                    total_land = FesDataHelper.getFarmerField(getApplicationContext(),
                                            farmerId, "total_leasedland");

                                    System.out.println("total_leasedland" + total_land);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    area_own = FesDataHelper.getFarmerField(getApplicationContext(),
                                            farmerId, "total_ownland");

                                    System.out.println("total_own" + area_own);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String category = null;
                                String is_sample = null;
                                try {
                                    category = FesDataHelper.getFarmerField(getApplicationContext(),
                                            farmerId, "farmer_category");
                                    System.out.println("farmer_category" + category);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    is_sample = FesDataHelper.getFarmerField(getApplicationContext(),
                                            farmerId, "sample_farmer");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                System.out.println("is_sample" + is_sample);
                                System.out.println("answer_sample" + sampleAnswer);

                                // The sample value passed on is the user's answer while the
                                // question is visible, the stored value when it is hidden and both
                                // stored values are non-empty, and the answer otherwise; a null
                                // stored value throws here and the outer catch shows the SOR
                                // toast.
                                if (sampleLayout.getVisibility() == View.VISIBLE) {
                                    in2.putExtra("is_sample", sampleAnswer);
                                } else if (sampleLayout.getVisibility() == View.GONE && (!is_sample.equals("")) && (!category.equals(""))) {
                                    in2.putExtra("is_sample", is_sample);
                                } else {
                                    in2.putExtra("is_sample", sampleAnswer);
                                }

                                String repeat_type = FesDataHelper.getSectionValue(getApplicationContext(),
                                        "1", structureId, "section_repeat"
                                );
                                try {
                                    // A null repeat type throws at equals and the catch turns it
                                    // into "0", so every case below gets a non-null value.
                                    if (repeat_type.equals(null)) {
                                        repeat_type = "0";
                                    }
                                } catch (Exception e) {
                                    repeat_type = "0";
                                }
                                // Repeat type "2" passes the stored repeat count and "3" passes
                                // the linked question id; every other type sends "0" for both.
                                if (repeat_type.equals("2")) {
                                    String repeat_count = FesDataHelper.getSectionValue(getApplicationContext(),
                                            "1", structureId, "no_repeat");
                                    in2.putExtra("no_repeat", repeat_count);
                                } else {
                                    in2.putExtra("no_repeat", "0");
                                }
                                if (repeat_type.equals("3")) {
                                    String question_id = FesDataHelper.getSectionValue(getApplicationContext(),
                                            "1", structureId, "question_id");
                                    in2.putExtra("question_id", question_id);
                                } else {
                                    in2.putExtra("question_id", "0");
                                }
                                in2.putExtra("form", formName);
                                startActivity(in2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "SOR rates not available,Please contact Program Manager.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), " You must have to Select Type of Structure! ", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                }
            }
        });
    }

    /**
     * Shows the info popup when the info button is clicked.
     */
    @Override
    public void onClick(View view) {
        // Only the info button is handled; no other view is given this activity as its click
        // listener.
        if (view.getId() == R.id.info_button) {
            infoPopup.showFromBottom(view);
        }
    }

    /**
     * Logs only for three strict orderings (a > b > c, b > a > c, c > b > a); any other order, or
     * equal values, logs nothing.
     */
    public void compareNumbers(int a, int b, int c) {
        if (a > b && b > c) {
            System.out.println(a + "is greater");
        } else if (b > a && a > c) {
            System.out.println(b + "is greater");
        } else if (c > b && b > a) {
            System.out.println(c + "is greater");
        }
    }

    public final boolean validateFields() {
        // These calls are run once just for logging and run again in the checks below.
        System.out.println(FieldValidator.validateDecimal(this.ownAreaField, true));
        System.out.println(FieldValidator.validateDecimal(this.leasedAreaField, true));
        System.out.println(FieldValidator.validateDecimal(this.ownAreaProField, true));
        System.out.println(FieldValidator.validateDecimal(this.leasedAreaProField, true));

        // When any of the three flags is false this returns true; the Next handler has already
        // required those flags, so there it reaches the area checks.
        if ((seasonChecked && sampleChecked && categoryChecked)) {
            // equals(null) is false for any non-null string, so this branch is taken for an empty
            // category, and a null category throws at the first equals.
            if (farmerCategory.equals(null) || farmerCategory.equals("")) {
                if ((FieldValidator.validateDecimal(this.ownAreaField, true) &&
                        FieldValidator.validateDecimal(this.leasedAreaField, true))) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Own and leased areas are always validated; the two program areas are validated
                // only when the category is Programmed.
                if ((FieldValidator.validateDecimal(this.ownAreaField, true) &&
                        FieldValidator.validateDecimal(this.leasedAreaField, true)) && (!farmerCategory.equals("Programmed") ||
                        (FieldValidator.validateDecimal(this.ownAreaProField, true) &&
                                FieldValidator.validateDecimal(this.leasedAreaProField, true)))) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public boolean checkMandatory() {
        try {
            // Form type, structure, month and crop must each have a selected item, and programId
            // must be set; a null programId throws in equals, and the catch gives the same toast
            // and false.
            if (formTypeSpinner != null && formTypeSpinner.getSelectedItem() != null
                    && structureSpinner != null && structureSpinner.getSelectedItem() != null
                    && monthSpinner != null && monthSpinner.getSelectedItem() != null
                    && !programId.equals(null)
                    && cropSpinner != null && cropSpinner.getSelectedItem() != null) {
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return false;


        }

    }

    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider", and createImageFile is called inline
        // so cameraFile holds the target file for later decoding and for the photo path.
        cameraUri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                cameraFile = createImageFile(1, getApplicationContext()));
        System.out.println("file uri" + cameraUri);
        // The camera writes into the given URI, so the result intent carries no image and
        // onActivityResult reads cameraFile instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 2 is the camera branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Choosing Yes shows the farmer's name and asks the sample and category questions again.
     * Choosing No reopens the scan source dialog through qrcode, so the user can scan another
     * farmer.
     */
    public final String showFarmerDialog(String farmerName) {
        // custom dialog; the answer is recorded when the user gives it, so the returned one is null
        final String[] results = new String[1];
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_box_alert);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText("You have selected " + farmerName + " farmer.");

        Button dialogButton = dialog.findViewById(R.id.btn_dialog_yes);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                results[0] = "yes";
                // Yes refills the farmer name and reopens both questions, so the user answers them
                // again for this farmer.
                habitationField.setText(farmerNameSelected);
                sampleLayout.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        Button dialogButton2 = dialog.findViewById(R.id.btn_dialog_no);
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                results[0] = "no";
                // No opens the source chooser through qrcode so another code can be read.
                qrcode(dialogButton2);
                dialog.dismiss();
            }
        });

        dialog.show();

        // Dialog.show does not wait for a tap, so nothing has been stored in results yet when this
        // line runs.
        return results[0];
    }

    public void datePicker(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        // The fragment is shown under the tag "datePicker"; the chosen date reaches this activity
        // through onDateSet.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    public final void updateDateField(Calendar c) {

        // The medium style follows the device locale, so the same date can read differently on
        // different phones.
        DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateField.setText(sdf.format(c.getTime()));

    }


    public static File createImageFile(int type, Context context) {
        // Pictures lives under the app's external files directory; when it is missing and cannot
        // be created, the method returns null.
        File storageDir = new File(context.getExternalFilesDir("") + "/Pictures/");

        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Log.d("FES", "Oops! Failed create FES directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        // Only type 1 builds a file, named IMG_ plus the yyyyMMdd_HHmmss time with a .jpg
        // extension; any other type returns null, and two calls within the same second get the
        // same name.
        if (type == 1) {
            mediaFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

    public static String decodeQrCode(Bitmap bMap) {
        String contents = null;

        // The array holds one int per pixel, so its size is width times height and large photos
        // need that much memory.
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        // The decoder is built from the raw ARGB pixels, binarized with HybridBinarizer, and
        // MultiFormatReader then tries every format it supports.
        RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));


        MultiFormatReader reader = new MultiFormatReader();
        try {
            // Returns null when the reader throws NotFoundException, which is the case this method
            // logs as no QR code found.
            contents = reader.decode(bitmap).getText();
        } catch (NotFoundException e) {
            System.out.println("There is no QR code in the image");
        }
        return contents;
    }

    public void season(View v) {
        // This handler serves several radio groups, and for every button it sets seasonChecked
        // from that button's checked state, including the sample and category buttons.
        seasonChecked = ((RadioButton) v).isChecked();

        switch (v.getId()) {
            // Choosing a season shows the month question, resets the month and structure dropdowns
            // so an old month can't carry over, and loads that season's crops.
            case R.id.button21: {
                monthLayout.setVisibility(View.VISIBLE);
                season = "rabi";
                monthSpinner.setAdapter(null);
                structureSpinner.setAdapter(null);
                ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, monthNames);
                aa.setDropDownViewResource(R.layout.dropdown);
                monthSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
                loadCrops(season);
                break;
            }

            case R.id.button22: {
                monthLayout.setVisibility(View.VISIBLE);
                season = "kharif";
                monthSpinner.setAdapter(null);
                structureSpinner.setAdapter(null);
                ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, monthNames);
                aa.setDropDownViewResource(R.layout.dropdown);
                monthSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
                loadCrops(season);
                break;
            }

            case R.id.button_no:
                sampleAnswer = "no";
                break;

            case R.id.button_yes:
                sampleAnswer = "yes";
                break;

            case R.id.controlled:
                farmerCategory = "Controlled";
                break;

            case R.id.programmed:
                farmerCategory = "Programmed";
                break;

            // Any other view clears the season, the sample answer and the flag, and hides the
            // month question.
            default:
                seasonChecked = false;
                season = "";
                sampleAnswer = "";
                monthLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void season1(View v) {
        // sampleChecked follows the button's checked state; any view other than the two sample
        // buttons resets it to false.
        sampleChecked = ((RadioButton) v).isChecked();

        switch (v.getId()) {
            case R.id.button_no:
                sampleAnswer = "no";
                break;

            case R.id.button_yes:
                sampleAnswer = "yes";
                break;

            default:
                sampleChecked = false;
                sampleAnswer = "";
                break;
        }
    }

    public void season2(View v) {
        // This handler also covers season and sample buttons, but every button, whichever group it
        // belongs to, sets categoryChecked.
        categoryChecked = ((RadioButton) v).isChecked();

        switch (v.getId()) {
            case R.id.button21:
                season = "rabi";
                loadCrops(season);
                break;

            case R.id.button22:
                season = "kharif";
                loadCrops(season);
                break;

            case R.id.button_no:
                sampleAnswer = "no";
                break;

            case R.id.button_yes:
                sampleAnswer = "yes";
                break;

            // Controlled answers the sample question as yes, marks it done, and hides and clears
            // both program-area inputs, so validateFields and checkAreaValues do not demand them.
            case R.id.controlled:
                farmerCategory = "Controlled";
                sampleLayout2.setVisibility(View.GONE);
                sampleAnswer = "yes";
                sampleChecked = true;
                croppingProLayout.setVisibility(View.GONE);
                croppingProLayout2.setVisibility(View.GONE);
                ownAreaProField.setText(null);
                leasedAreaProField.setText(null);
                break;

            // Programmed shows the program-area inputs and the sample question again and clears
            // its answer, so Next waits for a fresh sample answer.
            case R.id.programmed:
                farmerCategory = "Programmed";
                croppingProLayout.setVisibility(View.VISIBLE);
                croppingProLayout2.setVisibility(View.VISIBLE);
                sampleLayout2.setVisibility(View.VISIBLE);
                sampleAnswer = "";
                sampleChecked = false;
                break;

            // Any other view resets the category, season and sample answer, and shows the
            // program-area rows.
            default:
                categoryChecked = false;
                season = "";
                sampleAnswer = "";
                farmerCategory = "";
                croppingProLayout.setVisibility(View.VISIBLE);
                croppingProLayout2.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void primary(View v) {
        // The flag takes the button's checked state first, and a blocked answer below sets it back
        // to false.
        primaryChecked = ((RadioButton) v).isChecked();

        switch (v.getId()) {
            case R.id.btn_yes:
                // Rule "6" is checked with an empty crop id; when it holds, the yes answer is
                // refused, the button is unchecked and the flag stays false.
                if (FesDataHelper.checkCropRule(getApplicationContext(), farmerId, "", "name", season, "6")) {
                    Toast.makeText(getApplicationContext(), "You have already selected one primary crop for same season.", Toast.LENGTH_SHORT).show();
                    primaryChecked = false;
                    primaryAnswer = "";
                    RadioButton yButton = findViewById(R.id.btn_yes);
                    if (yButton.isChecked()) {
                        yButton.setChecked(false);
                    }
                    return;
                }
                primaryAnswer = "yes";
                break;

            case R.id.btn_no:
                // Rule "4" does the same for the no answer, unchecking btn_no and leaving
                // primaryChecked false.
                if (FesDataHelper.checkCropRule(getApplicationContext(), farmerId, "", "name", season, "4")) {
                    Toast.makeText(getApplicationContext(), "You have already selected one secondary crop for same season.", Toast.LENGTH_SHORT).show();
                    primaryChecked = false;
                    primaryAnswer = "";
                    RadioButton yButton = findViewById(R.id.btn_no);
                    if (yButton.isChecked()) {
                        yButton.setChecked(false);
                    }
                    return;
                }
                primaryAnswer = "no";
                break;

            default:
                primaryChecked = false;
                primaryAnswer = "";
                break;
        }
    }

    public boolean checkCameraPermission() {
        // Runtime permission exists from Android M on; on older versions the manifest grant is
        // enough, so this returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");
                return true;
            }
            Log.v("D", "Permission is revoked2");
            // Request code 4 is the one onRequestPermissionsResult handles, and false tells the
            // caller not to open the camera yet.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
            return false;
        }
        Log.v("D", "Permission is granted2");
        return true;
    }

    public final boolean checkAreaValues() {
        System.out.println(FieldValidator.validateDecimal(this.ownAreaField, true));
        System.out.println(FieldValidator.validateDecimal(this.leasedAreaField, true));
        System.out.println(FieldValidator.validateDecimal(this.ownAreaProField, true));
        System.out.println(FieldValidator.validateDecimal(this.leasedAreaProField, true));

        String area_own = null, total_land = null;

        try {
            area_own = FesDataHelper.getFarmerField(getApplicationContext(),
                    farmerId, "total_ownland");
            System.out.println("total_own" + area_own);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            total_land = FesDataHelper.getFarmerField(getApplicationContext(),
                    farmerId, "total_leasedland");
            System.out.println("total_leased" + total_land);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without all three flags this returns false, which on its own keeps the Next handler from
        // saving.
        if (!(seasonChecked && sampleChecked && categoryChecked)) {
            return false;
        } else {
            System.out.println(total_land + "==" + area_own);
            try {
                // The text "null" is removed, so a stored "null" becomes empty and takes the
                // no-limit branch below; a null value throws and is ignored.
                area_own = area_own.replace("null", "");
            } catch (Exception e) {
            }

            try {
                total_land = total_land.replace("null", "");
            } catch (Exception e) {
            }

            System.out.println("answer_category" + farmerCategory);
            // When either stored total is missing the entered areas are accepted with no upper
            // bound.
            if (area_own == null || area_own.equals("") || total_land == null || total_land.equals("")) {
                return true;
            } else if (farmerCategory == "Programmed") {
                if (ownAreaField.getText() != null && leasedAreaField.getText() != null &&
                        ownAreaProField.getText() != null && leasedAreaProField.getText() != null) {
                    System.out.println("here inthe gettext");
                    // parseFloat throws on an empty or non-numeric entry, and nothing in this
                    // method catches that.
                    float ownArea = Float.parseFloat(ownAreaField.getText().toString());
                    float ownAreaPro = Float.parseFloat(ownAreaProField.getText().toString());
                    float leasedAreaPro = Float.parseFloat(leasedAreaProField.getText().toString());
                    float leasedArea = Float.parseFloat(leasedAreaField.getText().toString());
                    float old_ownArea = Float.parseFloat(area_own);
                    float old_leasedArea = Float.parseFloat(total_land);

                    // Each entered area must not exceed the stored total, and each program area
                    // must not exceed its own counterpart; for stored totals own 2 and leased 1,
                    // entries own 1.5, leased 1, program own 0.5 and program leased 1.2 fail
                    // because 1.2 exceeds 1.
                    if (ownArea <= old_ownArea && leasedArea <= old_leasedArea &&
                            ownAreaPro <= ownArea && leasedAreaPro <= leasedArea) {
                        System.out.println("all truee "
                                + ownArea + old_ownArea + total_land + old_leasedArea + ownAreaPro + leasedAreaPro);

                        return true;
                    } else {
                        System.out.println("all false "
                                + ownArea + old_ownArea + total_land + old_leasedArea + ownAreaPro + leasedAreaPro);
                        Toast.makeText(getApplicationContext(), "Owned and leased area numbers are not matched with provided", Toast.LENGTH_LONG).show();
                        return false;
                    }

                } else {
                    return false;
                }

            } else {
                // For other categories only the own and leased inputs are checked, and both must
                // be visible; while they are hidden this returns false.
                if (ownAreaField.getVisibility() == View.VISIBLE && leasedAreaField.getVisibility() == View.VISIBLE &&
                        ownAreaField.getText() != null && leasedAreaField.getText() != null) {
                    float ownArea = Float.parseFloat(ownAreaField.getText().toString());
                    float leasedArea = Float.parseFloat(leasedAreaField.getText().toString());
                    float old_leasedArea = Float.parseFloat(total_land);

                    // With stored own 3 and leased 2, entries own 2.5 and leased 2 pass, while
                    // leased 2.5 fails and shows the mismatch toast.
                    if (ownArea <= Float.parseFloat(area_own) && leasedArea <= old_leasedArea) {
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), "Owned and leased area numbers are not matched with provided", Toast.LENGTH_LONG).show();
                        return false;
                    }

                } else {
                    return false;
                }

            }

        }
    }


    public final void saveData(String formType) {

        // uid is the registration "id" value, read as a string through FesDataHelper.
        uid = FesDataHelper.getRegistrationInt(getApplicationContext(), "id");
        try {
            int formidPos = formTypeSpinner.getSelectedItemPosition();
            String.valueOf(formTypeIds.get(formidPos - 1));
            formTypeName = formTypeSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The date field and the date column receive the form type name, not a calendar date.
        date = formTypeName;
        farmerName = nameField.getText().toString();
        phone = phoneField.getText().toString();
        try {
            habitation = habitationField.getText().toString();
        } catch (Exception e) {
            habitation = "";
            e.printStackTrace();
        }

        recommendationText = recommendation;
        conditionText = condition;
        useText = use;
        // A visible sample question supplies the user's answer; when it is hidden the comments
        // value is "yes".
        comments = sampleLayout.getVisibility() == View.VISIBLE ? sampleAnswer : "yes";
        timestamp = startTime.toString();
        latitudeString = latitudeText;
        longitudeString = longitudeText;
        try {
            structureName = structureSpinner.getSelectedItem().toString();
            int structidPos = structureSpinner.getSelectedItemPosition();
            // Position 0 gives index -1 and the catch sets both structure values to empty text.
            structureId = String.valueOf(structureIds.get(structidPos - 1));
        } catch (Exception e) {
            structureName = "";
            structureId = "";
        }

        Log.i("id :", uid);
        Log.i("date :", date);
        Log.i("name :", farmerName);
        Log.i("phone :", phone);
        Log.i("comments :", comments);
        Log.i("screenshot :", screenshotPath);
        Log.i("date :", timestamp);
        Log.i("Lat", latitudeString);
        Log.i("Lng", longitudeString);


        // The formType argument is passed on unchanged, and savePreferences stores from fields,
        // not from its parameter.
        savePreferences(formType);
    }

    public void insertRecord() {
        try {
            userId = FesDataHelper.getRegistrationInt(getApplicationContext(), "user_id");
        } catch (Exception e) {
            userId = "";
            e.printStackTrace();
        }
        // The insert time replaces the screen-open time that saveData put in timestamp, so mydate
        // records when the row was written.
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        try {
            // Without a camera capture, cameraFile is null and photoPath keeps its earlier value.
            photoPath = cameraFile.getPath();
        } catch (Exception e) {

        }

        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The app's version name is bound in the deviceid column's position, and deviceId
            // itself is not written.
            versionName = pInfo.versionName;
        } catch (Exception e) {

        }


        // There are 39 columns, with panchayat fixed to empty text and syn_flag fixed to '0'; the
        // remaining 37 are placeholders, and the values array below must list its 37 entries in
        // exactly this order.
        insertQuery = "INSERT INTO MIS_dataT11(uid,date,name,phone,state,district,block,panchayat," +
                "village,habitation,structure,otherstructure,recommendation,condition,use,comments," +
                "screenshot,mydate,deviceid,lat,lng,photo,state_id," +
                "district_id,block_id,village_id,formname,type_name,sor,tech,user_id,syn_flag,prog_id," +
                "farmer_category,primary_crop,own_area,leased_area,own_area_pro,leased_area_pro) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?, '', " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, '0', " +
                "?, ?, ?, ?, ?, ?, ?);";

        Object[] values = {uid, date, farmerName, phone, state, district, block,
                villageName, habitation, structureName, structureId, recommendationText, conditionText,
                useText, comments, screenshotPath, timestamp,
                versionName, latitudeString, longitudeString, photoPath, stateId, districtId, blockId,
                villageId, formName, typeName,
                sor, tech, userId,
                programId, farmerCategory, primaryAnswer, ownArea, leasedArea, ownAreaPro, leasedAreaPro};
        // values are bound as text, so a missing value is stored as the text "null"
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(values[i]);
        }

        // Any SQL failure throws to the Next handler, whose catch shows the SOR toast and skips
        // dynamic_form.
        database.execSQL(insertQuery, values);
        System.out.println("MIS_dataT11 inserted");
    }

    public final void savePreferences(String formType2) {
        try {
            // cameraFile is null until a capture, and the catch then leaves photoPath as it was.
            photoPath = cameraFile.getPath();
        } catch (Exception e) {

        }
        // Each save overwrites the same keys, so the CLART_Questions file holds only the latest
        // entry.
        questionsPrefs = getSharedPreferences("CLART_Questions", MODE_PRIVATE);
        SharedPreferences.Editor questionsEditor = questionsPrefs.edit();
        questionsEditor.putString("uid", uid);
        questionsEditor.putString("date", date);
        questionsEditor.putString("name", farmerName);
        questionsEditor.putString("phone", phone);
        questionsEditor.putString("state", state);
        questionsEditor.putString("district", district);
        questionsEditor.putString("block", block);
        // The panchayat key holds the chosen panchayat name, while the database row gets empty
        // text in that column.
        questionsEditor.putString("panchayat", panchayat);
        questionsEditor.putString("village", villageName);
        questionsEditor.putString("habitation", habitation);
        questionsEditor.putString("structure", structureName);
        questionsEditor.putString("otherstruct", structureId);
        questionsEditor.putString("recomm", recommendationText);
        questionsEditor.putString("condition", conditionText);
        questionsEditor.putString("use", useText);
        questionsEditor.putString("comments", comments);
        questionsEditor.putString("lat", latitudeText);
        questionsEditor.putString("lng", longitudeText);
        System.out.println("screenshot" + screenshotPath);
        questionsEditor.putString("screenshot", screenshotPath);
        questionsEditor.putString("photo", photoPath);

        questionsEditor.putString("state_id", stateId);
        questionsEditor.putString("district_id", districtId);
        questionsEditor.putString("block_id", blockId);
        questionsEditor.putString("village_id", villageId);

        questionsEditor.putString("formname", formName);
        // commit writes synchronously, so the values are stored before insertRecord runs.
        questionsEditor.commit();

    }

    public void createTable() {
        // Agri_MIS is the app's private database, opened fresh and stored in the database field on
        // every save.
        database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        // IF NOT EXISTS leaves an existing table untouched, so a column added to this list is not
        // created on devices that already have the table.
        database.execSQL("CREATE TABLE IF NOT EXISTS MIS_dataT11(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid VARCHAR," +
                "date VARCHAR," +
                "name VARCHAR," +
                "phone VARCHAR," +
                "state VARCHAR," +
                "district VARCHAR," +
                "block VARCHAR," +
                "panchayat VARCHAR," +
                "village VARCHAR," +
                "habitation VARCHAR," +
                "structure VARCHAR," +
                "otherstructure VARCHAR," +
                "recommendation VARCHAR," +
                "condition VARCHAR," +
                "use VARCHAR," +
                "comments VARCHAR," +
                "screenshot VARCHAR," +
                "mydate VARCHAR," +
                "deviceid VARCHAR," +
                "lat VARCHAR," +
                "lng VARCHAR," +
                "photo VARCHAR," +
                "state_id VARCHAR," +
                "district_id VARCHAR," +
                "block_id VARCHAR," +
                "village_id VARCHAR," +
                "formname VARCHAR," +
                "type_name VARCHAR," +
                "sor TEXT," +
                "tech TEXT," +
                "user_id VARCHAR," +
                "syn_flag VARCHAR," +
                "prog_id VARCHAR," +
                "farmer_category TEXT," +
                "primary_crop TEXT," +
                "own_area TEXT," +
                "leased_area TEXT," +
                "own_area_pro TEXT," +
                "leased_area_pro TEXT" +
                ");");
    }

    public final void loadFarmers(String village_id) {
        // Farmers come from the app's private "S_T" database, not from the village_data.db file
        // used by the other lists.
        SQLiteDatabase database = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT * FROM farmers where village_id=?", new String[]{village_id});
        try {
            farmerNames.clear();
            farmerIds.clear();
            // An empty result leaves both lists empty, and the spinner then shows only its prompt
            // row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    farmerNames.add(cursor.getString(cursor.getColumnIndex("name")));
                    farmerIds.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, farmerNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        programSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
        programSpinner.setBackgroundResource(R.drawable.border_for_spinner);
    }

    public final void loadCrops(String season) {
        // The path is built from the external files directory each call, and openOrCreateDatabase
        // creates an empty file when none exists there, so the query below then fails for lack of
        // the table.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // A null season makes this query throw, which is why the farmer listener checks season
        // before calling here.
        Cursor cursor = database.rawQuery("SELECT * FROM crops WHERE season=? ", new String[]{season});

        try {
            cropNames.clear();
            cropIds.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    cropNames.add(cursor.getString(cursor.getColumnIndex("name")));
                    cropIds.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, cropNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        cropSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
        cropSpinner.setBackgroundResource(R.drawable.border_for_spinner);
    }

    public final void loadStructures(String month, String season) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);
        // All forms are read, and the month filter is applied in Java against each form's month
        // list for the season.
        Cursor cursor = database.rawQuery("SELECT * FROM forms", null);
        try {
            structureNames.clear();
            structureIds.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String months = "";
                    // Any season other than "rabi" reads kharif_months; a null season throws here
                    // after the lists are cleared, leaving the structure dropdown empty.
                    if (season.equals("rabi")) {
                        months = cursor.getString(cursor.getColumnIndex("rabi_months"));
                    } else {
                        months = cursor.getString(cursor.getColumnIndex("kharif_months"));
                    }

                    String[] month_array = months.split(",");
                    for (int i = 0; i < month_array.length; i++) {
                        // Matching is by exact string, so for rabi_months "10,11,12" month "11"
                        // matches, while " 11" with a leading space would not; a month listed
                        // twice adds the form twice.
                        if (month_array[i].equals(month)) {
                            structureNames.add(cursor.getString(cursor.getColumnIndex("name")));
                            structureIds.add(cursor.getString(cursor.getColumnIndex("id")));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, structureNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        structureSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
        structureSpinner.setBackgroundResource(R.drawable.border_for_spinner);
    }

    public final String countSections(String form_id) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM sections where form_id = ?", new String[]{form_id});
            // Only the row count is used; the loop below just walks the cursor.
            int count = cursor.getCount();

            if (count > 0) {
                try {
                    while (cursor.moveToNext()) {
                    }
                } catch (Exception e) {
                }

            }
            return String.valueOf(count);
        } catch (Exception e) {
            // Any failure, such as a missing sections table, reports "0" sections.
            return String.valueOf(0);
        }
    }

    public void loadStates(String id, String id2) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // SQLite column names ignore case, so strstate in the ORDER BY and strState in
        // getColumnIndex name the same column.
        Cursor cursor = database.rawQuery("SELECT * FROM mst_states ORDER BY strstate ASC;", null);

        try {
            stateIds.clear();
            stateNames.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    stateIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    stateNames.add(cursor.getString(cursor.getColumnIndex("strState")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, stateNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        stateSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));

        // Check & update dropdown
        if (!id.equals("")) {
            int index = aa.getPosition(id);
            stateSpinner.setSelection(index + 1);
            loadDistricts(id, String.valueOf(stateIds.get(index + 1)));
            stateSpinner.setEnabled(false);
        }
    }

    public void loadDistricts(String id, String id2) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // Districts are filtered by the state id in the second argument, which the state listener
        // supplies.
        Cursor cursor = database.rawQuery("SELECT * FROM rel_state_districts WHERE intStateId=? ORDER BY strDistrict ASC;", new String[]{id2});

        try {
            districtIds.clear();
            districtNames.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    districtIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    districtNames.add(cursor.getString(cursor.getColumnIndex("strDistrict")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, districtNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        districtSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
    }

    public void loadBlocks(String id) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // Blocks come from rel_district_blocks for the given district id, sorted by name.
        Cursor cursor = database.rawQuery("SELECT * FROM rel_district_blocks WHERE intDistrictId=? ORDER BY strBlock ASC;", new String[]{id});

        try {
            blockIds.clear();
            blockNames.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    blockIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    blockNames.add(cursor.getString(cursor.getColumnIndex("strBlock")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, blockNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        blockSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, this));
    }

    public void loadPanchayats(String id) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // Panchayats are filtered by block id; unlike the other loaders, this one prints failures.
        Cursor cursor = database.rawQuery("SELECT * FROM rel_block_panchayats WHERE intBlockId=? ORDER BY strPanchayat ASC;", new String[]{id});

        try {
            panchayatNames.clear();
            panchayatIds.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    panchayatIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    panchayatNames.add(cursor.getString(cursor.getColumnIndex("strPanchayat")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, panchayatNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        // The panchayat and village adapters get the application context rather than the activity.
        panchayatSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, getApplicationContext()));
    }

    public void loadVillages(String id) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(
                getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db"), null);

        // Villages are filtered by panchayat id, and their ids feed loadFarmers when one is
        // chosen.
        Cursor cursor = database.rawQuery("SELECT * FROM rel_panchayat_villages WHERE intPanchayatId=? ORDER BY strVillage ASC;", new String[]{id});

        try {
            villageIds.clear();
            villageNames.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    villageIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    villageNames.add(cursor.getString(cursor.getColumnIndex("strVillage")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.dropdown, villageNames);
        aa.setDropDownViewResource(R.layout.dropdown);
        villageSpinner.setAdapter(new HintSpinnerAdapter(aa, R.layout.nothing_selected, getApplicationContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Receving activity after qrcode scan
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    try {
                        Bundle extras = data.getExtras();
                        JSONObject results = new JSONObject(extras.getString("farmer_data"));
                        farmerId = results.getString("id");
                        farmerNameSelected = results.getString("name");
                        // A scanned farmer's id doubles as programId, matching how the dropdown
                        // path sets both.
                        programId = farmerId;
                        habitationLayout.setVisibility(View.VISIBLE);
                        habitationField.setText(farmerNameSelected);
                        categoryLayout.setVisibility(View.VISIBLE);
                        sampleLayout.setVisibility(View.VISIBLE);
                        habitationField.setEnabled(false);
                        String total_land = null;
                        String area_own = null;
                        String category = null;
                        String is_sample = null;

                        try {
                            total_land = FesDataHelper.getFarmerField(getApplicationContext(),
                                    farmerId, "total_leasedland");

                            System.out.println("total_leasedland" + total_land);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            area_own = FesDataHelper.getFarmerField(getApplicationContext(),
                                    farmerId, "total_ownland");

                            System.out.println("total_own" + area_own);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            category = FesDataHelper.getFarmerField(getApplicationContext(),
                                    farmerId, "farmer_category");

                            System.out.println("farmer_category" + category);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            is_sample = FesDataHelper.getFarmerField(getApplicationContext(),
                                    farmerId, "sample_farmer");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After a scan a stored "no" shows the sample question and any other value
                        // hides it, which is the reverse of the dropdown path; a null value throws
                        // and the QR-invalid toast is shown.
                        if (is_sample.equals("no")) {
                            sampleLayout.setVisibility(View.VISIBLE);
                        } else {
                            sampleLayout.setVisibility(View.GONE);
                        }

                        try {
                            category = FesDataHelper.getFarmerField(getApplicationContext(),
                                    farmerId, "farmer_category");
                            System.out.println("is sample" + is_sample);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        System.out.println("farmer_category" + category);
                        // The category decision matches the dropdown path: empty or "null" asks,
                        // and anything else fixes farmerCategory and sets the program-area rows.
                        if (category.equals("") || category.equals("null")) {
                            categoryLayout.setVisibility(View.VISIBLE);
                        } else {
                            categoryLayout.setVisibility(View.GONE);
                            System.out.println("farmer_category" + category);

                            if (category.equals("Programmed")) {
                                farmerCategory = "Programmed";
                                croppingProLayout.setVisibility(View.VISIBLE);
                                croppingProLayout2.setVisibility(View.VISIBLE);

                            } else {
                                farmerCategory = category;
                                croppingProLayout.setVisibility(View.GONE);
                                croppingProLayout2.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure in the scan branch, including bad JSON or a missing field,
                        // ends here with this toast.
                        Toast.makeText(getApplicationContext(), "QR Code is invalid", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }

            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri filePath = data.getData();
            System.out.println("selected image" + filePath);
            try {
                // This stream is opened only to prove the file is readable; the bitmap is decoded
                // from a second stream.
                getContentResolver().openInputStream(filePath);
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(filePath));
            } catch (FileNotFoundException e) {
                return;
            }

            try {
                System.out.println("decoding" + decodeQrCode(bitmap));
                // The gallery image carries the same id/name JSON as the scan. As there, the farmer
                // id is also kept as programId.
                JSONObject results = new JSONObject(decodeQrCode(bitmap));
                farmerId = results.getString("id");
                farmerNameSelected = results.getString("name");
                habitationLayout.setVisibility(View.VISIBLE);
                habitationField.setText(farmerNameSelected);
                categoryLayout.setVisibility(View.VISIBLE);
                sampleLayout.setVisibility(View.VISIBLE);
                programId = farmerId;
                habitationField.setEnabled(false);
                // The dialog returns before the user answers, so answer is null here and the
                // lookups below run before the user decides.
                String answer = showFarmerDialog(farmerNameSelected);
                System.out.println(answer);

                String category = null;
                String is_sample;
                try {
                    is_sample = FesDataHelper.getFarmerField(getApplicationContext(),
                            farmerId, "sample_farmer");
                } catch (Exception e) {
                    e.printStackTrace();
                    is_sample = null;
                }
                // A null sample value throws here, and the catch leaves the visibility set just
                // above.
                if (is_sample.equals("no")) {
                    sampleLayout.setVisibility(View.VISIBLE);
                } else {
                    sampleLayout.setVisibility(View.GONE);
                }


                try {
                    category = FesDataHelper.getFarmerField(getApplicationContext(),
                            farmerId, "farmer_category");
                    System.out.println("is sample" + is_sample);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                System.out.println("farmer_category" + category);
                if (category.equals("") || category.equals("null")) {
                    categoryLayout.setVisibility(View.VISIBLE);
                } else {
                    categoryLayout.setVisibility(View.GONE);
                    System.out.println("farmer_category" + category);

                    // The category outcome matches the scan branch, with the Programmed test
                    // written the other way round.
                    if (!category.equals("Programmed")) {
                        farmerCategory = category;
                        croppingProLayout.setVisibility(View.GONE);
                        croppingProLayout2.setVisibility(View.GONE);
                    } else {
                        farmerCategory = "Programmed";
                        croppingProLayout.setVisibility(View.VISIBLE);
                        croppingProLayout2.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // camera capture result
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String filename = cameraUri.toString().substring(cameraUri.toString().lastIndexOf("/") + 1);

            Bitmap myBitmap = BitmapFactory.decodeFile(cameraFile.getPath());
            cameraImage.setImageBitmap(myBitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Every preview is turned 90 degrees, whatever orientation the photo was taken in.
                cameraImage.setRotation(90);
            }

        }
    }

    /**
     * Left empty on purpose for the structure spinner, whose value is read only at Next.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void qrcode(View v) {


        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_box_alert);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(R.string.fromwhereyou);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog_yes);
        dialogButton.setText(R.string.fromgallary);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // Request code 100 sends the picked image to the gallery branch of
                // onActivityResult.
                startActivityForResult(photoPickerIntent, 100);
                dialog.dismiss();
            }
        });

        Button dialogButton2 = dialog.findViewById(R.id.btn_dialog_no);
        dialogButton2.setText(R.string.camerascan);
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in2 = new Intent(getApplicationContext(), ActivityQR.class);
                // The image path and coordinates are passed on so ActivityQR has the same inputs
                // this screen received.
                in2.putExtra("imagePath", imagePath);
                in2.putExtra("lat", latitude);
                in2.putExtra("lng", longitude);
                // Request code 1 sends the result to the scan branch of onActivityResult.
                startActivityForResult(in2, 1);
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Create a new Date object with the selected date
        Calendar c = new GregorianCalendar(year, month, day);

        updateDateField(c);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            // Item id 88 is consumed with no action.
            case 88:
                return true;
            default:
                int itemId = item.getItemId();
                System.out.println("item id" + itemId);
                // Other items are looked up at id minus one, so item ids count from 1 in the order
                // menuIds and menuTexts were filled.
                String ENTerm = String.valueOf(menuIds.get(itemId - 1));

                String section_name = String.valueOf(menuTexts.get(itemId - 1));
                System.out.println("en" + section_name);
                if (section_name.startsWith("Hi")) {
                    return true;
                }
                return true;
        }
    }

    /**
     * Logs the camera permission result, or asks the user to allow it when it was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                Log.d("d", "CAMERA ");
                // Only the first result is read, matching the single camera permission requested
                // with code 4.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);
                } else {
                    Toast.makeText(this, "Kindly allow permission to capture the image.",
                            Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the map screen is started and this activity is
        // finished, so back always lands on MainMapActivity rather than on whatever screen came
        // before.
        startActivity(new Intent(this, MainMapActivity.class));
        finish();
    }

}
