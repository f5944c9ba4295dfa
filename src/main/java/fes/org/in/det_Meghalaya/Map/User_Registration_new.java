/*
 * Runs the sign-in and self-registration screen and the first-run setup that follows it. On launch
 * it sends a version check through RequestQueue; onSuccess compares versions, caches the returned
 * form definitions, and then importForms rebuilds the form tables in the Agri_MIS database and
 * opens MainMapActivity. Login or registration goes through submitRequest, a blocking form POST
 * whose reply fills the "Registration" preferences and leads to the "SOR" farmer-list request,
 * which refills the farmers and crops_farmer tables of S_T. After that, requestDbUpdate asks for a
 * database package, DownloadDBService fetches it and reports progress to DownloadProgressReceiver,
 * and unzipDatabase extracts it and loads the state list. The steps hand data to each other
 * through public fields and the "Registration", "commonDB" and "questiondata" preference files, so
 * order matters: the user id must be saved before any check URL is built from it.
 */
package fes.org.in.det_Meghalaya.Map;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.registration.FieldValidator;
import app.registration.FesDataHelper;
import app.registration.HintSpinnerAdapter;
import app.registration.RequestManager;
import app.sync.RequestQueue;
import app.sync.SyncCallback;
import app.sync.SyncRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.CostEstimation.RegistrationActivity;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the version-check reply through the SyncCallback methods onSuccess and onError, with
 * TAG 0 as set in onCreate; the other requests in this class are made without that callback.
 */
public class User_Registration_new extends androidx.appcompat.app.AppCompatActivity implements SyncCallback {

    /**
     * Static, so one parsed reply is shared across instances; each submitRequest and
     * loadDropdownData call replaces it, and a failed parse leaves the previous object in place
     * because the assignment never happens.
     */
    public static JSONObject jObj;
    public EditText loginEmail, loginPassword, firstName, lastName, mobileNumber, organizationOther, email;
    public String organization;
    /**
     * Written by all four text watchers, so it reflects only the field edited last;
     * isRegistrationInputValid tests each field again on its own instead of reading it.
     */
    public boolean validInput;
    public SharedPreferences prefs;
    public Button loginButton, next;
    public TextView register;
    public SegmentedGroup segment;
    public String fName, lName, phoneNumber, gender, emailId;
    /**
     * Setup progress stored under "user_flag" in the "Registration" preferences: 1 at start, 2
     * once registration is submitted or login succeeds, 3 once forms are imported or the database
     * success dialog is confirmed.
     */
    public int user_flag = 1;
    /**
     * Response stream shared by submitRequest and loadDropdownData; when execute throws it stays
     * null, so the reading step fails and logs "Fail 2" instead of reading an older stream.
     */
    public InputStream is = null;
    public String selectedState, selectedDistrict;
    public String success = "success";
    public String deviceId;
    public String UserName;
    public String password;
    public TextView termsofuse_log, fes_txt;
    public Spinner state, district;
    public EditText state_other, districtOther;
    /**
     * Boxed Boolean: true after a successful registration or login, false after a rejected
     * registration, null before either; startDataSync unboxes it inside a try, so a null value
     * ends in the catch without any request.
     */
    public Boolean flag;
    public String selectedstateId, selectedDistrictId;
    /**
     * responseText is the whole reply body as read by submitRequest or loadDropdownData; ln is
     * only the line holder for their reading loops.
     */
    public String responseText = null, ln = null;
    /**
     * Holds only the success dialog; unzipDatabase checks isShowing on it so a second completed
     * download does not open another success dialog on top. The error and update dialogs use local
     * variables.
     */
    public Dialog dialog;
    public String resp;
    public String org_id;
    /**
     * The state, district and organization lists are parallel pairs: index i of a name list
     * matches index i of its id list. Spinner position p maps to index p - 1 because the hint row
     * occupies position 0, so position 3 reads index 2.
     */
    public ArrayList state_name_array = new ArrayList();
    public ArrayList state_id_array = new ArrayList();
    public ArrayList district_name_array = new ArrayList();
    public ArrayList district_id_array = new ArrayList();
    public ArrayList organization_id = new ArrayList();
    public ArrayList organization_name = new ArrayList();
    /**
     * Fixed at "gplay", so onSuccess runs the version comparison on each reply it receives.
     */
    public String installSource = "gplay";
    public int user_id;
    public String status;
    public String username1;
    public String password1;
    public String app_status;
    public String userId;
    public Spinner orgspinner;
    public String appversion;
    public String msg;
    public String devicename;
    public String buildname;
    public String downloadUrl;
    /**
     * Base name of the downloaded zip, set to the stored user id in requestDbUpdate; the download
     * receiver appends ".zip", and unzipDatabase records it under "version" in "commonDB".
     */
    public String dbFileName;
    public ProgressDialog downloadDialog;
    /**
     * Last body from the database-update check, or the empty string after a Volley error.
     */
    public String checkResponse;


    /**
     * Builds the screen, starts the version check and the permission chain, and wires the
     * listeners; the login and registration buttons send nothing until their input checks pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration_new);
        // Allowing all thread activity lets submitRequest and loadDropdownData make their blocking
        // HTTP calls on the main thread, which StrictMode would otherwise reject with
        // NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Resets the "fes_txt" flag to "no" each time the screen is created; commit writes
        // synchronously before the rest of setup runs.
        SharedPreferences preferences=getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
        SharedPreferences.Editor editor_txt=preferences.edit();
        editor_txt.putString("fes_txt","no");
        editor_txt.commit();

        // Ensures the farmers table exists in S_T before any farmer-list import or other screen
        // reads it.
        createFarmersTable();
        // The version check is the entry to form import, because its reply reaches onSuccess,
        // which schedules importForms. When offline, the error dialog restarts this activity
        // instead, so the check runs again on the next onCreate.
        if (!FesDataHelper.isNetworkConnected(getApplicationContext())) {
            showErrorDialog("Internet Required");
        } else {
            new RequestQueue().enqueue(new SyncRequest(0, this, getApplicationContext(), 0, FesDataHelper.versionCheckUrl, new HashMap<String, String>()));
        }
        // Starts the permission chain: write storage, read storage, camera, phone state, location.
        // Each method asks for the next one once its own permission is held, and
        // onRequestPermissionsResult continues the chain after a grant.
        requestWriteStoragePermission();
        next = findViewById(R.id.btn_next);
        firstName = findViewById(R.id.edt_name);
        lastName = findViewById(R.id.edt_lname);
        mobileNumber = findViewById(R.id.edt_phone);
        organizationOther = findViewById(R.id.edt_orgname);
        segment = findViewById(R.id.segmented2);
        segment.setTintColor(Color.parseColor("#518e90"));
        loginEmail = findViewById(R.id.email);
        loginPassword = findViewById(R.id.password);
        loginButton = findViewById(R.id.btnLogin);
        register = findViewById(R.id.register);
        // The create-account link opens RegistrationActivity only with a connection; offline it
        // shows the error dialog, which restarts the screen.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
                    Intent register_page=new Intent(User_Registration_new.this,RegistrationActivity.class);
                    startActivity(register_page);
                } else {
                    showErrorDialog("Internet Required");
                }
            }
        });
        // "showcase_1" is cleared on each launch and is set true only when the guided tour reaches
        // its last step in showShowcase.
        SharedPreferences appData=getSharedPreferences("app_data",MODE_PRIVATE);
        SharedPreferences.Editor editor_fc=appData.edit();
        editor_fc.putBoolean("showcase_1",false);
        editor_fc.commit();
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        // Starts the tour at step 2 (the user id field); dismissing it moves on to the password
        // field and then the create-account link, as chained in showShowcase.
        showShowcase("User Id", getString(R.string.showcasemobile), R.id.email, 2);
        email=findViewById(R.id.edt_email);
        state_other=findViewById(R.id.state_other);
        districtOther=findViewById(R.id.district_other);
        state=findViewById(R.id.state);
        district=findViewById(R.id.district);
        orgspinner = findViewById(R.id.org_spinner);
        termsofuse_log=findViewById(R.id.termsofuse_log);
        fes_txt=findViewById(R.id.fes_txt);
        // The single-argument Html.fromHtml is used before Android N, and from N on the flag
        // overload with FROM_HTML_MODE_LEGACY. The anchors become tappable only because
        // LinkMovementMethod is set below.
        fes_txt.setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml("<font color='white'>Developed by </font><font color='#66CE42'><a href='https://portal.example'>Open Data Hub</a></font><font color='white'> an initiative of </font><font color='#66CE42'><br> <a href='https://ngo.example'>Green Commons Trust</a></font>")
                : Html.fromHtml("<font color='white'>Developed by </font><font color='#66CE42'><a href='https://portal.example'>Open Data Hub</a></font><font color='white'> an initiative of </font><font color='#66CE42'><br> <a href='https://ngo.example'>Green Commons Trust</a></font>", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        fes_txt.setClickable(true);
        fes_txt.setMovementMethod(LinkMovementMethod.getInstance());

        // Same version split as the credit text; both branches render the consent notice that
        // onRadioButtonClicked_type shows or hides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            termsofuse_log.setText(Html.fromHtml("<font color='black'>The CLART App has been developed to assist in NRM planning for \"Regional Watershed Programme (RWP)\" and \"Natural Resources Agency\", Example State Administration. " +
                    "CLART Regional app is part of the suite of tools developed and operated under GCT’s Open Data Hub Initiative." +
                    "This app uses credentials provided by the SOCION PDA platform. " +
                    "By using your PDA credentials to sign in to the CLART App, you are Authorising" +
                    "  Socion PDA platform to share your name, email address, phone, " +
                    "program preference, and profile picture with CLART app and services." +
                    "\nProviding consent for GCT to utilise this information for the specific purposes for operating and supporting users of the CLART App" +
                    "\nThis information shall not be used for any other purposes" +
                    "\nBefore using the App, please review GCT Open Data Hub’s </font><font color='#66CE42'><a href='https://portal.example/policy'>data policy</a></font><font color='black'> and </font><font color='#66CE42'><br> <a href='https://portal.example/terms-of-use'>terms of use.</a></font>"),
                    TextView.BufferType.SPANNABLE);
        } else {
            termsofuse_log.setText(Html.fromHtml("<font color='black'>The CLART App has been developed to assist in NRM planning for \"Regional Watershed Programme (RWP)\" and \"Natural Resources Agency\", Example State Administration." +
                    " CLART Regional app is part of the suite of tools developed and operated under GCT’s Open Data Hub Initiative." +
                    "This app uses credentials provided by the SOCION PDA platform. By using your PDA credentials to sign in to the CLART App, you are Authorising  Socion PDA platform to share your name, email address, phone, " +
                    "program preference, and profile picture with CLART app and services.\nProviding consent for GCT to utilise this information for the specific purposes for operating and supporting users of the CLART App\nThis information shall not be used for any other purposes\nBefore using the App, please review GCT Open Data Hub’s </font><font color='#66CE42'><a href='https://portal.example/policy'>data policy</a></font><font color='black'> and </font><font color='#66CE42'><br> <a href='https://portal.example/terms-of-use'>terms of use.</a></font>", Html.FROM_HTML_MODE_LEGACY),TextView.BufferType.SPANNABLE);

        }
        termsofuse_log.setClickable(true);
        termsofuse_log.setMovementMethod(LinkMovementMethod.getInstance());

        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Internet Connection Required", Toast.LENGTH_LONG).show();
        }
        // These device details go out with a registration request: ANDROID_ID as device_id, the
        // fixed "1.0.0" as version, "3" as app_status, and manufacturer plus model as devicename.
        // The "1.0.0" is separate from the package versionName that onSuccess compares.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        appversion = "1.0.0";
        app_status = "3";
        devicename = Build.MANUFACTURER
                + " " + Build.MODEL;
        // Appends to the release string the name of the Build.VERSION_CODES field found at
        // position SDK_INT of getFields().
        buildname = Build.VERSION.RELEASE
                + " "
                + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT]
                .getName();

        Log.i("req- deviceid", deviceId);
        Log.i("req-appversion", appversion);
        Log.i("device name", devicename);
        Log.i("build name",buildname);


        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Internet Connection Required", Toast.LENGTH_LONG).show();
        }
        // deviceId is also saved under "device_id" by saveRegistration and by the login branch of
        // submitRequest.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        appversion = "1.0.0";
        app_status = "3";
        devicename = Build.MANUFACTURER
                + " " + Build.MODEL;
        buildname = Build.VERSION.RELEASE
                + " "
                + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT]
                .getName();

        Log.i("req- deviceid", deviceId);
        Log.i("req-appversion", appversion);
        Log.i("device name", devicename);
        Log.i("build name",buildname);

        // Keeps the soft keyboard hidden until a field is tapped.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Login needs both fields to be non-blank. The text is copied into UserName and password,
        // which submitRequest sends for any request name other than "registration" or "SOR".
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isLoginInputValid()) {
                    UserName = loginEmail.getText().toString();
                    password = loginPassword.getText().toString();
                    submitIfOnline("login");

                } else {
                    Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Registration needs a valid first name, last name, mobile number and email plus
                // an organization; gender, state and district are not part of this check.
                if (isRegistrationInputValid() && isOrgSelectionValid()) {
                    try {
                        organization = orgspinner.getSelectedItem().toString();
                        // "OTHER" swaps in the free-text organization and sends org_id "OTHER";
                        // any other choice keeps the org_id set by the organization spinner
                        // listener.
                        if (organization.equals("OTHER")) {
                            organization = organizationOther.getText().toString();
                            org_id = "OTHER";
                        } else {
                            organization = orgspinner.getSelectedItem().toString();
                        }
                    } catch (Exception e) {
                        // Reached when the spinner has no selected item, so getSelectedItem gives
                        // null and toString throws; the free-text field is then used with org_id
                        // "OTHER".
                        organization = organizationOther.getText().toString();
                        org_id = "OTHER";
                        e.printStackTrace();
                    }
                    // user_flag becomes 2 before the request and is stored by saveRegistration
                    // later. captureInput must run first, because submitRequest("registration")
                    // reads fName, lName, phoneNumber and emailId.
                    user_flag = 2;
                    captureInput();
                    submitIfOnline("registration");
                } else {
                    Toast.makeText(getApplicationContext(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The watchers only set or clear the field's error on each keystroke; they never block
        // input.
        firstName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input=firstName.getText().toString();
                // Accepts letters and whitespace, then at most one dot or backslash, then letters
                // without whitespace. "Ravi Kumar" and "A.Kumar" match; "A. Kumar" does not,
                // because a space after the dot is outside the last class; "R2" fails on the
                // digit. The same pattern serves the last name, the free-text organization and
                // isRegistrationInputValid.
                validInput= input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                firstName.setError(validInput ?  null :"Enter Valid User Name");
            }
        });

        lastName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input=lastName.getText().toString();
                validInput= input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                lastName.setError(validInput ?  null :"Enter Valid Last Name");
            }
        });

        mobileNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input=mobileNumber.getText().toString();
                // Exactly ten digits: "0123456789" matches, while "+910123456789" and "01234
                // 56789" do not.
                validInput= input.matches("^[0-9]{10}");
                mobileNumber.setError(validInput ?  null :"Enter Valid Mobile number");
            }
        });

        organizationOther.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input=organizationOther.getText().toString();
                validInput= input.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                organizationOther.setError(validInput ?  null :"Enter Valid Organization Name");
            }
        });

        // A state selection does three things: it looks up the id, sends a STRUCT request through
        // loadDropdownData, and then shows either the district list or the free-text state and
        // district fields.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                // At hint position 0, get(-1) throws and is caught, so selectedstateId keeps its
                // previous value.
                try {
                    // position 0 is the hint row
                    selectedstateId = String.valueOf(state_id_array.get(pos - 1));
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // loadDropdownData posts synchronously, so each state change holds the main
                    // thread behind its progress dialog until the reply is read.
                    loadDropdownData("https://api.example/1.0/common/master-structures/list-structures.json","STRUCT");
                    selectedState = state.getSelectedItem().toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A null selectedState, possible when getSelectedItem throws, leaves visibility
                // unchanged. A named state clears and hides both free-text fields before reloading
                // districts for selectedstateId.
                if(selectedState!=null && (!selectedState.equals("OTHER"))){
                    state_other.setVisibility(View.GONE);
                    districtOther.setVisibility(View.GONE);
                    state_other.setText("");
                    districtOther.setText("");
                    district.setVisibility(View.VISIBLE);
                    loadDistricts(selectedstateId);
                }else if(selectedState!=null && selectedState.equals("OTHER")){
                    state_other.setVisibility(View.VISIBLE);
                    districtOther.setVisibility(View.VISIBLE);
                    district.setVisibility(View.GONE);

                }

            }
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // The whole body sits inside the outer try, so at hint position 0 get(-1) throws before
        // selectedDistrict or the visibility is touched, and the exception is dropped silently.
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                try {
                    selectedDistrictId = String.valueOf(district_id_array.get(pos - 1));
                    try {
                        selectedDistrict=district.getSelectedItem().toString();
                        if(selectedDistrict.equals("OTHER")){
                            districtOther.setVisibility(View.VISIBLE);
                        }else {
                            districtOther.setText("");
                            districtOther.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){

                }

            }
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // As with districts, the hint row makes get(-1) throw, which skips the visibility update.
        // Choosing "OTHER" reveals the free-text field that the Next button reads.
        orgspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                try {
                    org_id = String.valueOf(organization_id.get(pos - 1));

                    try {
                        organization = orgspinner.getSelectedItem().toString();
                        if (organization.equals("OTHER")) {
                            organizationOther.setVisibility(View.VISIBLE);
                            orgspinner.setVisibility(View.VISIBLE);
                        } else {
                            orgspinner.setVisibility(View.VISIBLE);
                            organizationOther.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){

                }

            }
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

}
    /**
     * Shows one tooltip step on the view with the given id, dismissed by touching outside it.
     * onDismiss calls this method again with the next step, forming the chain 1 → 2 → 3 → 7, and
     * step 7 records completion in "showcase_1"; any other step value ends the tour without
     * saving.
     */
    public final void showShowcase(String title, String text, int id, final int step) {
        smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder s = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(this);
        s.setTitle(title);
        s.setContentText(text);
        s.setPointerType(smartdevelop.ir.eram.showcaseviewlib.config.PointerType.circle);
        s.setTargetView(findViewById(id));
        s.setDismissType(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.outside);
        s.setGuideListener(new smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener() {
            @Override
            public void onDismiss(View s) {
                if (step == 1) {
                    showShowcase("User ID", getString(R.string.showcasemobile), R.id.email, 2);
                } else if (step == 2) {
                    showShowcase("Password", getString(R.string.showcasepass), R.id.password, 3);
                } else if (step == 3) {
                    showShowcase("Create an Account", getString(R.string.showcasecreate), R.id.register, 7);
                } else if (step == 7) {
                    SharedPreferences appData = getSharedPreferences("app_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor_fc = appData.edit();
                    editor_fc.putBoolean("showcase_1", true);
                    editor_fc.commit();
                }
            }
        });
        s.build().show();

    }

    /**
     * Wired from the layout as an onClick handler; button21 shows the consent notice and button22
     * hides it.
     */
    public void onRadioButtonClicked_type(View view) {
        ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.button21:
                termsofuse_log.setVisibility(View.VISIBLE);
                break;
            case R.id.button22:
                termsofuse_log.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps the tapped gender button to "Male", "Female" or "Other". Until one is tapped, gender
     * stays null, and saveRegistration stores that null.
     */
    public void onRadioButtonClicked(View view) {

        ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.male:
                gender="Male";
                break;
            case R.id.female:
                gender="Female";
                break;
            case R.id.others:
                gender="Other";
                break;
            default:
                gender="";
                break;
        }
    }

    /**
     * Snapshots the four text fields into the values submitRequest sends; later edits are not seen
     * unless this runs again.
     */
    public final void captureInput(){
        fName = firstName.getText().toString();
        lName = lastName.getText().toString();
        phoneNumber = mobileNumber.getText().toString();
        emailId = email.getText().toString();
    }

    /**
     * Writes the profile into "Registration" with a synchronous commit. Username, password and
     * login come from the registration reply or, after login, from the entered credentials; keys
     * not set here, such as "district_id" and "email", keep their earlier values.
     */
    public final void saveRegistration() {

        prefs = getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("name", fName);
        prefsEditor.putString("lname", lName);
        prefsEditor.putString("phone", phoneNumber);
        prefsEditor.putString("gender",gender);
        prefsEditor.putString("org", organization);
        prefsEditor.putString("org_id", org_id);
        prefsEditor.putString("username", username1);
        prefsEditor.putString("password", password1);
        prefsEditor.putString("login", resp);
        // "id" and "user_id" hold the same number; FesDataHelper.getRegistrationInt reads "id" to
        // build the farmer-list parameters and the database-check URL.
        prefsEditor.putInt("id", user_id);
        prefsEditor.putInt("user_id", user_id);
        prefsEditor.putInt("user_flag",user_flag);
        prefsEditor.putString("device_id", deviceId);


        prefsEditor.commit();
    }


    /**
     * Passes whenever the spinner reports a selected item; otherwise the free-text name decides
     * through FieldValidator.validateName. An exception shows the mandatory-fields toast and fails
     * the check.
     */
    public boolean isOrgSelectionValid() {
        try {
            return ((orgspinner != null && orgspinner.getSelectedItem() != null) ) ||
                    (FieldValidator.validateName(organizationOther, true));
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"All Fields Are Mandatory",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * All four conditions must hold. On failure, only blank fields get a new message, while a
     * non-blank but malformed value keeps the error its watcher set; an empty email fails
     * isValidEmail and gets "Email is mandatory".
     */
    public final boolean isRegistrationInputValid() {
        if (!((firstName.getText().toString().trim().equals(""))) &&(firstName.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$"))&&
                (!(lastName.getText().toString().trim().equals("")))&& (lastName.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$"))&&
                (!(mobileNumber.getText().toString().trim().equals(""))) && (mobileNumber.getText().toString().matches("^[0-9]{10}"))&&
                isValidEmail(email.getText().toString())
                )  {
            return true;
        }
        if (firstName.getText().toString().trim().equals("")){
            firstName.setError("First Name is mandatory");
        }
        if (lastName.getText().toString().trim().equals("")){
            lastName.setError("Last Name is mandatory");
        }
        if (mobileNumber.getText().toString().trim().equals("")) {
            mobileNumber.setError("Mobile number is mandatory");
        }
        if (email.getText().toString().trim().equals("")){
            email.setError("Email is mandatory");
        }
        return false;
    }
    /**
     * Only checks that both fields are non-blank after trimming; the server decides whether the
     * credentials are valid.
     */
    public final boolean isLoginInputValid() {
        if (!((loginEmail.getText().toString().trim().equals("")))
                &&(!(loginPassword.getText().toString().trim().equals("")))
           )
        {

            return true;
        }
        if (loginPassword.getText().toString().trim().equals("")){
            loginPassword.setError("Password is mandatory");
        }
        if (loginEmail.getText().toString().trim().equals("")){
            loginEmail.setError("Email is mandatory");

        }
        return false;

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The dialog cannot be cancelled. Its button finishes this activity and starts it again with
     * the same intent, which reruns onCreate, including the version check.
     */
    public void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ImageView image = dialog.findViewById(R.id.a);
        image.setImageResource(R.drawable.ic_error);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(message);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        // restart this screen when the button is clicked
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(getIntent());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Kept in the dialog field so unzipDatabase can tell whether one is already open. Its button
     * sets user_flag 3, opens MainMapActivity and marks "db_file" as "true"; this activity is not
     * finished.
     */
    public void showSuccessDialog(String message) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ImageView image = dialog.findViewById(R.id.a);
        image.setImageResource(R.drawable.ic_ok);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(message);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_flag=3;
                prefs = getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("user_flag",user_flag);
                prefsEditor.commit();
                Intent in = new Intent(getApplicationContext(), MainMapActivity.class);
                startActivity(in);

                prefs = getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
                SharedPreferences.Editor data = prefs.edit();
                data.putString("db_file", "true");
                data.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Cannot be cancelled, and its button does not dismiss it, so the dialog is still shown when
     * the user comes back from the store. The market: URI is tried first, and the web store page
     * is the fallback when no app handles it.
     */
    public void showUpdateDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ImageView image = dialog.findViewById(R.id.a);
        image.setImageResource(R.drawable.ic_error);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(message);

        final Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        // open the store page of this app
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dialog.show();
    }
    /**
     * Picks the next step after a successful registration from the "db" flag in "commonDB".
     * Without a recorded database, it saves the profile and goes straight to the database check;
     * with one, it fetches the farmer list after a two-second delay.
     */
    public void startDataSync() {
        SharedPreferences preferences = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
        boolean dbPreference = preferences.getBoolean("db",false);
        if (!dbPreference) {
            // the check below asks under the new user's id
            saveRegistration();
            String url = "https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json";
            requestDbUpdate(url);
        } else{
            try {if (flag) {
                saveRegistration();
                // The delay is posted through a Handler on the main thread, so
                // submitRequest("SOR") still blocks that thread; the dialog is dismissed after
                // that call returns.
                final ProgressDialog progress = ProgressDialog.show(this, "Please wait", "Fetching farmers details...", true);
                progress.setCancelable(false);
                progress.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitRequest("SOR");
                        progress.dismiss();
                    }
                }, 2000);
            } else {
                Toast.makeText(getApplicationContext(),"Please Try Again",Toast.LENGTH_LONG).show();
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the version-check reply. Versions are compared as integers with the dots removed:
     * installed "1.2.9" gives 129 and a latest "1.3.0" gives 130, so the update dialog appears.
     * Any parse failure skips the comparison silently.
     */
    @Override
    public void onSuccess(Context context, String response, int TAG) {
            if (installSource.equals("gplay")) {
                System.out.println("version" + FesDataHelper.parseLatestVersion(response));
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    // parseLatestVersion reads the latest version from the reply, and the same
                    // reply is then read again below as the form payload.
                    String newString = FesDataHelper.parseLatestVersion(response);
                    String newString1 = versionName.replace(".", "");
                    int latestVersion = Integer.parseInt(newString.replace(".", ""));
                    int versionName1 = Integer.parseInt(newString1);
                    if (latestVersion > versionName1) {
                        this.showUpdateDialog("New Version of app is available,Please Update.");


                    }
                } catch (Exception e) {
                }
            }

            System.out.println("login form sync response" + response);
            String formDate = null;
            JSONObject jsonObject = null;
            try {

                jsonObject = new JSONObject(response);
                System.out.println("jsonobject" + jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String s = null;
            try {

                s = jsonObject.getString("status");
                jsonObject.getString("msg");

            } catch (Exception e) {
                e.printStackTrace();

            }
            // If the body is not JSON, jsonObject and s stay null, and switching on a null String
            // throws a NullPointerException that the outer catch absorbs, so importForms is not
            // scheduled.
            try {
                // A "true" status and any other status both schedule importForms after two
                // seconds. Only "true" first replaces the cached form JSON and its date, so other
                // statuses import whatever was cached earlier.
                switch (s) {
                    case "true": {
                        try {
                            formDate = jsonObject.getString("form-date");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("date is" + formDate);
                        // The whole reply is stored as "form" together with "date" and
                        // "isdatadownloaded", so importForms can read it back from the same
                        // preference file.
                        SharedPreferences pref2 = getSharedPreferences("questiondata", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref2.edit();
                        editor.putString("form", response.toString());
                        editor.putString("date", formDate);
                        editor.putBoolean("isdatadownloaded", true);
                        editor.commit();
                        final ProgressDialog progress = ProgressDialog.show(this, "Please wait", "Downloading forms...", true);
                        progress.setCancelable(false);
                        progress.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                importForms();
                                progress.dismiss();
                            }
                        }, 2000);
                        break;
                    }

                    default: {
                        final ProgressDialog progress = ProgressDialog.show(this, "Please wait", "Downloading forms...", true);
                        progress.setCancelable(false);
                        progress.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                importForms();
                                progress.dismiss();
                            }
                        }, 2000);
                        break;

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    /**
     * A failed version check does nothing, so forms are not imported and the screen waits for the
     * user.
     */
    @Override
    public void onError(Context context, VolleyError volleyError, int TAG) {


    }

    /**
     * Fills the state lists from mst_states in village_data.db under the external files directory,
     * sorted by name, and sets the hinted adapter. rawQuery sits outside the try, so an absent
     * table throws to the caller; unzipDatabase catches that and asks for the database again.
     */
    public void loadStates(){
        String myPath = getApplicationContext().getExternalFilesDir("")+"/FES/data/com.fes.data/village_data.db";
        SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(new File(myPath), null);

        String Query = "SELECT * FROM mst_states ORDER BY strstate ASC;";
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(new File(myPath), null);
        Cursor cursor = mydb.rawQuery(Query, null);
        try{

            state_id_array.clear();
            state_name_array.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String id = cursor.getString(cursor
                            .getColumnIndex("id"));
                    String state = cursor.getString(cursor
                            .getColumnIndex("strState"));
                    state_id_array.add(id);
                    state_name_array.add(state);

                } while (cursor.moveToNext());
            }
            cursor.close();


        }catch (Exception e){}
        // The adapter is set even when the query returned no rows, leaving the state spinner with
        // an empty list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.dropdown,state_name_array);
        adapter.setDropDownViewResource(R.layout.dropdown);
        state.setAdapter(new HintSpinnerAdapter(adapter, R.layout.nothing_selected_state,this));
    }
    /**
     * Follows the same pattern for districts filtered by intStateId. The id is bound as a
     * parameter through String.valueOf, so a null id becomes the text "null".
     */
    public final void loadDistricts(String stId){
        String myPath = getExternalFilesDir("")+"/FES/data/com.fes.data/village_data.db";

        String Query = "SELECT * FROM rel_state_districts WHERE intStateId=? ORDER BY strDistrict ASC;";
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(new File(myPath), null);
        Cursor cursor = mydb.rawQuery(Query, new String[]{String.valueOf(stId)});
        try {
            district_id_array.clear();
            district_name_array.clear();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String id = cursor.getString(cursor
                            .getColumnIndex("id"));
                    String district = cursor.getString(cursor
                            .getColumnIndex("strDistrict"));
                    district_id_array.add(id);
                    district_name_array.add(district);

                } while (cursor.moveToNext());

            }
            cursor.close();


        } catch (Exception e) {
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.dropdown,
                district_name_array);
        adapter.setDropDownViewResource(R.layout.dropdown);
        district.setAdapter(new HintSpinnerAdapter(adapter, R.layout.nothing_selected_district,
                this));

    }
    /**
     * Creates the farmers table in S_T if it is missing; the farmer-list import in submitRequest
     * drops and recreates it with the same columns.
     */
    public void createFarmersTable() {


        SQLiteDatabase s_t = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
        s_t.execSQL("CREATE TABLE IF NOT EXISTS farmers(id INTEGER,name VARCHAR,village_id VARCHAR,data VARCHAR,sample_farmer VARCHAR,total_ownland VARCHAR,total_leasedland VRACHAR,farmer_category VARCHAR);");
    }
    /**
     * Sends one of three blocking form-encoded POSTs and handles the reply on the calling thread:
     * "registration" sends the captured profile, "SOR" sends the saved user and district ids, and
     * any other value sends the login credentials. Failures at the connect, read and parse stages
     * are logged as "Fail 1", "Fail 2" and "Fail 3", and each failure makes the later stages fail
     * as well.
     */
    public void submitRequest(final String req) {
        // Clear the previous request's state so a failed request is not read as the earlier answer
        is = null;
        responseText = null;

        List<BasicNameValuePair> VALUE_DATAS = new ArrayList<BasicNameValuePair>();
        if (req.equals("registration")) {
            VALUE_DATAS.add(new BasicNameValuePair("name", fName));
            VALUE_DATAS.add(new BasicNameValuePair("lname", lName));
            VALUE_DATAS.add(new BasicNameValuePair("phone", phoneNumber));
            VALUE_DATAS.add(new BasicNameValuePair("orgname", organization));
            VALUE_DATAS.add(new BasicNameValuePair("org_id", org_id));
            VALUE_DATAS.add(new BasicNameValuePair("email", emailId));
            VALUE_DATAS.add(new BasicNameValuePair("device_id", deviceId));
            VALUE_DATAS.add(new BasicNameValuePair("version", appversion));
            VALUE_DATAS.add(new BasicNameValuePair("app_status", app_status));
            VALUE_DATAS.add(new BasicNameValuePair("devicename", devicename));
            VALUE_DATAS.add(new BasicNameValuePair("buildname", buildname));
        }else if(req.equals("SOR")){
            VALUE_DATAS.add(new BasicNameValuePair("user_id", String.valueOf(FesDataHelper.getRegistrationInt(getApplicationContext(), "id"))));
            VALUE_DATAS.add(new BasicNameValuePair("district_id", String.valueOf(FesDataHelper.getRegistrationString(getApplicationContext(), "district_id"))));

        }else {
            VALUE_DATAS.add(new BasicNameValuePair("username", UserName));
            VALUE_DATAS.add(new BasicNameValuePair("password", password));
        }


        // The https scheme uses the default SSLSocketFactory on port 443 through a
        // single-connection manager built on the first client's parameters.
        try {

            AbstractHttpClient client_sf = new DefaultHttpClient();
            org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sf, 443));

            SingleClientConnManager ccm = new SingleClientConnManager(
                    client_sf.getParams(), schemeRegistry);


            AbstractHttpClient httpclient = new DefaultHttpClient(ccm, client_sf.getParams());

            org.apache.http.client.methods.HttpPost httpPost;
            if (req.equals("registration")) {
                httpPost = new org.apache.http.client.methods.HttpPost("https://api.example/1.0/account/create.json");


            } else if (req.equals("SOR")) {

                httpPost = new org.apache.http.client.methods.HttpPost("https://api.example/api/1.0/farmer/list.json");


            } else {

                httpPost = new org.apache.http.client.methods.HttpPost("https://api.example/api/1.0/user/login.json");

            }

            // Parameters are URL-encoded as UTF-8, while the reply below is decoded as ISO-8859-1.
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(
                    VALUE_DATAS, "UTF-8"));
            is = httpclient.execute(httpPost).getEntity().getContent();

            Log.e("pass 1", "connection success ");
        } catch (Exception e) {

            Log.e("Fail 1", e.toString());
            Toast.makeText(getApplicationContext(), "Invalid IP Address",
                    Toast.LENGTH_LONG).show();

        }

        // Reads the reply line by line, appending "\n" after each, through an 8-character buffer.
        // When the connection failed, is is null, so this block logs "Fail 2" and leaves
        // responseText null.
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((ln = reader.readLine()) != null) {
                sb.append(ln + "\n");
            }
            is.close();
            responseText = sb.toString();
            // the registration response carries the account password
            if (!req.equals("registration")) {
                System.out.println("RESULT" + responseText);
            }
            Log.e("pass 2", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        }

        try {
            jObj = new JSONObject(responseText);
            if (req.equals("registration")) {
                status = jObj.getString("status");
                userId = String.valueOf(Integer.parseInt(jObj.getString("user_id")));
                user_id = Integer.parseInt(userId);
                msg = jObj.getString("msg");


                // Success needs both the "success" status and a non-zero user_id. The returned
                // username, password and url become the values saveRegistration writes before
                // startDataSync continues. A user_id that is not an integer throws before status
                // is checked and ends at "Fail 3".
                if (status.equals(success) && user_id != 0) {

                    username1 = jObj.getString("username");
                    password1 = jObj.getString("password");
                    resp = jObj.getString("url");

                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();

                    flag = true;
                    System.out.println("flag is " + flag);

                    startDataSync();


                } else {
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                    flag = false;
                    System.out.println("flag is " + flag);
                }
            } else if (req.equals("SOR")) {
                // Handles the farmer-list reply. On "success", the farmers and crops_farmer tables
                // are replaced by the reply's values; any other status keeps the tables. Both
                // paths then refresh the database record in "commonDB" and call requestDbUpdate
                // when online.
                JSONArray jsonArray;
                System.out.println("result is" + responseText);
                JSONObject jsonObject1 = new JSONObject(responseText);
                String statusCode;
                statusCode = jsonObject1.getString("status");
                switch (statusCode) {
                    case "success": {
                        String date = jsonObject1.getString("date");
                        // Each drop sits inside a try, so a missing table is ignored; the tables
                        // are then recreated empty, so only the new reply's rows remain.
                        SQLiteDatabase s_t = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                        try {
                            s_t.execSQL("drop table farmers");
                            s_t.execSQL("drop table crops_farmer");
                        } catch (Exception e) {
                        }
                        s_t = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                        try {
                            s_t.execSQL("drop table farmers");
                            s_t.execSQL("drop table crops_farmer");
                        } catch (Exception e) {
                        }
                        s_t = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                        s_t.execSQL("CREATE TABLE IF NOT EXISTS farmers(id INTEGER,name VARCHAR,village_id VARCHAR,data VARCHAR,sample_farmer VARCHAR,total_ownland VARCHAR,total_leasedland VRACHAR,farmer_category VARCHAR);");
                        s_t.execSQL("CREATE TABLE IF NOT EXISTS crops_farmer(id INTEGER,crop_id VARCHER,name VARCHAR,season VARCHAR,total_croping_own_area VARCHAR,total_croping_leased_area VARCHAR,total_croping_ad_own_area VARCHAR,total_croping_ad_leased_area VRACHAR,date VARCHAR,farmer_id VARCHAR,primary_crop VARCHAR);");
                        // "values" is read as a string and parsed into a JSONArray. A parse
                        // failure skips every insert, but st_date is still recorded and the
                        // database check still follows.
                        String values = jsonObject1.getString("values");
                        System.out.println("date is" + date);
                        try {
                            jsonArray = new JSONArray(values);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject farmer = jsonArray.getJSONObject(i);
                                String id = farmer.getString("id");
                                String name = farmer.getString("name");
                                String villageid = farmer.getString("village_id");
                                String sample_farmer = farmer.getString("sample_farmer");
                                String total_ownland = farmer.getString("total_ownland");
                                String total_leasedland = farmer.getString("total_leasedland");
                                String farmerCategory = farmer.getString("farmer_category");
                                System.out.println("sample_farmer" + sample_farmer);
                                // An exception while inserting a farmer skips that farmer's crops
                                // through continue; a failed crop insert is ignored and the next
                                // crop is tried. Each crop row stores its farmer's id as
                                // farmer_id.
                                try {
                                    ContentValues cv = new ContentValues();
                                    cv.put("id", id);
                                    cv.put("name", name);
                                    cv.put("village_id", villageid);
                                    cv.put("sample_farmer", sample_farmer);
                                    cv.put("total_ownland", total_ownland);
                                    cv.put("total_leasedland", total_leasedland);
                                    cv.put("farmer_category", farmerCategory);
                                    cv.put("data", "");
                                    SQLiteDatabase mDatabase = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                                    mDatabase.insert("farmers", null, cv);
                                    System.out.println("inserted");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // A farmer without a "crop" array throws here, which skips only
                                // that farmer's crops.
                                try {
                                    JSONArray cropArrayJson = farmer.getJSONArray("crop");
                                    int cropCount = cropArrayJson.length();
                                    for (int j = 0; j < cropCount; j++) {
                                        JSONObject crop = cropArrayJson.getJSONObject(j);
                                        String crop_id = crop.getString("crop_id");
                                        String crop_name = crop.getString("crop_name");
                                        String season = crop.getString("season");
                                        String totalCroppingOwnArea = crop.getString("total_cropping_own_area");
                                        String totalCroppingLeasedArea = crop.getString("total_cropping_leased_area");
                                        String totalAdOwnArea = crop.getString("total_crop_ad_own_area");
                                        String totalCroppingAdLeasedArea = crop.getString("total_crop_ad_leased_area");
                                        String dataSet = crop.getString("date");
                                        String primaryCrop = crop.getString("primary_crop");


                                        try {
                                            ContentValues cvcrop = new ContentValues();
                                            cvcrop.put("id", crop_id);
                                            cvcrop.put("name", crop_name);
                                            cvcrop.put("season", season);
                                            cvcrop.put("total_croping_own_area", totalCroppingOwnArea);
                                            cvcrop.put("total_croping_leased_area", totalCroppingLeasedArea);
                                            cvcrop.put("total_croping_ad_own_area", totalAdOwnArea);
                                            cvcrop.put("total_croping_ad_leased_area", totalCroppingAdLeasedArea);
                                            cvcrop.put("date", dataSet);
                                            cvcrop.put("primary_crop", primaryCrop);
                                            cvcrop.put("farmer_id", id);
                                            SQLiteDatabase mDatabase = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                                            mDatabase.insert("crops_farmer", null, cvcrop);
                                        } catch (Exception e) {

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Records the reply's date as "st_date" in "Registration" whether or not
                        // the rows were inserted.
                        SharedPreferences commondb;
                        SharedPreferences.Editor editor;
                        SharedPreferences pref2 = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE);
                        editor = pref2.edit();
                        editor.putString("st_date", date);
                        editor.commit();

                        // The "db" flag in "commonDB" mirrors whether village_data.db exists, and
                        // "date" holds its last-modified time in yyyy-MM-dd HH:mm:ss form, or
                        // empty when the file is absent.
                        if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
                            File database = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db");
                            if (database.exists()) {
                                Date lastModDate;
                                lastModDate = new Date(database.lastModified());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formateddate = formatter.format(lastModDate);
                                commondb = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                                editor = commondb.edit();
                                editor.putBoolean("db", true);
                                editor.putString("date", formateddate);
                                editor.commit();


                            } else {
                                commondb = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                                editor = commondb.edit();
                                editor.putBoolean("db", false);
                                editor.putString("date", "");
                                editor.commit();

                            }
                            // Both outcomes build the same check URL from the stored user id, so
                            // the request does not depend on the date just stored.
                            SharedPreferences commonDB = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                            String commondate = commonDB.getString("date", "");
                            if (commondate.equals("")) {
                                String url = "https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json";
                                requestDbUpdate(url);
                            } else {
                                String url = "https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json";
                                requestDbUpdate(url);
                            }

                        } else {
                            showErrorDialog("Internet Required");
                        }
                        break;
                    }
                    // A non-success farmer-list reply leaves the tables untouched but still
                    // refreshes the database record and asks for the check.
                    default: {
                        SharedPreferences commondb;
                        SharedPreferences.Editor editor;
                        System.out.println("you are at default block");
                        if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
                            File database = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db");
                            if (database.exists()) {
                                System.out.println("moving into this file exist block");
                                Date lastModDate;
                                lastModDate = new Date(database.lastModified());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formateddate = formatter.format(lastModDate);
                                commondb = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                                editor = commondb.edit();
                                editor.putBoolean("db", true);
                                editor.putString("date", formateddate);
                                editor.commit();


                            } else {
                                System.out.println("moving into this file not exist block");
                                commondb = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                                editor = commondb.edit();
                                editor.putBoolean("db", false);
                                editor.putString("date", "");
                                editor.commit();

                            }
                            SharedPreferences commonDB = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                            String commondate = commonDB.getString("date", "");
                            System.out.println("calling date" + commondate);
                            if (commondate.equals("")) {
                                System.out.println("calling db url");
                                String url = "https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json";
                                requestDbUpdate(url);
                            } else {
                                System.out.println("calling db else url");
                                String url = "https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json";
                                requestDbUpdate(url);
                            }

                        } else {
                            showErrorDialog("Internet Required");
                        }

                    }
                }
            } else {
                // Handles the login reply. On "success", the profile comes from "data", read
                // through getString and parsed again, which works whether the value is an object
                // or its string form; the profile is saved before the farmer list is fetched.
                System.out.println("RESULT" + jObj);
                status = jObj.getString("status");
                msg = jObj.getString("msg");
                if (status.equals(success)) {
                    user_flag = 2;

                    // The programs table is dropped and recreated empty on each successful login.
                    try {
                        openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null).execSQL("drop table programs");
                    } catch (Exception e) {
                    }
                    try {
                        SQLiteDatabase db = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                        db.execSQL("CREATE TABLE IF NOT EXISTS programs(id INTEGER,name VARCHAR);");

                        String logindata = jObj.getString("data");
                        JSONObject js = new JSONObject(logindata);
                        userId = js.getString("user_id");
                        user_id = Integer.parseInt(js.getString("id"));
                        // A non-positive id returns here after the programs table is reset but
                        // before any profile is saved, leaving flag unchanged.
                        if (user_id <= 0) {
                            return;
                        }
                        fName = js.getString("name");
                        phoneNumber = js.getString("mob_number");
                        emailId = js.getString("email");
                        org_id=js.getString("org_id");
                        String districtId=js.getString("district_id");

                        // district_id and email are stored only here. The later saveRegistration
                        // call does not write them, so they survive it, and the "SOR" request can
                        // read district_id.
                        prefs = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("name", fName);
                        prefsEditor.putString("phone", phoneNumber);
                        prefsEditor.putString("email", emailId);
                        prefsEditor.putString("org_id", org_id);
                        prefsEditor.putString("district_id",districtId);
                        prefsEditor.putString("username", UserName);
                        // saveRegistration below stores these again, so they carry the login's values.
                        username1 = UserName;
                        password1 = password;
                        resp = "https://survey.example/";
                        prefsEditor.putInt("id", user_id);
                        prefsEditor.putInt("user_id", user_id);
                        prefsEditor.putInt("user_flag",user_flag);
                        prefsEditor.putString("device_id", deviceId);
                        prefsEditor.commit();

                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Same two-second delayed farmer-list fetch as in startDataSync, after writing
                    // user_flag 2 once more inside the delayed task.
                    try {
                        if (flag) {
                            saveRegistration();
                            final ProgressDialog progress = ProgressDialog.show(this, "Please wait", "Fetching farmers details...", true);
                            progress.setCancelable(false);
                            progress.show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    user_flag = 2;
                                    prefs = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putInt("user_flag", user_flag);
                                    prefsEditor.commit();
                                    submitRequest("SOR");
                                    progress.dismiss();
                                }
                            }, 2000);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("Fail 3", e.toString());
        }


    }

    /**
     * Asks for a database package for the current user with a Volley GET. On a "success" status,
     * it records the download URL, uses the user id as the file name, shows a horizontal progress
     * dialog and starts DownloadDBService, which reports back to DownloadProgressReceiver. Any
     * other status or a parse error stops here.
     */
    public final void requestDbUpdate(String url){
        System.out.println("url=="+url);
        com.android.volley.toolbox.StringRequest jsonReq = new com.android.volley.toolbox.StringRequest(Request.Method.GET,
                url , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                checkResponse=response;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        String url = jsonObject.getString("url");
                        // The stored user id becomes the zip's base name, so an id of 42 makes
                        // unzipDatabase open "42.zip".
                        String fileName = FesDataHelper.getRegistrationInt(getApplicationContext(), "id");
                        downloadUrl = url;
                        dbFileName = fileName;

                        downloadDialog = new ProgressDialog(User_Registration_new.this);
                        downloadDialog.setMessage("Downloading");
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadDialog.setCancelable(false);
                        downloadDialog.show();

                        // Creates Download/FES under the external files directory when absent;
                        // mkdirs also creates any missing parents.
                        File downloadDir = new File(getExternalFilesDir(""), "/Download/FES/");
                        if(!downloadDir.exists()){
                            downloadDir.mkdirs();
                            System.out.println("folder created");
                        }

                        // The receiver is given a Handler created on the main thread, so its
                        // progress callbacks can update downloadDialog directly.
                        Intent intent = new Intent(User_Registration_new.this, DownloadDBService.class);
                        intent.putExtra("url",url);
                        intent.putExtra("filename", fileName);
                        intent.putExtra("receiver", new DownloadProgressReceiver(new Handler()));
                        startService(intent);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // A network error only clears checkResponse; no dialog is shown, and setup stops here
            // until the check is requested again.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    checkResponse="";

                } catch (Exception e) {

                }
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The request goes through the shared Volley queue returned by RequestManager.getInstance.
        RequestManager.getInstance(this).addToRequestQueue(jsonReq);
    }

    /**
     * Rebuilds the form tables of Agri_MIS from the reply cached as "form" in "questiondata", then
     * sets user_flag 3 and opens MainMapActivity whatever the import outcome. An empty cache makes
     * new JSONObject("") throw, leaving the tables empty.
     */
    public void importForms() {
        SQLiteDatabase mDatabase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        try {
            mDatabase.execSQL("drop table dynamic_ui");
            mDatabase.execSQL("drop table forms");
            mDatabase.execSQL("drop table languages");
        } catch (Exception e) {
        }

        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS forms(id INTEGER,name VARCHAR,position VARCHAR,survey_name VARCHAR);");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS dynamic_ui(id INTEGER,position INTEGER,question VARCHAR,type VARCHAR,value VARCHAR,dependency VARCHAR,value_required VARCHAR,dependency_flag VARCHAR,condition VARCHAR,hint VARCHAR,form_id VARCHAR,mandatory VARCHAR,language VARCHAR,window_type VARCHAR);");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS languages(id INTEGER,language_name VARCHAR);");

        // The first try stops at the first table that cannot be dropped, so this second drop makes
        // sure languages starts empty even then.
        try {
            mDatabase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
            mDatabase.execSQL("drop table languages");
        } catch (Exception e) {
        }

        try {
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS languages(id INTEGER,language_name VARCHAR);");
        } catch (Exception e) {
        }

        String form = getSharedPreferences("questiondata", MODE_PRIVATE).getString("form", "");
        Log.d("form", form);
        // Missing "forms", "languages" or "questions" keys throw to the outer catch and skip all
        // inserts.
        try {
            JSONObject js = new JSONObject(form);
            String dataValue = js.getString("data");
            JSONObject values = new JSONObject(dataValue);
            try{
                String language =values.getString("languages");


            }catch (Exception e){
                e.printStackTrace();
            }
            String forms = values.getString("forms");
            String language = values.getString("languages");
            String questions = values.getString("questions");
            // Each section is parsed in its own try, so a bad languages array does not block forms
            // or questions; within a section, the first failing row ends the remaining rows.
            try{
                JSONArray la = new JSONArray(language);
                for (int y = 0; y < la.length(); y++) {
                    JSONObject js2 = la.getJSONObject(y);
                    ContentValues cv = new ContentValues();
                    cv.put("id", js2.getString("id"));
                    cv.put("language_name",js2.getString("language_name"));
                    SQLiteDatabase mDatabase2 = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    mDatabase2.insert("languages", null, cv);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{


                JSONArray formArray = new JSONArray(forms);
                for (int x = 0; x < formArray.length(); x++) {

                    JSONObject js1 = formArray.getJSONObject(x);
                    ContentValues cv = new ContentValues();
                    cv.put("id", js1.getString("id"));
                    cv.put("name", js1.getString("name"));
                    cv.put("position", js1.getString("position"));
                    cv.put("survey_name", js1.getString("survey_name"));
                    SQLiteDatabase mDatabase2 = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    mDatabase2.insert("forms", null, cv);


                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // position is stored as an integer, so a non-numeric value throws and ends the
                // question loop.
                JSONArray questionArray = new JSONArray(questions);
                for (int z = 0; z < questionArray.length(); z++) {
                    JSONObject js2 = questionArray.getJSONObject(z);
                    String quesid = js2.getString("que_id");
                    String fid=js2.getString("form_id");
                    int position = Integer.parseInt(js2.getString("position"));
                    String ques = js2.getString("question");
                    String type = js2.getString("type");
                    String value = js2.getString("value");
                    String v_reqd = js2.getString("value_required");
                    String v_flag = js2.getString("dependency_flag");
                    String cond = js2.getString("condition");
                    String windowType=js2.getString("window_type");
                    String hint = js2.getString("hint");
                    String mandatory = js2.getString("mandatory");
                    String language_1 =js2.getString("language");
                    ContentValues cv = new ContentValues();
                    cv.put("id", quesid);
                    cv.put("form_id", fid);
                    cv.put("position", position);
                    cv.put("question", ques);
                    cv.put("type", type);
                    cv.put("value", value);
                    cv.put("value_required", v_reqd);
                    cv.put("dependency_flag", v_flag);
                    cv.put("condition", cond);
                    cv.put("hint", hint);
                    cv.put("mandatory", mandatory);
                    cv.put("language", language_1);
                    cv.put("window_type", windowType);
                    SQLiteDatabase mDatabase2 = getApplicationContext().openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    mDatabase2.insert("dynamic_ui", null, cv);

                    System.out.println("formid added=="+fid);
                    SharedPreferences pref2 = (getSharedPreferences("questiondata", MODE_PRIVATE));
                    String date= pref2.getString("date","");
                    cv.put("formdate",date);

                }
                // "forms" is set to "true" only when every question row was processed without an
                // exception.
                prefs = getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
                SharedPreferences.Editor formsEditor = prefs.edit();
                formsEditor.putString("forms", "true");
                formsEditor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even after failures, so MainMapActivity opens with whatever tables were filled.
        user_flag = 3;
        prefs = getApplicationContext().getSharedPreferences("Registration",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("user_flag",user_flag);
        prefsEditor.commit();
        FesDataHelper.getRegistrationString(getApplicationContext(), "programs");
        FesDataHelper.getRegistrationString(getApplicationContext(), "sor");
        FesDataHelper.getRegistrationString(getApplicationContext(), "forms");
        FesDataHelper.getRegistrationString(getApplicationContext(), "db_file");

        Intent in = new Intent(getApplicationContext(), MainMapActivity.class);
        startActivity(in);
    }

    /**
     * Empty override: the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Receives download progress from DownloadDBService on the Handler it was created with.
     */
    public class DownloadProgressReceiver extends ResultReceiver {

        public DownloadProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only result code 8344 is handled. Other progress values move the bar; 100 closes it
            // and extracts dbFileName plus ".zip" from the external files root; 999 closes it and
            // shows the restarting error dialog.
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress"); //get the progress
                downloadDialog.setProgress(progress);
                if (progress == 100) {
                    downloadDialog.dismiss();
                    unzipDatabase(getApplicationContext().getExternalFilesDir("") + "/", dbFileName + ".zip"); //extract zipped db
                }
                if (progress == 999){
                    downloadDialog.dismiss();
                    showErrorDialog("DB was not found on server.");
                }
            }
        }
    }
    /**
     * Extracts the zip after a five-second delay posted on the main thread, so extraction runs on
     * the UI thread behind the dialog. File entries go under FES/data/com.fes.data/, named by the
     * entry path, and entries whose path resolves outside that folder are skipped.
     */
    public void unzipDatabase(final String path, final String zipFile){

        final ProgressDialog progress = ProgressDialog.show(this, "Please wait", "Unzipping the file...", true);

        progress.setCancelable(false);
        progress.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    FileInputStream fis = new FileInputStream(path + zipFile);
                    ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fis));
                    ZipEntry ze;
                    int count;
                    byte[] buffer = new byte[1024];
                    String filename;
                    while ((ze = zipStream.getNextEntry()) != null) {
                        filename = ze.getName();
                        // Directory entries are created under path only when they stay inside it.
                        if (ze.isDirectory()) {
                            File fmd = new File(path + filename);
                            if (isWithinFolder(new File(path), fmd)) {
                                fmd.mkdirs();
                            }
                            continue;
                        }

                        //target folder for extracting the zip
                        File rootFolder=new File(getExternalFilesDir(""),"FES/data/com.fes.data/");


                        if(!rootFolder.exists()) {
                            try {
                                rootFolder.mkdirs();
                                System.out.println("root folder created" + rootFolder.getAbsolutePath().toString());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        File outFile = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/" + filename);
                        // isWithinFolder compares canonical paths, so an entry named "../x.db"
                        // resolves to the parent of the data folder and is skipped without
                        // extraction.
                        if (!isWithinFolder(rootFolder, outFile)) {
                            zipStream.closeEntry();
                            continue;
                        }

                        // Copies in 1024-byte chunks; a write failure is printed, and the loop
                        // moves on to the next entry.
                        try {
                            FileOutputStream fout = new FileOutputStream(outFile);

                            while ((count = zipStream.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }

                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        zipStream.closeEntry();
                    }


                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // "db" and "version" are recorded after the loop whether or not extraction
                // succeeded. loadStates then decides: if the states cannot be read, the check is
                // requested again.
                SharedPreferences commonDB = getSharedPreferences("commonDB", Context.MODE_PRIVATE);
                SharedPreferences.Editor commonEditor = commonDB.edit();
                commonEditor.putBoolean("db", true);
                commonEditor.putString("version", dbFileName);
                commonEditor.commit();
                try {
                    loadStates();
                } catch (Exception e) {
                    requestDbUpdate("https://api.example/api/1.0/db-update/"+FesDataHelper.getRegistrationInt(getApplicationContext(), "id")+"/check.json");

                    e.printStackTrace();
                }
                // Shows the success dialog unless one from an earlier download is still showing.
                if (dialog == null || !dialog.isShowing()) {
                    showSuccessDialog("DB file downloaded successfully");
                }
                progress.dismiss();

            }
        }, 5000);

    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix keeps
     * sibling names apart: with folder "/x/data", "/x/data/a.db" is inside, but "/x/data2/a.db" is
     * not.
     */
    private static boolean isWithinFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(folderPath) || targetPath.startsWith(folderPath + File.separator);
    }

    /**
     * Checks connectivity first and runs submitRequest only when online; offline it shows a toast
     * and sends nothing.
     */
    public void submitIfOnline(String req){
        if (isNetworkAvailable()) {
            submitRequest(req);
        } else {
            Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A network counts when it is connected or still connecting; no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Each request method has the same shape. Below Android M it returns true, since permissions
     * are granted at install. When the permission is held, it logs and, except for location, calls
     * the next method in the chain; when missing, it asks with its own request code and returns
     * false. Camera uses code 4 and continues to phone state.
     */
    public boolean requestCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");
                requestPhoneStatePermission();
                return true;
            } else {
                Log.v("D", "Permission is revoked2");
                androidx.core.app.ActivityCompat.requestPermissions(User_Registration_new.this, new String[]{Manifest.permission.CAMERA}, 4);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("D", "Permission is granted2");
            return true;
        }
    }
    /**
     * Location is the last link: it counts as granted when ACCESS_COARSE_LOCATION is held, and
     * otherwise asks for ACCESS_FINE_LOCATION under code 1.
     */
    public boolean requestLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION )
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");

                return true;
            } else {
                Log.v("D", "Permission is revoked2");
                androidx.core.app.ActivityCompat.requestPermissions(User_Registration_new.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("D", "Permission is granted2");
            return true;
        }
    }
    /**
     * Phone state uses code 5 and continues to location.
     */
    public boolean requestPhoneStatePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE )
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");
                requestLocationPermission();
                return true;
            } else {
                Log.v("D", "Permission is revoked2");
                androidx.core.app.ActivityCompat.requestPermissions(User_Registration_new.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 5);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("D", "Permission is granted2");
            return true;
        }
    }
    /**
     * Read storage uses code 3 and continues to camera.
     */
    public boolean requestReadStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE )
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");
                requestCameraPermission();
                return true;
            } else {
                Log.v("D", "Permission is revoked2");
                androidx.core.app.ActivityCompat.requestPermissions(User_Registration_new.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("D", "Permission is granted2");
            return true;
        }
    }
    /**
     * Write storage, the first link, uses code 2 and continues to read storage.
     */
    public boolean requestWriteStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("D", "Permission is granted2");
                requestReadStoragePermission();
                return true;
            } else {
                Log.v("D", "Permission is revoked2");
                androidx.core.app.ActivityCompat.requestPermissions(User_Registration_new.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("D", "Permission is granted2");
            return true;
        }
    }

    /**
     * Continues the chain after the system dialog: a grant under code 2, 3, 4 or 5 calls the next
     * request method, code 1 ends the chain, and a denial at any step stops the remaining
     * requests. Only the first entry of grantResults is examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1: {
                Log.d("d", "External storage1");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);

                }
                break;
            }
            case 2: {
                Log.d("d", "WRITE External storage1");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    requestReadStoragePermission();
                }
                break;
            }
            case 3: {
                Log.d("d", "READ External storage1");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    requestCameraPermission();
                }
                break;
            }
            case 4: {
                Log.d("d", "CAMERA ");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    requestPhoneStatePermission();
                }
                break;
            }
            case 5: {
                Log.d("d", "External storage1");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    requestLocationPermission();
                }
                break;
            }
            case 6: {
                Log.d("d", "install packages");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("d", "Permission: " + permissions[0] + "was " + grantResults[0]);

                }
                break;
            }
        }
    }
    /**
     * Posts to url synchronously and fills a dropdown from the reply, showing a progress dialog
     * during the call. With type "NGO", it sends organization credentials and fills the
     * organization lists from "text" when responseType is "1", and otherwise hides the spinner in
     * favour of the free-text field. Other types only parse the "structures" array on a "success"
     * status.
     */
    public void loadDropdownData(String url, final String type){
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...PLease wait");
        pDialog.show();
        System.out.println("district id=="+selectedDistrictId);
        is = null;
        responseText = null;
        List<BasicNameValuePair> params = new ArrayList<>();
        // The https branch attaches the form body only for "NGO"; the plain branch always attaches
        // the list, which is empty for other types.
        if (type.equals("NGO")) {
            params.add(new BasicNameValuePair("username", "YOUR_ORG_USERNAME"));
            params.add(new BasicNameValuePair("password", "YOUR_ORG_PASSWORD"));
        }

        try {

            // Any url containing "https" gets the same explicit port-443 scheme registry as
            // submitRequest; others use a plain DefaultHttpClient.
            if(url.contains("https")){
                AbstractHttpClient client_sf = new DefaultHttpClient();
                org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();

                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme("https", sf, 443));

                SingleClientConnManager ccm = new SingleClientConnManager(
                        client_sf.getParams(), schemeRegistry);


                AbstractHttpClient httpclient = new DefaultHttpClient(ccm, client_sf.getParams());

                org.apache.http.client.methods.HttpPost httpPost;
                httpPost = new org.apache.http.client.methods.HttpPost(url);

                httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Accept", "application/json");
                if (type.equals("NGO"))
                    httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(
                            params, "UTF-8"));
                is = httpclient.execute(httpPost).getEntity().getContent();
            }else{
                org.apache.http.client.HttpClient client_sf = new DefaultHttpClient();
                org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
                httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(
                        params, "UTF-8"));

                is = client_sf.execute(httpPost).getEntity().getContent();
            }

            Log.e("pass 1", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            Toast.makeText(getApplicationContext(), "Invalid IP Address",
                    Toast.LENGTH_LONG).show();
        }
        // Reads the reply the same way as submitRequest, so a failed connection again leaves
        // responseText null and the parse below logs "Fail 3".
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((ln = reader.readLine()) != null) {
                sb.append(ln + "\n");
            }
            is.close();
            responseText = sb.toString();
            System.out.println("RESULT" + responseText);


            Log.e("pass 2", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        }


        try{
            jObj = new JSONObject(responseText);
            System.out.println("RESULT" + jObj);
            if (type.equals("NGO")) {
                String response_type = jObj.getString("responseType");
                // The "text" value holds the organization array. Names and ids are appended in
                // matching order, which keeps the parallel-list rule the organization spinner
                // listener relies on.
                if (response_type.equals("1")) {
                    String ngos = jObj.getString("text");
                    JSONArray jsonArray1 = null;
                    try {
                        jsonArray1 = new JSONArray(ngos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray1.get(i);
                        System.out.println("jsonobject" + object.toString());
                        String name = object.getString("name");
                        String id = object.getString("id");
                        organization_name.add(name);
                        organization_id.add(id);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getApplicationContext(), R.layout.dropdown,
                            organization_name);
                    adapter.setDropDownViewResource(R.layout.dropdown);
                    orgspinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.nothing_selected_ngo,
                            this));
                } else {
                    // A responseType other than "1" falls back to the free-text organization
                    // field, which isOrgSelectionValid then checks.
                    Toast.makeText(this, "Organization list not found", Toast.LENGTH_LONG).show();
                    orgspinner.setVisibility(View.GONE);
                    organizationOther.setVisibility(View.VISIBLE);
                }
            }else if (jObj.getString("status").equals(success)) {
                // For STRUCT replies, "structures" is only parsed as an array, and a parse failure
                // is printed.
                String structures = jObj.getString("structures");
                try {
                    new JSONArray(structures);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            Log.e("Fail 3", e.toString());
        }

        pDialog.dismiss();
    }
}
