/*
 * Collects first name, last name, mobile number and organization name, checks them as they are
 * typed and again on submit, and posts them with device details to a registration endpoint. A
 * click validates the form, copies the inputs into fields, then on a worker thread posts them,
 * parses the JSON reply and opens the map screen on success; the UI thread then saves the inputs
 * and user id to shared preferences. State passes between these steps through fields, so
 * readInputs must run before submitRegistration, and submitRegistration before the success check.
 * Location permission is requested at start, and storage permission only after that request is
 * answered.
 */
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

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class RegistrationActivity2 extends androidx.appcompat.app.AppCompatActivity {

    public String status, firstName, lastName, deviceId, deviceName, version, appStatus, buildName;
    /**
     * Compared as a string with the server's "status" value; a reply must carry exactly "true" to
     * count as a success.
     */
    public String expectedStatus = "true";
    public String message, phone, org;
    /**
     * Shared by all four text watchers; each one overwrites it and uses it only to set its own
     * field's error.
     */
    public boolean valid;
    public int userId;
    /**
     * Starts at 1 and becomes 2 once a click passes validation; savePreferences stores whichever
     * value it holds.
     */
    public int userFlag = 1;
    public SharedPreferences prefs;
    public String registerUrl = "https://portal.example/api/register-user";
    public EditText nameInput, lastNameInput, phoneInput, orgInput;
    public Button nextButton;
    public InputStream responseStream = null;
    public String responseBody = null;
    public String line = null;
    /**
     * Written by submitRegistration and read by registerAndOpenMap on the same worker thread.
     */
    public boolean success;
    public static JSONObject myhttpObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);

        // Starts the permission chain; onRequestPermissionsResult asks for storage once this
        // request is answered.
        requestLocationPermission();

        nextButton = findViewById(R.id.btn_next);
        nameInput = findViewById(R.id.edt_name);
        lastNameInput = findViewById(R.id.edt_lname);
        phoneInput = findViewById(R.id.edt_phone);
        orgInput = findViewById(R.id.edt_orgname);

        // check network connection
        if (!isNetworkAvailable()) {
            // Only warns; the form stays usable, and registerAndOpenMap checks the network again
            // before posting.
            Toast.makeText(getApplicationContext(), "Internet Connection Required", Toast.LENGTH_LONG).show();
        }

        // auto fill device id
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fixed values sent as the "version" and "app_status" parameters.
        version = "1.0.0";
        appStatus = "3";

        // device name
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        deviceName = manufacturer + " " +model;
        // build name
        String buildRelease = Build.VERSION.RELEASE;
        int buildSDK = Build.VERSION.SDK_INT;
        // buildName joins the release string with the name of the VERSION_CODES field whose value
        // is the SDK level.
        String codeName = "";
        for (java.lang.reflect.Field code : Build.VERSION_CODES.class.getFields()) {
            // If several fields hold the SDK level, the last one returned by getFields wins; if
            // none do, codeName stays empty and buildName ends in a space.
            try { if (code.getInt(null) == buildSDK) codeName = code.getName(); } catch (Exception e) { }
        }

        buildName = buildRelease + " " + codeName;


        Log.i("req- deviceid", deviceId);
        Log.i("req-appversion", version);
        Log.i("device name", deviceName);
        Log.i("build name", buildName);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Allows network on the main thread; the click handler runs submitRegistration on a thread
        // of its own, so a slow server does not freeze the screen.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isFormValid())
                    return;

                // Set before the worker thread starts, so the saved preferences carry 2 even when
                // registration fails.
                userFlag = 2;
                // Reads the EditTexts on the UI thread, so the worker thread uses only the copied
                // strings.
                readInputs();
                new Thread(() -> {
                    registerAndOpenMap();
                    // Runs after registerAndOpenMap returns, so the saved user id is the one from
                    // the reply, or the old value if parsing failed; the save happens whether or
                    // not registration succeeded.
                    runOnUiThread(() -> savePreferences());
                }).start();
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = nameInput.getText().toString();
                // Clearing the field also fails the match, so an empty name shows this error while
                // typing.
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
                // matches needs the whole text, so this accepts exactly ten digits: "9876543210"
                // passes, "98765 43210" fails.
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
        prefs = this.getApplicationContext().getSharedPreferences("Registration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", firstName);
        editor.putString("lname", lastName);
        editor.putString("phone", phone);
        editor.putString("org", org);
        editor.putInt("user_id", userId);
        // The same server-issued id is stored under both "user_id" and "id".
        editor.putInt("id", userId);
        editor.putInt("user_flag", userFlag);
        editor.putString("device_id", deviceId);
        // commit writes synchronously and returns only after the write, so later readers of
        // "Registration" see these values.
        editor.commit();
    }

    public final boolean isFormValid() {
        // Blankness is tested on trimmed text, but the regex runs on the untrimmed text, so a
        // phone number with a trailing space fails the format check.
        if (nameInput.getText().toString().trim().equals("") || !nameInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")
                || lastNameInput.getText().toString().trim().equals("") || !lastNameInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")
                || phoneInput.getText().toString().trim().equals("") || !phoneInput.getText().toString().matches("^[0-9]{10}")
                || orgInput.getText().toString().trim().equals("") || !orgInput.getText().toString().matches("^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$")) {

            // Only blank fields get a "mandatory" error here; a filled but badly formed field
            // keeps the error its text watcher already set.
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
        ArrayList<BasicNameValuePair> postParameters2send = new ArrayList<BasicNameValuePair>();
        // add parameters
        postParameters2send.add(new BasicNameValuePair("name", firstName));
        postParameters2send.add(new BasicNameValuePair("lname", lastName));
        postParameters2send.add(new BasicNameValuePair("phone", phone));
        postParameters2send.add(new BasicNameValuePair("orgname", org));
        postParameters2send.add(new BasicNameValuePair("device_id", deviceId));
        postParameters2send.add(new BasicNameValuePair("version", version));
        postParameters2send.add(new BasicNameValuePair("app_status", appStatus));
        postParameters2send.add(new BasicNameValuePair("devicename", deviceName));
        postParameters2send.add(new BasicNameValuePair("buildname", buildName));

        // Each of the three stages catches and logs its own failure. If posting fails, reading the
        // stream fails too. success is only assigned once the JSON is parsed, so any earlier
        // failure leaves it false; nothing of an earlier attempt is read again.
        responseStream = null;
        responseBody = null;
        success = false;
        try {

            new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.impl.client.AbstractHttpClient mHttpClient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();

            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            // HTTPS on port 443 uses the default SSLSocketFactory, behind a manager that holds a
            // single connection.
            schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https", socketFactory, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(mHttpClient.getParams(), schemeRegistry);
            org.apache.http.impl.client.AbstractHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(mgr, mHttpClient.getParams());

            org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(registerUrl);
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
            httppost.setHeader("Accept", "application/json");
            // The nine parameters go out as a URL-encoded form body, matching the Content-type
            // header.
            httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(postParameters2send));

            responseStream = httpClient.execute(httppost).getEntity().getContent();

            Log.e("pass 1", "connection success ");

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // Every failure in this stage shows the same toast, posted to the UI thread because
            // this method runs on a worker thread.
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Invalid IP Address",
                    Toast.LENGTH_LONG).show());
        }

        try {

            // Decodes the reply as ISO-8859-1 with an 8-character buffer; when stage one failed,
            // responseStream is null and the exception is caught below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // A newline is added after each line, so the body ends in one; JSONObject ignores
                // trailing whitespace.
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
            // user_id comes as a string and is parsed: {"status":"true","user_id":"42","msg":"ok"}
            // gives userId 42, while a non-numeric user_id throws and leaves success false.
            userId = Integer.parseInt(myhttpObject.getString("user_id"));
            message = myhttpObject.getString("msg");

            // Both checks must pass: a reply with status "true" but user_id "0" takes the else
            // branch with a long toast.
            if (status.equals(expectedStatus) && (userId != 0)) {
                runOnUiThread(() -> Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show());
                success = true;

            } else {
                runOnUiThread(() -> Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show());
                success = false;
            }


        } catch (Exception e) {
            Log.e("Fail 3", e.toString());
        }

    }

    //check network connection
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection and returns false before
        // isConnectedOrConnecting is called.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    public final void requestStoragePermission(){

        // Runtime permission requests exist only from API 23 (M); on older versions the
        // permissions come from the manifest at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Request codes only tell the requests apart; 787 is the one checked in
            // onRequestPermissionsResult.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage is asked for only after request 787 has been answered, so the two
        // requests are never shown together.
        if (grantResults.length != 0 && requestCode == 787){
            requestStoragePermission();
        }
    }

    // update registration details to server and open map if successful
    public void registerAndOpenMap() {
        // Runs on the worker thread started by the click, so every UI action below goes through
        // runOnUiThread.
        if (isNetworkAvailable()) {
            submitRegistration();
            try {
                // success is set by submitRegistration just above, on this same thread.
                if (success) {
                    // Only a reply that passed both checks in submitRegistration opens
                    // MainMapActivity; this screen stays open under it.
                    runOnUiThread(() -> startActivity(new Intent(getApplicationContext(), MainMapActivity.class)));
                } else {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "No Internet Connection",
                    Toast.LENGTH_LONG).show());
        }
    }


}
