package app.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;

import h.a.a.l0.i.m;
import h.a.a.n0.l;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registration screen: collects name, phone and organisation, posts them with device details,
 * stores the result in "Registration" preferences and opens the map when the server accepts.
 */
public class RegistrationActivity2 extends b.b.k.c_2 {

    public String status, firstName, lastName, deviceId, deviceName, version, appStatus, buildName;
    public String expectedStatus = "true";
    public String message, phone, org;
    public boolean valid;
    public int userId;
    public int userFlag = 1;
    public SharedPreferences prefs;
    public String registerUrl = "https://portal.example/api/register-user";
    public EditText nameInput, lastNameInput, phoneInput, orgInput;
    public Button nextButton;
    public InputStream responseStream = null;
    public String responseBody = null;
    public String line = null;
    public boolean success;
    public static JSONObject myhttpObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);

        requestLocationPermission();

        nextButton = findViewById(R.id.btn_next);
        nameInput = (EditText) findViewById(R.id.edt_name);
        lastNameInput = (EditText) findViewById(R.id.edt_lname);
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        orgInput = (EditText) findViewById(R.id.edt_orgname);

        // check network connection
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Internet Connection Required", Toast.LENGTH_LONG).show();
        }

        // auto fill device id
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        version = "1.0.0";
        appStatus = "3";

        // device name
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        deviceName = manufacturer + " " +model;
        // build name
        String buildRelease = Build.VERSION.RELEASE;
        int buildSDK = Build.VERSION.SDK_INT;
        // buildName joins the release string with a name looked up among the VERSION_CODES fields
        // by the SDK level.
        String buildName2 = Build.VERSION_CODES.class.getFields()[buildSDK].getName();

        buildName = buildRelease + " " + buildName2;


        Log.i("req- deviceid", deviceId);
        Log.i("req-appversion", version);
        Log.i("device name", deviceName);
        Log.i("build name", buildName);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Allows network on the main thread, because submitRegistration runs synchronously from
        // the click handler; without it newer Android throws NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isFormValid())
                    return;

                // Order matters: the fields must be read before submitting, and preferences are
                // saved last so they hold the userId and flag 2. Saving runs whether or not
                // registration succeeded.
                userFlag = 2;
                readInputs();
                registerAndOpenMap();
                savePreferences();
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = nameInput.getText().toString();
                // `valid` is shared by all four watchers, so it reflects only the field edited
                // last; the button relies on isFormValid instead. The pattern allows letters and
                // whitespace, then at most one dot, then letters with no whitespace: "Green Valley
                // Trust" and "St.Johns" match, "St. Johns" does not.
                valid = ipText.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                nameInput.setError(
                        !valid ? "Enter Valid First Name" : null
                );

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = lastNameInput.getText().toString();
                valid = ipText.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                lastNameInput.setError(
                        !valid ? "Enter Valid Last Name" : null
                );

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = phoneInput.getText().toString();
                // matches() needs the whole text, so exactly ten digits: "9876543210" passes,
                // "98765 43210" fails.
                valid = ipText.matches("^[0-9]{10}");
                phoneInput.setError(
                        !valid ? "Enter Valid Mobile number" : null
                );

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        orgInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = orgInput.getText().toString();
                valid = ipText.matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$");
                orgInput.setError(
                        !valid ? "Enter Valid Organization Name" : null
                );

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Left empty so the back button cannot leave registration.
     */
    @Override
    public void onBackPressed() {

    }

    public final void readInputs() {
        firstName = nameInput.getText().toString();
        lastName = lastNameInput.getText().toString();
        phone = phoneInput.getText().toString();
        org = orgInput.getText().toString();
    }

    public final void savePreferences() {
        // commit() writes synchronously before the map screen takes over.
        prefs = this.getApplicationContext().getSharedPreferences("Registration", this.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", firstName);
        editor.putString("lname", lastName);
        editor.putString("phone", phone);
        editor.putString("org", org);
        editor.putInt("user_id", userId);
        editor.putInt("user_flag", userFlag);
        editor.putString("device_id", deviceId);
        editor.commit();
    }

    /**
     * Blank fields get a "mandatory" error here; fields with bad format keep the error set by
     * their watcher. The blank check trims, but the patterns are applied to the untrimmed text.
     */
    public final boolean isFormValid() {
        if (nameInput.getText().toString().trim().equals("") || !nameInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")
                || lastNameInput.getText().toString().trim().equals("") || !lastNameInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")
                || phoneInput.getText().toString().trim().equals("") || !phoneInput.getText().toString().matches("^[0-9]{10}")
                || orgInput.getText().toString().trim().equals("") || !orgInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")) {

            if(nameInput.getText().toString().trim().equals(""))
                nameInput.setError("First Name is mandatory");

            if(lastNameInput.getText().toString().trim().equals(""))
                lastNameInput.setError("Last Name is mandatory");

            if(orgInput.getText().toString().trim().equals(""))
                orgInput.setError("Organization Name is mandatory");

            if(phoneInput.getText().toString().trim().equals(""))
                phoneInput.setError("Mobile Number is mandatory");

            return false;
        }

        return true;
    }

    // submit registration details to server
    public void submitRegistration() {
        // Sent form-urlencoded; the server sees these keys, e.g. "orgname" for the organisation.
        ArrayList<l> postParameters2send = new ArrayList<l>();
        // add parameters
        postParameters2send.add(new l("name", firstName));
        postParameters2send.add(new l("lname", lastName));
        postParameters2send.add(new l("phone", phone));
        postParameters2send.add(new l("orgname", org));
        postParameters2send.add(new l("device_id", deviceId));
        postParameters2send.add(new l("version", version));
        postParameters2send.add(new l("app_status", appStatus));
        postParameters2send.add(new l("devicename", deviceName));
        postParameters2send.add(new l("buildname", buildName));

        // Each of the three stages catches and logs its own failure. If posting fails, reading the
        // stream fails too. success is only assigned once the JSON is parsed, so any earlier
        // failure leaves it at its previous value, false on first use.
        try {

            new h.a.a.l0.h.h_2();
            h.a.a.l0.h.b_2 mHttpClient = new h.a.a.l0.h.h_2();
            h.a.a.i0.q.g_2 schemeRegistry = new h.a.a.i0.q.g_2();

            h.a.a.i0.r.d_2 socketFactory = h.a.a.i0.r.d_2.j();
            schemeRegistry.d(new h.a.a.i0.q.f_2("https", socketFactory, 443));
            m mgr = new m(mHttpClient.E(), schemeRegistry);
            h.a.a.l0.h.b_2 httpClient = new h.a.a.l0.h.h_2(mgr, mHttpClient.E());

            h.a.a.h0.o.g_2 httppost = new h.a.a.h0.o.g_2(registerUrl);
            httppost.p("Content-type", "application/x-www-form-urlencoded");
            httppost.p("Accept", "application/json");
            httppost.r(new h.a.a.h0.n.a_2(postParameters2send));

            responseStream = httpClient.execute(httppost).c().getContent();

            Log.e("pass 1", "connection success ");

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            Toast.makeText(getApplicationContext(), "Invalid IP Address",
                    Toast.LENGTH_LONG).show();
        }

        try {

            // Body is decoded as ISO-8859-1 and each line gets "\n" appended.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            responseStream.close();
            responseBody = sb.toString();

            Log.e("pass 2", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        }

        try {
            // passing the response to JSON
            myhttpObject = new JSONObject(responseBody);
            status = myhttpObject.getString("status");
            // user_id arrives as a string; a non-numeric value throws into "Fail 3".
            userId = Integer.parseInt(myhttpObject.getString("user_id"));
            message = myhttpObject.getString("msg");

            // Accepted only when status is the text "true" and user_id is non-zero.
            if (status.equals(expectedStatus) && (userId != 0)) {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                success = true;

            } else {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                success = false;
            }


        } catch (Exception e) {
            Log.e("Fail 3", e.toString());
        }

    }

    //check network connection
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also true while a connection is still being set up.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    public final void requestStoragePermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Request codes only tell the requests apart; 787 is the one checked in
            // onActivityResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
        }
    }

    // permissions

    public final void requestLocationPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 787);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Storage is asked for only after request 787 returns a non-zero result code, so the two
        // requests are never shown together.
        if (resultCode != 0 && requestCode == 787){
            requestStoragePermission();
        }
    }

    // update registration details to server and open map if successful
    public void registerAndOpenMap() {
        if (isNetworkAvailable()) {
            submitRegistration();
            try {
                // success is set synchronously by submitRegistration just above.
                if (success==true) {
                    startActivity(new Intent(getApplicationContext(), MainMapActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection",
                    Toast.LENGTH_LONG).show();
        }
    }


}
