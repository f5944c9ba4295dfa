/*
 * Runs the main map screen: an osmdroid map with location, compass and scale-bar overlays, plus
 * buttons that capture a map screenshot for the question form, switch offline tile layers, run a
 * guided tour and open other screens. When a network is present, onCreate asks a server whether a
 * database file can be downloaded and calls fetchData, which posts blocking HTTP requests and
 * writes farmers, crops and notifications into local SQLite tables. A GoogleApiClient is built in
 * onCreate, connected in onStart and disconnected in onStop, and it feeds displayLocation.
 * displayLocation fills the lat/lng and accuracy fields that the screenshot flow later passes on.
 * The followLocation flag is flipped by toggleLocation and cleared by disableLocationOverlay, and
 * onPause and onResume toggle it again; the screenshot button works only while it is true.
 */
package fes.org.in.det_Meghalaya.Map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import app.registration.FesDataHelper;
import app.base.common.core.registration.AppInitializer;
import app.base.common.core.registration.MapTileSources;
import app.registration.RequestManager;
import app.offline.NotificationAdapter;
import app.util.DateHelper;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.CostEstimation.FarmerRegistrationActivity;
import fes.org.in.det_Meghalaya.CostEstimation.SavedForm3;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapView;

/**
 * The activity is its own Play-services connection callback, fused-location listener and view
 * click listener. Only the info button is routed to onClick; every other button gets its own
 * anonymous listener in onCreate.
 */
public class MainMapActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        View.OnClickListener {

    public static final String TAG = MainMapActivity.class.getSimpleName();
    /**
     * createLocationRequest reads these static values only when it builds a request, so changing
     * them later affects only requests built afterwards. The defaults give a 10000 ms normal
     * interval, a 5000 ms fastest interval and a 0 m minimum displacement, so updates arrive
     * whether or not the device moves.
     */
    public static int LOCATION_INTERVAL_MS = 10000;
    public static int FASTEST_INTERVAL_MS = 5000;
    public static int MIN_DISPLACEMENT = 0;
    /**
     * displayLocation writes latitude, longitude and accuracy from the last fused fix. The
     * screenshot button sends latitude and longitude to the Questions screen, and
     * showOfflineLayers animates the map to them, so both stay at 0.0 until a fix has been read.
     */
    public double latitude;
    public double longitude;
    public double accuracy;
    /**
     * Holds the raw text of the latest network reply. fetchData and checkDbAvailability both
     * overwrite it, and the Volley error path sets it to an empty string.
     */
    public String responseBody = null;
    /**
     * Serves as the readLine cursor while fetchData copies the HTTP response into a StringBuilder.
     */
    public String line = null;
    public InputStream responseStream = null;
    /**
     * fetchData parses this from responseBody before its flag branches read status and data keys
     * from it.
     */
    public JSONObject responseJson;
    /**
     * Read from the "Registration" preferences key "user_id" in onCreate, with 0 when that key is
     * absent.
     */
    public int userId;
    public SharedPreferences registrationPrefs;
    /**
     * captureView sets this to a file Uri under the external Pictures folder, named from the
     * current date-time. saveScreenshot writes to its path, so captureView must run before
     * saveScreenshot.
     */
    public Uri imageUri;
    public File imageFile;
    public String imagePath;
    public ImageButton addProfileButton;
    public ImageButton gpsButton;
    public TextView latLngText;
    public TextView accuracyText;
    public GoogleApiClient locationClient;

    /**
     * Holds the latest fused fix. The screenshot button refuses to continue while it is null, and
     * displayLocation replaces it with the fused provider's last known location.
     */
    public Location lastLocation;
    public MapView mapView;
    public ImageButton screenshotButton, logoutButton, savedFormButton, syncedFormButton, layersButton, infoButton, mapSettingButton, pdfButton, hintButton;
    public RelativeLayout screenLayout;
    public String accuracyString;
    public LocationRequest locationRequest;
    /**
     * Becomes true once displayLocation has a fix and calls startPeriodicUpdates. onConnected and
     * onResume restart location updates only when it is set.
     */
    public boolean locationUpdatesStarted = false;
    public org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay myLocationOverlay;
    public ScaleBarOverlay scaleBarOverlay;
    public CompassOverlay compassOverlay;
    public org.osmdroid.views.overlay.TilesOverlay offlineTileOverlay;
    /**
     * An Activity context, used where application context will not do: starting MapSettings,
     * building the offline TilesOverlay, and showing the logout toast.
     */
    public final Context activityContext = MainMapActivity.this;
    /**
     * The last zoom level reported by the map listener, truncated to an int. It starts at -1 and
     * stays there until the first zoom event. centerOnLocation and zoomToLocation fall back to it
     * when there is no fix.
     */
    public int zoomLevel = -1;
    /**
     * Stays null until the user picks item 0 in the offline layer dialog, which sets it to false.
     */
    public Boolean offlineEnabled;
    public Boolean followLocation = false;
    /**
     * The item checked when the layer dialog opens; -1 leaves no item checked. It is updated only
     * after a choice has been applied without a RuntimeException.
     */
    public int selectedLayer = -1;
    public app.ui.popup.PopupHelper infoPopup;
    public View infoPopupView;
    /**
     * The logout button opens its confirmation dialog only while this list is empty.
     */
    public ArrayList pendingForms = new ArrayList();
    /**
     * Both are set by checkDbAvailability. fileName is the registration "id" value; it becomes the
     * zip's base name for unzipDbFile and is stored as the database version once unzipping
     * succeeds.
     */
    public String downloadUrl, fileName;
    /**
     * checkDbAvailability creates this dialog before starting the download service.
     * DownloadProgressReceiver then updates and dismisses it, so the receiver relies on that
     * order.
     */
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    /**
     * Bound to the main looper, so recenterRunnable moves the map on the UI thread even when the
     * overlay's first-fix callback fires on another thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so unzipDbFile can skip opening a second success dialog while one is still
     * showing.
     */
    public Dialog downloadDialog;
    /**
     * Reused for whichever database was opened last: Agri_MIS in importForms, notify or S_T in
     * fetchData.
     */
    public SQLiteDatabase database;
    /**
     * notifyTexts and notifyDates are parallel lists. One text and its date are appended together
     * for each notification, so index i in both lists refers to the same item. Neither list is
     * cleared, so repeated fetches add to what is already there.
     */
    public List<String> notifyTexts = new ArrayList<String>();
    public List<String> notifyDates = new ArrayList<String>();
    // Re-centres the map on the main thread whenever the location overlay gets its first fix.
    public final Runnable recenterRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    centerOnLocation();
                }
            });
        }
    };

    public TextView footerText;

    {
        // Allocated but never used.
        new Criteria();
        new ArrayList<>();
    }

    /**
     * Builds the client with the LocationServices API and this activity as connection and failure
     * listener, but does not connect it; onStart does that. onConnected then drives the first
     * location read.
     */
    public synchronized void buildLocationClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        locationClient = builder.build();
    }

    /**
     * A result code of 0 is ConnectionResult.SUCCESS and returns true. A user-recoverable error
     * shows Play services' own dialog with request code 1000, returns false and keeps the activity
     * open. Any other error shows a toast and finishes the activity. onCreate builds the location
     * client only when this returns true.
     */
    public final boolean checkPlayServices() {
        int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == 0) {
            return true;
        }
        if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1000).show();
        } else {
            Toast.makeText(getApplicationContext(),
                    "This device is not supported.", Toast.LENGTH_LONG).show();
            finish();
        }
        return false;
    }

    /**
     * Removes every overlay, including location, compass, scale bar and offline tiles. Callers
     * that need them must add them again afterwards, as onResume and showOfflineLayers do.
     */
    public final void clearOverlays() {
        mapView.getOverlays().clear();
        mapView.invalidate();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. The OK button finishes the activity
     * only when exit is true; showOfflineLayers passes false, so its error message just closes.
     */
    public final void showMessageDialog(String message, final boolean exit
    ) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(message);
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == android.content.DialogInterface.BUTTON_POSITIVE && exit) {
                    finish();
                }
            }
        };
        alertDialog.setCancelable(false);
        alertDialog.setButton("ok", onClick);
        alertDialog.show();
    }

    /**
     * Builds the request that startLocationUpdates later hands to the fused API, using the static
     * interval and displacement fields at the moment of the call.
     */
    public void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_INTERVAL_MS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        // high accuracy priority
        locationRequest.setPriority(100);
        locationRequest.setSmallestDisplacement(MIN_DISPLACEMENT);
    }

    /**
     * Acts only while the GPS provider is enabled. With GPS off, the overlay keeps following and
     * followLocation is left unchanged.
     */
    public final void disableLocationOverlay() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (statusOfGPS) {
            // setEnabled(true) keeps the overlay in a drawable state while its provider and
            // map-following are switched off.
            myLocationOverlay.setEnabled(true);
            myLocationOverlay.disableFollowLocation();
            myLocationOverlay.disableMyLocation();
            followLocation = false;
        }
    }

    /**
     * Needs fine or coarse location permission; without either it returns and leaves the fields
     * and text untouched. It reads the fused provider's last known location into lastLocation,
     * which replaces any fix that onLocationChanged has just stored.
     */
    public final void displayLocation() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(locationClient);
        } else {
            return;
        }
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            accuracy = lastLocation.getAccuracy();
            latLngText.setText("lat :" + latitude + " | lng :" + longitude);
            // Formats to two decimals in the default locale. For example, an accuracy of 3.14159
            // shows as "Accuracy :3.14 m".
            accuracyString = String.format("%.2f", accuracy);
            accuracyText.setText("Accuracy :" + accuracyString + " m");
            // Every successful read calls startPeriodicUpdates, so each onLocationChanged call
            // also re-requests updates for the same listener.
            startPeriodicUpdates();
        } else {
            latLngText.setText("Location Not Available");
        }
    }

    /**
     * Sends a Volley GET and expects JSON with "status" and "url". Only status "success" starts
     * DownloadDBService, passing the url, the file name and a progress receiver; any other status,
     * or a parse error, changes nothing but responseBody.
     */
    public final void checkDbAvailability(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responseBody = response;
                        System.out.println("response is " + response);
                        try {
                            JSONObject data = new JSONObject(response);
                            String status = data.getString("status");
                            if (status.equals("success")) {
                                String url = data.getString("url");
                                // The registration "id" value serves as both the download file
                                // name and the version that unzipDbFile later stores under
                                // commonDB.
                                String dbVersion = FesDataHelper.getRegistrationInt(getApplicationContext(), "id");
                                downloadUrl = url;
                                fileName = dbVersion;
                                // The dialog is horizontal and cannot be cancelled. Only
                                // DownloadProgressReceiver dismisses it, when progress reaches 100
                                // or 999.
                                progressDialog = new ProgressDialog(MainMapActivity.this);
                                progressDialog.setMessage("Downloading");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                // Makes sure the Download/FES folder exists under the app's
                                // external files directory before the service starts writing.
                                File file = new File(getExternalFilesDir(""), "/Download/FES/");
                                if (!file.exists()) {
                                    file.mkdirs();
                                    System.out.println("folder created");
                                }
                                Intent intent = new Intent(MainMapActivity.this,
                                        DownloadDBService.class);
                                intent.putExtra("url", url);
                                intent.putExtra("filename", dbVersion);
                                // onResponse runs on the main thread, so this new Handler binds to
                                // the main looper and onReceiveResult runs there too. That lets
                                // the receiver touch the progress dialog directly.
                                intent.putExtra("receiver",
                                        new DownloadProgressReceiver(new Handler()));
                                startService(intent);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only empties responseBody; no dialog or retry follows.
                try {
                    responseBody = "";
                } catch (Exception e) {
                }

            }
        }) {
            // Returns an empty map; the request is a GET, so no form body is sent.
            @Override
            public Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        RequestManager.getInstance(MainMapActivity.this).addToRequestQueue(request);
    }


    /**
     * Rebuilds the dynamic form tables in the Agri_MIS database from the reply that fetchData's
     * "form" branch saved in "questiondata" preferences, then refreshes the farmer list.
     */
    public void importForms() {
        database = openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);
        // All three drops share one try, so a failure on the first drop skips the other two. The
        // CREATE IF NOT EXISTS statements that follow recreate whichever tables were dropped.
        try {
            database.execSQL("drop table dynamic_ui");
            database.execSQL("drop table forms");
            database.execSQL("drop table languages");
        } catch (Exception e) {
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS forms(id INTEGER,name VARCHAR,position VARCHAR,survey_name VARCHAR);");
        database.execSQL("CREATE TABLE IF NOT EXISTS dynamic_ui(id INTEGER,position INTEGER,question VARCHAR,type VARCHAR,value VARCHAR,dependency VARCHAR," +
                "value_required VARCHAR,dependency_flag VARCHAR,condition VARCHAR,hint VARCHAR,form_id VARCHAR,mandatory VARCHAR,language VARCHAR,window_type VARCHAR);");
        database.execSQL("CREATE TABLE IF NOT EXISTS languages(id INTEGER,language_name VARCHAR);");


        // languages is dropped and recreated a second time, so it is empty before the inserts
        // whatever happened in the first block.
        try {
            database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
            database.execSQL("drop table languages");
        } catch (Exception er) {
            er.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS languages(id INTEGER,language_name VARCHAR);");
        } catch (Exception er) {
            er.printStackTrace();
        }

        // An absent "form" entry gives an empty string here. Parsing that throws a JSONException,
        // which the outer catch swallows, so nothing is inserted.
        SharedPreferences prefs = getSharedPreferences("questiondata", MODE_PRIVATE);
        String result = prefs.getString("form", "");
        Log.d("form", result);
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            // "data" is itself a JSON string and is parsed a second time. It must hold "forms",
            // "languages" and "questions"; if any is missing, getString throws and the import
            // stops before any insert.
            String data = obj.getString("data");
            JSONObject myObj = new JSONObject(data);


            try {
                myObj.getString("languages");
            } catch (Exception er) {
                er.printStackTrace();
            }

            String forms = myObj.getString("forms");
            String languages = myObj.getString("languages");
            String questions = myObj.getString("questions");
            try {
                // Each array has its own try. A bad item stops the rest of that array, but the
                // other arrays are still imported.
                JSONArray jArray = new JSONArray(languages);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String language_name = jsonObject.getString("language_name");
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("id", id);
                    insertValues.put("language_name", language_name);
                    // The database is reopened for every row, so inserts go to a freshly opened
                    // Agri_MIS handle each time.
                    database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    database.insert("languages", null, insertValues);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }

            try {
                JSONArray jArray = new JSONArray(forms);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String position = jsonObject.getString("position");
                    String survey_name = jsonObject.getString("survey_name");
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("id", id);
                    insertValues.put("name", name);
                    insertValues.put("position", position);
                    insertValues.put("survey_name", survey_name);
                    database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    database.insert("forms", null, insertValues);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }

            try {
                JSONArray jArray = new JSONArray(questions);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String que_id = jsonObject.getString("que_id");
                    String form_id = jsonObject.getString("form_id");
                    // position is parsed to an int so dynamic_ui stores it as an integer. A
                    // non-numeric value throws NumberFormatException, which ends the question loop
                    // and also skips the progress dialog and farmer refresh below.
                    int position = Integer.parseInt(jsonObject.getString("position"));
                    String question = jsonObject.getString("question");
                    String type = jsonObject.getString("type");
                    String value = jsonObject.getString("value");
                    String value_required = jsonObject.getString("value_required");
                    String dependency_flag = jsonObject.getString("dependency_flag");
                    String condition = jsonObject.getString("condition");
                    String window_type = jsonObject.getString("window_type");

                    // The JSON key "hint" is stored in the hint column.
                    String instruction = jsonObject.getString("hint");

                    String mandatory = jsonObject.getString("mandatory");
                    String language = jsonObject.getString("language");
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("id", que_id);
                    insertValues.put("form_id", form_id);
                    insertValues.put("position", position);
                    insertValues.put("question", question);
                    insertValues.put("type", type);
                    insertValues.put("value", value);
                    insertValues.put("value_required", value_required);
                    insertValues.put("dependency_flag", dependency_flag);
                    insertValues.put("condition", condition);
                    insertValues.put("hint", instruction);
                    insertValues.put("mandatory", mandatory);
                    insertValues.put("language", language);
                    insertValues.put("window_type", window_type);


                    database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                    database.insert("dynamic_ui", null, insertValues);
                    insertValues.put("formdate", getSharedPreferences("questiondata", MODE_PRIVATE).getString("date", ""));
                }
                // Runs after every question row has been inserted. The dialog shows, then 100 ms
                // later fetchData requests the farmer list with the stored "st_date". That call
                // blocks the main thread, and the dialog is dismissed when it returns.
                final ProgressDialog progress = ProgressDialog.show(MainMapActivity.this, "Please wait", "Preparing questions...", true);
                progress.setCancelable(false);
                progress.show();
                final String startDate = FesDataHelper.getRegistrationString(getApplicationContext(), "st_date");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fetchData("https://service.example/api/1.0/farmer/list.json", startDate, "sor");

                        progress.dismiss();
                    }
                }, 100);
            } catch (Exception er) {
                er.printStackTrace();
            }

        } catch (Exception er) {
            er.printStackTrace();
        }
    }


    /**
     * Measures the view with EXACTLY specs at the display's full width and height, lays it out at
     * the origin and draws it into an ARGB_8888 bitmap. On a 1080×2340 display that is 1080×2340×4
     * = 10,108,800 bytes, whatever the view's own size.
     */
    public Bitmap captureView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
                        View.MeasureSpec.EXACTLY));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The date-time string names the future JPEG. Only imageUri is set here; saveScreenshot
        // creates the file.
        DateHelper dateHelper = new DateHelper();
        String dateTime = dateHelper.getCurrentDateTime();
        String capturePhoto = getApplicationContext().getExternalFilesDir("")
                + "/Pictures/" + dateTime + ".jpg";

        imageUri = Uri.fromFile(new File(capturePhoto));
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Adds the location overlay and starts its provider and map-following, then adds the scale bar
     * and compass. They are added in that order, so scale bar and compass draw above the location
     * marker.
     */
    public final void addLocationOverlays() {
        mapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.setEnabled(true);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableFollowLocation();
        mapView.getOverlays().add(scaleBarOverlay);
        mapView.getOverlays().add(compassOverlay);
    }

    /**
     * Compresses to JPEG at quality 60 in memory, then writes the bytes to the path held by
     * imageUri. The Pictures folder must already exist, which the screenshot button ensures;
     * otherwise createNewFile throws IOException to the caller.
     */
    public void saveScreenshot(Bitmap photo) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        String path = imageUri.getEncodedPath();
        imageFile = new File(path);
        imageFile.createNewFile();
        FileOutputStream out = new FileOutputStream(imageFile);
        out.write(bytes.toByteArray());
        out.close();
        this.updateImagePath();
    }

    /**
     * Sends a blocking form-encoded POST and then branches on flag. "form" stores the reply and
     * imports questions. "notification" rebuilds the notify tables and shows new notifications.
     * Any other value (onCreate and importForms pass "sor") rebuilds the farmer and crop tables.
     * Nothing happens when there is no network.
     */
    public void fetchData(final String serviceurl, final String data, final String flag) {

        if (FesDataHelper.isNetworkConnected(getApplicationContext())) {

            // With flag "form", only the date is sent. Any other flag sends user_id and
            // district_id from the registration data, and the data argument is only printed.
            ArrayList params = new ArrayList();
            System.out.println("date is" + data);
            if (flag.equals("form")) {
                params.add(new org.apache.http.message.BasicNameValuePair("date", data));
            } else {
                System.out.println("district" + FesDataHelper.getRegistrationFlag(getApplicationContext(), "district_id"));
                params.add(new org.apache.http.message.BasicNameValuePair("user_id", String.valueOf(FesDataHelper.getRegistrationInt(getApplicationContext(), "id"))));
                params.add(new org.apache.http.message.BasicNameValuePair("district_id", String.valueOf(FesDataHelper.getRegistrationFlag(getApplicationContext(), "district_id"))));

            }


            try {
                // The check is a substring test, so any URL containing "https" anywhere takes this
                // branch. That branch builds a client with its own scheme registry for port 443.
                if (serviceurl.contains("https")) {
                    try {
                        final org.apache.http.conn.ssl.X509HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
                        org.apache.http.impl.client.AbstractHttpClient base = new org.apache.http.impl.client.DefaultHttpClient();
                        org.apache.http.conn.scheme.SchemeRegistry registry = new org.apache.http.conn.scheme.SchemeRegistry();

                        org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
                        sf.setHostnameVerifier(hostnameVerifier);
                        registry.register(new Scheme("https", sf, 443));

                        SingleClientConnManager ccm = new SingleClientConnManager(base.getParams(), registry);
                        org.apache.http.impl.client.AbstractHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(ccm, base.getParams());
                        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

                        org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(serviceurl);
                        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
                        httppost.setHeader("Accept", "application/json");
                        httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
                        responseStream = httpClient.execute(httppost).getEntity().getContent();

                        Log.e("pass 1", "connection success ");
                    } catch (Exception e) {
                        // A connection failure shows a toast and returns before any database is
                        // touched.
                        Log.e("Fail 1", e.toString());
                        Toast.makeText(getApplicationContext(), "Invalid IP Address",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    try {
                        HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                        org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(serviceurl);
                        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
                        httppost.setHeader("Accept", "application/json");
                        httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));


                        responseStream = httpClient.execute(httppost).getEntity().getContent();

                        Log.e("pass 1", "connection success ");

                    } catch (Exception e) {
                        Log.e("Fail 1", e.toString());
                        Toast.makeText(getApplicationContext(), "Invalid IP Address",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Decodes the body as ISO-8859-1 and appends "\n" after each line, so a non-empty
                // body always ends with a newline before it is parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        responseStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                responseStream.close();
                responseBody = sb.toString();

                System.out.println("forms" + responseBody);

                Log.e("pass 2", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 2", e.toString());
                return;
            }

            try {

                // The flag branches below read this object; a JSONException here is only printed.
                responseJson = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Only status "true" is acted on. The whole body, its "form-date" and
                // isdatadownloaded=true are saved in "questiondata", then importForms runs
                // synchronously on the same thread. A missing "msg" key throws and ends in the
                // "Fail 3" log before anything is saved.
                if (flag.equals("form")) {

                    String status = responseJson.getString("status");
                    responseJson.getString("msg");

                    switch (status) {
                        case "true":
                            String date = responseJson.getString("form-date");

                            System.out.println("date is" + date);
                            SharedPreferences prefs = getSharedPreferences("questiondata", MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefs.edit();
                            System.out.println("abcd" + responseBody.toString());
                            edit.putString("form", responseBody.toString());
                            edit.putString("date", date);
                            edit.putBoolean("isdatadownloaded", true);
                            edit.commit();
                            importForms();
                            break;
                    }
                } else if (flag.equals("notification")) {
                    // notification_data12 is dropped and recreated on each call, so it mirrors
                    // only the latest reply. The notification table is created only if absent, so
                    // its rows build up across calls.
                    database = openOrCreateDatabase("notify", MODE_PRIVATE, null);

                    try {
                        database.execSQL("drop table notification_data12");
                    } catch (Exception er) {

                    }
                    SQLiteDatabase notifyDatabase = openOrCreateDatabase("notify", MODE_PRIVATE, null);
                    notifyDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_data12" + "(id VARCHAR,strDistrict VARCHAR,strBlock VARCHAR,strVillage VARCHAR,strStructureType VARCHAR," +
                            "strStructureOther VARCHAR,strRecommendation VARCHAR,approve_status VARCHAR,reject_reason VARCHAR,survey_date VARCHAR,pdf_url TEXT,xl_url TEXT,location_site_name TEXT);");
                    notifyDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "notification" + "(id VARCHAR,notify_text VARCHAR,notify_date  VARCHAR);");
                    System.out.println("result notification" + responseBody);
                    // Status must be "success". Both "data" and "notifications" are read before
                    // any insert, so if either key is missing the branch ends in the "Fail 3" log
                    // with nothing written.
                    if (responseJson.getString("status").equals("success")) {
                        String datanotif = responseJson.getString("data");
                        String notifications = responseJson.getString("notifications");
                        try {
                            JSONArray jArray = new JSONArray(datanotif);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObjectnotif = jArray.getJSONObject(i);

                                // Each record has its own try, so a record missing any key is
                                // skipped while the others are still inserted.
                                try {
                                    ContentValues insertValues = new ContentValues();
                                    insertValues.put("id", jsonObjectnotif.getString("id"));
                                    insertValues.put("strDistrict", jsonObjectnotif.getString("strDistrict"));
                                    insertValues.put("strBlock", jsonObjectnotif.getString("strBlock"));
                                    insertValues.put("strVillage", jsonObjectnotif.getString("strVillage"));
                                    insertValues.put("strStructureType", jsonObjectnotif.getString("strStructureType"));
                                    insertValues.put("strStructureOther", jsonObjectnotif.getString("strStructureOther"));
                                    insertValues.put("strRecommendation", jsonObjectnotif.getString("strRecommendation"));
                                    insertValues.put("approve_status", jsonObjectnotif.getString("approve_status"));
                                    insertValues.put("reject_reason", jsonObjectnotif.getString("reject_reason"));
                                    insertValues.put("survey_date", jsonObjectnotif.getString("survey_date"));
                                    insertValues.put("pdf_url", jsonObjectnotif.getString("pdf_url"));
                                    insertValues.put("xl_url", jsonObjectnotif.getString("xl_url"));
                                    insertValues.put("location_site_name", jsonObjectnotif.getString("location_site_name"));

                                    openOrCreateDatabase("notify", MODE_PRIVATE, null).insert("notification_data12", null, insertValues);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }

                            }
                        } catch (Exception er) {
                            er.printStackTrace();
                        }


                        try {
                            JSONArray jArray = new JSONArray(notifications);
                            System.out.println("notification++" + notifications.toString());
                            // The notification dialog opens only when the reply holds at least one
                            // notification.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jsonObjectnotif = jArray.getJSONObject(i);

                                    try {
                                        ContentValues insertValues = new ContentValues();
                                        // Both getString calls for notify_date and notify_text run
                                        // before the list adds. An item missing either key throws
                                        // before it reaches the lists, so notifyTexts and
                                        // notifyDates stay aligned.
                                        insertValues.put("id", jsonObjectnotif.getString("id"));
                                        insertValues.put("notify_date", jsonObjectnotif.getString("notify_date"));
                                        insertValues.put("notify_text", jsonObjectnotif.getString("notify_text"));
                                        notifyTexts.add(jsonObjectnotif.getString("notify_text"));
                                        notifyDates.add(jsonObjectnotif.getString("notify_date"));


                                        openOrCreateDatabase("notify", MODE_PRIVATE, null).insert("notification", null, insertValues);
                                        System.out.println("inserted notification");
                                    } catch (Exception er) {
                                        er.printStackTrace();
                                    }

                                }
                                try {
                                    // The dialog shows the field lists, which also hold items
                                    // added by earlier calls.
                                    showNotifications(notifyTexts);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            }
                        } catch (Exception er) {
                            er.printStackTrace();
                        }

                    }
                } else {

                    System.out.println("result is" + responseBody);

                    // Only status "success" is acted on. The farmer and crop tables are dropped
                    // and recreated, then filled from "values", and finally the reply's "date" is
                    // saved.
                    String status = responseJson.getString("status");
                    switch (status) {
                        case "success":
                            String date = responseJson.getString("date");

                            database = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                            try {
                                // Both drops share one try, and missing tables are ignored before
                                // the CREATE statements below rebuild them.
                                database.execSQL("drop table farmers");
                                database.execSQL("drop table crops_farmer");
                            } catch (Exception exe) {

                            }

                            SQLiteDatabase farmerDatabase = openOrCreateDatabase("S_T", MODE_PRIVATE, null);
                            farmerDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "farmers" + "(id INTEGER,name VARCHAR,village_id VARCHAR,data VARCHAR,sample_farmer VARCHAR,total_ownland VARCHAR,total_leasedland VRACHAR,farmer_category VARCHAR);");
                            farmerDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "crops_farmer" + "(id INTEGER,crop_id VARCHER,name VARCHAR,season VARCHAR,total_croping_own_area VARCHAR,total_croping_leased_area VARCHAR,total_croping_ad_own_area VARCHAR,total_croping_ad_leased_area VRACHAR,date VARCHAR,farmer_id VARCHAR,primary_crop VARCHAR);");


                            // Read after the tables have been dropped. If "values" is missing,
                            // getString throws and the tables are left empty without st_date being
                            // updated.
                            String values = responseJson.getString("values");

                            System.out.println("date is" + date);

                            try {
                                JSONArray jArray = new JSONArray(values);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jsonObject = jArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String name = jsonObject.getString("name");
                                    String village_id = jsonObject.getString("village_id");
                                    String sample_farmer = jsonObject.getString("sample_farmer");
                                    String total_ownland = jsonObject.getString("total_ownland");
                                    String total_leasedland = jsonObject.getString("total_leasedland");
                                    String farmer_category = jsonObject.getString("farmer_category");
                                    System.out.println("sample_farmer" + sample_farmer);
                                    try {
                                        ContentValues insertValues = new ContentValues();
                                        insertValues.put("id", id);
                                        insertValues.put("name", name);
                                        insertValues.put("village_id", village_id);
                                        insertValues.put("sample_farmer", sample_farmer);
                                        insertValues.put("total_ownland", total_ownland);
                                        insertValues.put("total_leasedland", total_leasedland);
                                        insertValues.put("farmer_category", farmer_category);
                                        // The data column is always written as an empty string.
                                        insertValues.put("data", "");
                                        openOrCreateDatabase("S_T", MODE_PRIVATE, null).insert("farmers", null, insertValues);
                                        System.out.println("inserted");
                                    } catch (Exception er) {
                                        er.printStackTrace();
                                        // the farmer's crops are skipped when the farmer row fails
                                        continue;
                                    }


                                    try {
                                        // Crops come from the farmer's "crop" array. If it is
                                        // missing, the farmer row stays without crops, and a
                                        // single bad crop ends that farmer's remaining crops.
                                        JSONArray jArray1 = jsonObject.getJSONArray("crop");
                                        for (int j = 0; j < jArray1.length(); j++) {

                                            JSONObject jsonObject1 = jArray1.getJSONObject(j);

                                            String crop_id = jsonObject1.getString("crop_id");
                                            String cropName = jsonObject1.getString("crop_name");
                                            String season = jsonObject1.getString("season");
                                            String total_cropping_own_area = jsonObject1.getString("total_cropping_own_area");
                                            String total_cropping_leased_area = jsonObject1.getString("total_cropping_leased_area");
                                            String total_crop_ad_own_area = jsonObject1.getString("total_crop_ad_own_area");
                                            String total_crop_ad_leased_area = jsonObject1.getString("total_crop_ad_leased_area");
                                            String cropDate = jsonObject1.getString("date");
                                            String primary_crop = jsonObject1.getString("primary_crop");
                                            try {
                                                ContentValues insertValues1 = new ContentValues();
                                                insertValues1.put("id", crop_id);
                                                insertValues1.put("name", cropName);
                                                insertValues1.put("season", season);
                                                insertValues1.put("total_croping_own_area", total_cropping_own_area);
                                                insertValues1.put("total_croping_leased_area", total_cropping_leased_area);
                                                insertValues1.put("total_croping_ad_own_area", total_crop_ad_own_area);
                                                insertValues1.put("total_croping_ad_leased_area", total_crop_ad_leased_area);
                                                insertValues1.put("date", cropDate);
                                                insertValues1.put("primary_crop", primary_crop);
                                                // farmer_id links each crop row to the outer
                                                // farmer's id, while the crop row's own id column
                                                // holds crop_id.
                                                insertValues1.put("farmer_id", id);
                                                openOrCreateDatabase("S_T", MODE_PRIVATE, null).insert("crops_farmer", null, insertValues1);
                                            } catch (Exception er) {

                                            }
                                        }
                                    } catch (Exception er) {
                                        er.printStackTrace();
                                    }

                                }
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                            // st_date is saved only after a "success" reply. onCreate and
                            // importForms read it back and pass it as the data argument.
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE).edit();
                            editor.putString("st_date", date);
                            editor.commit();
                            break;
                    }
                }

                Log.d("typerie", responseBody);

            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
            }

        }

    }

    /**
     * Turning following on sets the blue icon, then adds overlays if GPS is enabled (otherwise it
     * asks the user to enable GPS), then centres the map. Turning it off stops the overlay.
     * followLocation ends up flipped either way, even if GPS is off.
     */
    public final void toggleLocation() {
        if (!followLocation) {
            gpsButton.setImageResource(fes.org.in.agri_mis.R.drawable.ic_menu_mylocation_blue);
            addOverlaysIfGpsEnabled();
            centerOnLocation();
            followLocation = true;
        } else {
            gpsButton.setImageResource(fes.org.in.agri_mis.R.drawable.ic_menu_mylocation);
            disableLocationOverlay();
            followLocation = false;
        }

    }

    /**
     * Builds imagePath from imageFile as a file Uri string and toasts it. It always returns true,
     * so the screenshot flow always goes on to start Questions.
     */
    public final boolean updateImagePath() {

        Uri imageUri = Uri.fromFile(imageFile);
        Toast.makeText(getApplicationContext(), "Path" + imageUri, Toast.LENGTH_SHORT).show();

        this.imagePath = imageUri.toString();
        this.imagePath.replace("file://", "");
        return true;
    }

    /**
     * "Enable GPS" opens the system location settings with request code 0; "Cancel" just closes
     * the dialog.
     */
    public final void showGpsDisabledAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            }
                        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the shared dialog_box layout with an error icon. The dialog cannot be cancelled, so
     * only its button closes it.
     */
    public void showErrorDialog(String msgErr) {
        final Dialog dialog = new Dialog(MainMapActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ImageView icon = dialog.findViewById(R.id.a);
        icon.setImageResource(fes.org.in.agri_mis.R.drawable.ic_error);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msgErr);
        Button dialogBtn = dialog.findViewById(R.id.btn_dialog);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows one step of the guided tour; dismissing it by tapping outside calls showGuide for the
     * next step. Starting at 2, the steps run Setting (3), profile (4), Data Collection (5), Saved
     * form (6), Logout (9), Review (7). Dismissing step 7 writes showcase=true to "app_data",
     * which onCreate checks before starting the tour.
     */
    public final void showGuide(String title, String description, int view_id, final int count) {

        smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder sequence = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(MainMapActivity.this);

        sequence.setTitle(title);
        sequence.setContentText(description);
        sequence.setPointerType(smartdevelop.ir.eram.showcaseviewlib.config.PointerType.circle);
        // findViewById needs the content view already set; a missing id passes null as the target.
        View view = findViewById(view_id);
        sequence.setTargetView(view);
        sequence.setDismissType(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.outside);
        sequence.setGuideListener(new smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener() {
            @Override
            public void onDismiss(View view) {
                // Each step shows the next hint; the last one stores that the guide was seen.
                if (count == 1) {
                    showGuide("Location", MainMapActivity.this.getString(R.string.showcaseLocation), R.id.gps_button, 2);
                } else if (count == 2) {
                    showGuide("Setting", MainMapActivity.this.getString(R.string.showcaseSetting), R.id.map_setting_button, 3);
                } else if (count == 3) {
                    showGuide("Create Farmer's profile", MainMapActivity.this.getString(R.string.showcaseprofile), R.id.addprofile_button, 4);
                } else if (count == 4) {
                    showGuide("Data Collection", "Click here to get cost estimate of the selected structure.", R.id.screenshot, 5);
                } else if (count == 5) {
                    showGuide("Saved form", "Click here to find saved structures and sync the corresponding forms.", R.id.savedform2, 6);
                } else if (count == 8) {
                    showGuide("Notifications", "Click here to get notifications on status of the submitted forms, with options to download forms as PDF files.", R.id.synced_form, 6);
                } else if (count == 6) {
                    showGuide("Logout", "Logout from the app.", R.id.logout, 9);
                } else if (count == 9) {
                    showGuide("Review", "Click here to review instructions.", R.id.hint, 7);
                } else if (count == 7) {
                    SharedPreferences.Editor editor = MainMapActivity.this.getSharedPreferences("app_data", MODE_PRIVATE).edit();
                    editor.putBoolean("showcase", true);
                    editor.commit();
                }
            }
        });

        sequence.build().show();

    }

    /**
     * The OK button writes db_file="true" to "Registration" before closing. The dialog is stored
     * in downloadDialog so unzipDbFile can see whether it is showing.
     */
    public void showSuccessDialog(String message) {
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(R.layout.dialog_box);
        ImageView icon = downloadDialog.findViewById(R.id.a);
        icon.setImageResource(R.drawable.ic_ok);
        TextView text = downloadDialog.findViewById(R.id.text_dialog);
        text.setText(message);
        Button dialogBtn = downloadDialog.findViewById(R.id.btn_dialog);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE).edit();
                editor.putString("db_file", "true");
                editor.commit();
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away; onConnected then reads the location again.
        locationClient.connect();
    }

    /**
     * Lists layer names with the previously chosen index checked. Item 0 removes the offline
     * overlay; any other index loads that layer's tile file and redraws the map around the current
     * location.
     */
    public final void showOfflineLayers() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Offline Layer");
        builder.setSingleChoiceItems(app.offline.OfflineLayers.getLayerNames(getApplicationContext()), selectedLayer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (which == 0) {
                        mapView.getOverlays().remove(offlineTileOverlay);
                        offlineEnabled = false;

                    } else {
                        mapView.getOverlays().remove(offlineTileOverlay);
                        System.out.println("calling mbtile path");

                        String path = app.offline.OfflineLayers.getLayerPath(which, getApplicationContext());

                        System.out.println("mbtile path" + path);

                        // The provider reads tiles only from this one file at the path for the
                        // chosen index.
                        File offlineFile = new File(path);
                        OfflineTileProvider tileSource = new OfflineTileProvider(new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(getApplicationContext()), new File[]{offlineFile});
                        offlineTileOverlay = new org.osmdroid.views.overlay.TilesOverlay(tileSource, activityContext);
                        offlineTileOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
                        SharedPreferences prefs = getSharedPreferences("questiondata", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        // The chosen file path is stored as "mbtile" in "questiondata".
                        edit.putString("mbtile", path);
                        edit.commit();
                        // Clearing first and then adding tiles, scale bar and compass in this
                        // order keeps the two widgets drawn above the offline tiles.
                        clearOverlays();
                        mapView.getOverlays().add(offlineTileOverlay);
                        mapView.getOverlays().add(scaleBarOverlay);
                        mapView.getOverlays().add(compassOverlay);


                        org.osmdroid.api.IMapController mapController = mapView.getController();
                        org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(latitude, longitude);
                        // Animates to the stored coordinates. zoomToLocation then sets zoom 16 and
                        // recentres on the overlay's fix when one exists; otherwise it applies
                        // zoomLevel.
                        mapController.animateTo(geoPoint);

                        addOverlaysIfGpsEnabled();

                        zoomToLocation();

                        mapView.invalidate();

                    }
                    selectedLayer = which;

                    dialog.dismiss();
                } catch (RuntimeException ex) {
                    showMessageDialog(ex.getMessage(), false);
                    return;
                }
                // Redraws the map again 400 ms after a successful choice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapView.invalidate();
                    }
                }, 400);
            }
        });
        builder.show();
    }

    /**
     * Lists notifyTexts and notifyDates through NotificationAdapter in a dialog that only its
     * button can close.
     */
    public void showNotifications(List l) {
        final Dialog dialog = new Dialog(MainMapActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_for_app);
        RecyclerView recyclerView = dialog.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new NotificationAdapter(MainMapActivity.this, getApplicationContext(), notifyTexts, notifyDates));

        Button dialogBtn = dialog.findViewById(R.id.btn_dialog);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Registers this activity with the fused API using locationRequest, only when fine or coarse
     * permission is granted.
     */
    public void startLocationUpdates() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
        } else {
            return;
        }
    }

    /**
     * Reads the last location first. If that read started periodic updates, followLocation is
     * forced to false so that toggleLocation turns following on, and updates are requested again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        displayLocation();
        if (locationUpdatesStarted) {
            followLocation = false;
            toggleLocation();
            startLocationUpdates();
        }
    }

    /**
     * Any exception from removing updates, such as one from a client that is not connected, is
     * ignored.
     */
    public void stopLocationUpdates() {
        try {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
        } catch (Exception ex) {
        }

    }

    /**
     * Sets the flag before requesting, so onConnected and onResume know to restart updates later.
     */
    public final void startPeriodicUpdates() {
        locationUpdatesStarted = true;
        startLocationUpdates();
        Log.d(TAG, "Periodic location updates started!");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Only logs the error code; no retry or dialog follows.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Extracts rootPath+zipName after a 5000 ms delay on the main thread. Directory entries are
     * created under rootPath, file entries are written under the app's FES/data/com.fes.data
     * folder, and then commonDB is marked as holding a database.
     */
    public void unzipDbFile(final String rootPath, final String zipName) {

        final ProgressDialog unzipDialog = ProgressDialog.show(MainMapActivity.this, "Please wait", "Unzipping the file...", true);
        unzipDialog.setCancelable(false);
        unzipDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create a buffer for reading the files
                    byte[] buf = new byte[1024];

                    // create the zip input stream
                    FileInputStream zipFileStream = new FileInputStream(rootPath + zipName);
                    ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(zipFileStream));
                    ZipEntry zipentry;

                    try {

                        // while there are entries I process them
                        while ((zipentry = zipinputstream.getNextEntry()) != null) {
                            // zipentry.getName() is the name of the file
                            // if it's a directory I create it and jump to the next iteration
                            String filename = zipentry.getName();
                            // A directory entry is created only when its resolved path stays
                            // inside rootPath; otherwise it is skipped without error.
                            if (zipentry.isDirectory()) {
                                File newdirectory = new File(rootPath + filename);
                                if (isInsideFolder(new File(rootPath), newdirectory)) {
                                    newdirectory.mkdirs();
                                }
                                continue;
                            }

                            try {
                                // The target data folder is checked and created for each file
                                // entry before the file is opened.
                                File rootFolder = new File(getExternalFilesDir(""), "FES/data/com.fes.data/");
                                if (!rootFolder.exists()) {
                                    rootFolder.mkdirs();
                                    System.out.println("root folder created" + rootFolder.getAbsolutePath().toString());
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }

                            // every file entry is written to the shared data folder
                            try {
                                // An entry whose resolved path leaves the data folder throws here.
                                // The catch below skips it, and extraction goes on with the next
                                // entry.
                                File dataFolder = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/");
                                File outFile = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/" + filename);
                                if (!isInsideFolder(dataFolder, outFile)) {
                                    throw new IOException("Entry outside target folder: " + filename);
                                }
                                FileOutputStream outStream = new FileOutputStream(outFile);


                                // read returns -1 at the end of the current entry, so each output
                                // file gets exactly that entry's bytes.
                                int n;
                                // read the current file
                                while ((n = zipinputstream.read(buf)) != -1) {
                                    // copy it into the new file
                                    outStream.write(buf, 0, n);
                                }

                                // close the file
                                outStream.close();
                            } catch (Exception ex) {
                                // A failure writing one entry is only printed; closeEntry still
                                // runs and the loop moves on.
                                ex.printStackTrace();
                            }
                            // close this zip entry
                            zipinputstream.closeEntry();
                        }
                        // I close the zip input stream
                        zipinputstream.close();

                    } catch (IOException ex) {
                        // A stream-level IOException stops extraction, closes the dialog and shows
                        // an error. commonDB is not updated.
                        ex.printStackTrace();
                        unzipDialog.dismiss();
                        showErrorDialog("DB file could not be unzipped.");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    unzipDialog.dismiss();
                    showErrorDialog("DB file could not be unzipped.");
                    return;
                }

                // Reached only when the whole zip has been read. It stores db=true and the
                // downloaded file name as "version" in "commonDB".
                SharedPreferences.Editor editor = getSharedPreferences("commonDB", MODE_PRIVATE).edit();

                editor.putBoolean("db", true);
                editor.putString("version", fileName);
                editor.commit();
                // The success dialog opens only if none is already showing, so repeated unzips do
                // not stack dialogs.
                if (downloadDialog == null || !downloadDialog.isShowing()) {
                    showSuccessDialog("DB file downloaded successfully");
                }
                unzipDialog.dismiss();

            }

        }, 5000);

    }

    /**
     * Compares canonical paths, so "../" parts are resolved first. For base /x/data, the target
     * /x/data/a.db passes, while /x/data2/a.db and /x/data/../b.db fail, because a match needs
     * base plus a separator as prefix or the exact base.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside.
            return false;
        }
    }

    /**
     * With GPS enabled, the location overlays are added; otherwise the enable-GPS dialog is shown.
     */
    public final void addOverlaysIfGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (statusOfGPS)
            addLocationOverlays();
        else {
            showGpsDisabledAlert();
        }
    }

    /**
     * With a fix, a stored zoom of 3 is replaced by 20 before centring, and any other stored value
     * is applied as is. Without a fix, only the stored zoom, possibly the initial -1, is applied.
     */
    public final void centerOnLocation() {
        if (myLocationOverlay.getMyLocation() != null) {
            if (zoomLevel == 3)
                mapView.getController().setZoom(20);
            else
                mapView.getController().setZoom(zoomLevel);

            mapView.getController().setCenter(myLocationOverlay.getMyLocation());
        } else {
            mapView.getController().setZoom(zoomLevel);
        }
    }

    /**
     * Unlike centerOnLocation, it always uses zoom 16 when a fix exists.
     */
    public final void zoomToLocation() {
        if (myLocationOverlay.getMyLocation() != null) {
            mapView.getController().setZoom(16);
            mapView.getController().setCenter(myLocationOverlay.getMyLocation());
        } else {
            mapView.getController().setZoom(zoomLevel);
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    public void onClick(View view) {
        // Only the info button is registered with this listener; it opens the info popup from the
        // bottom.
        if (view.getId() == fes.org.in.agri_mis.R.id.info_button) {
            infoPopup.showFromBottom(view);
        }
    }

    /**
     * Receives download progress from DownloadDBService on the handler given in
     * checkDbAvailability, and hands off to unzipDbFile when the download completes.
     */
    public class DownloadProgressReceiver extends ResultReceiver {
        public DownloadProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress updates from the download service
            if (resultCode == 8344) {
                // Only results with this code are handled. Progress 100 closes the bar and unzips
                // <external files>/<fileName>.zip. Progress 999 closes it and reports that no
                // database was found. Any other value only moves the bar.
                int progress = resultData.getInt("progress");
                progressDialog.setProgress(progress);
                if (progress == 100) {
                    progressDialog.dismiss();
                    unzipDbFile(getApplicationContext().getExternalFilesDir("") + "/", fileName + ".zip");
                }
                if (progress == 999) {
                    progressDialog.dismiss();
                    showErrorDialog("DB was not found on server.");
                }
            }
        }
    }

    /**
     * Sets up storage paths, starts server checks and data fetches, wires every button, builds the
     * overlays and starts location following. The layout must be set before any findViewById or
     * showGuide call below.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        onRestart();
        setContentView(fes.org.in.agri_mis.R.layout.osmmap_layout);
        // Permitting everything on the thread policy lets fetchData's blocking HTTP calls, posted
        // to the main thread here and in importForms, run without the platform's
        // network-on-main-thread exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // osmdroid's base folder and tile cache live under the app's internal files directory and
        // are created if missing.
        org.osmdroid.config.IConfigurationProvider config = org.osmdroid.config.Configuration.getInstance();
        File base = new File(getFilesDir().getAbsolutePath(), "osmdroid");
        Log.e("MAP", base.toString());
        if (!base.exists()) {
            base.mkdirs();
        }
        config.setOsmdroidBasePath(base);
        File tileCache = new File(getFilesDir().getAbsolutePath(), "tile");
        if (!tileCache.exists()) {
            tileCache.mkdirs();
        }
        Log.e("MAP", tileCache.toString());
        config.setOsmdroidTileCache(tileCache);
        // The last-modified time of village_data.db decides commonDB: if the file exists, db=true
        // and date is its timestamp in yyyy-MM-dd HH:mm:ss; otherwise db=false and date is empty.
        if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
            File file = new File(getApplicationContext().getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db");
            if (file.exists()) {
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = formatter.format(lastModDate);
                System.out.println("lastdate" + date);
                SharedPreferences.Editor editor = getSharedPreferences("commonDB", MODE_PRIVATE).edit();
                editor.putBoolean("db", true);
                editor.putString("date", date);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("commonDB", MODE_PRIVATE).edit();
                editor.putBoolean("db", false);
                editor.putString("date", "");
                editor.commit();
            }

            // With an empty date, the check asks without a date. Otherwise the space between date
            // and time becomes %20 so the timestamp can travel as the query value.
            String date = getSharedPreferences("commonDB", MODE_PRIVATE).getString("date", "");
            if (date.equals("")) {
                checkDbAvailability("https://service.example/api/1.0/db-update/" +
                        FesDataHelper.getRegistrationInt(getApplicationContext(), "id") + "/check.json");
            } else {
                String lastDate = date.replace(" ", "%20");
                System.out.println("calling IsDBAvailable");
                checkDbAvailability("https://service.example/api/1.0/db-update/" +
                        FesDataHelper.getRegistrationInt(getApplicationContext(), "id") + "/check.json?date=" + lastDate);
            }
            System.out.println("calling");

        }

        // Records an "Open" telemetry event each time the screen is created.
        FesDataHelper.logTelemetry(getApplicationContext(), "Open", "");

        SharedPreferences sharedPref = getSharedPreferences("app_data", MODE_PRIVATE);
        System.out.println("calling show intro" + sharedPref.getBoolean("showcase", false));
        // The tour starts at step 2 until its last step has set "showcase" to true.
        if (!sharedPref.getBoolean("showcase", false)) {
            System.out.println("calling show intro");

            showGuide("Location", getString(R.string.showcaseLocation), R.id.gps_button, 2);
        }

        screenLayout = findViewById(fes.org.in.agri_mis.R.id.screen);
        gpsButton = findViewById(fes.org.in.agri_mis.R.id.gps_button);
        infoButton = findViewById(fes.org.in.agri_mis.R.id.info_button);
        addProfileButton = findViewById(fes.org.in.agri_mis.R.id.addprofile_button);
        mapSettingButton = findViewById(fes.org.in.agri_mis.R.id.map_setting_button);
        screenshotButton = findViewById(fes.org.in.agri_mis.R.id.screenshot);
        savedFormButton = findViewById(fes.org.in.agri_mis.R.id.savedform2);
        layersButton = findViewById(fes.org.in.agri_mis.R.id.layers_button);
        logoutButton = findViewById(fes.org.in.agri_mis.R.id.logout);
        hintButton = findViewById(R.id.hint);
        footerText = findViewById(R.id.fes_txt);
        // Makes sure both notify tables exist even when no fetch runs; errors are ignored.
        try {
            SQLiteDatabase notifyDatabase = openOrCreateDatabase("notify", MODE_PRIVATE, null);
            notifyDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_data12" + "(id VARCHAR,strDistrict VARCHAR,strBlock VARCHAR,strVillage VARCHAR,strStructureType VARCHAR," +
                    "strStructureOther VARCHAR,strRecommendation VARCHAR,approve_status VARCHAR,reject_reason VARCHAR,survey_date VARCHAR,pdf_url TEXT,xl_url TEXT,location_site_name TEXT);");
            notifyDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "notification" + "(id VARCHAR,notify_text VARCHAR,notify_date  VARCHAR);");

        } catch (Exception er) {

        }

        // The farmer list and then notifications are fetched 100 ms later, after onCreate has
        // returned. Both calls block the main thread, and the dialog closes only when the second
        // returns.
        if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
            final ProgressDialog progress = ProgressDialog.show(MainMapActivity.this, "Please wait", "Fetching farmers details...", true);
            progress.setCancelable(false);
            progress.show();
            final String data = FesDataHelper.getRegistrationString(getApplicationContext(), "st_date");
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fetchData("https://service.example/api/1.0/farmer/list.json", data, "sor");
                    fetchData("https://service.example/api/1.0/notification/list.json", data, "notification");

                    progress.dismiss();
                }
            }, 100);
        }


        // From Android N onward, fromHtml needs a mode flag, and the legacy mode keeps the older
        // single-argument parsing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            footerText.setText(Html.fromHtml("<font color='white'>Developed by </font><font color='#66CE42'><a href='https://northwind.example'>Northwind Labs</a></font><font color='white'> an initiative of </font><font color='#66CE42'><br> <a href='https://contoso.example'>Contoso Trust</a></font>", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            footerText.setText(Html.fromHtml("<font color='white'>Developed by </font><font color='#66CE42'><a href='https://northwind.example'>Northwind Labs</a></font><font color='white'> an initiative of </font><font color='#66CE42'><br> <a href='https://contoso.example'>Contoso Trust</a></font>"), TextView.BufferType.SPANNABLE);
        }
        // The link movement method makes the anchors in the footer open when tapped.
        footerText.setClickable(true);
        footerText.setMovementMethod(LinkMovementMethod.getInstance());

        // Any exception from AppInitializer is ignored, and setup goes on.
        try {
            AppInitializer.initialize();
        } catch (Exception ex) {

        }
        // Without Play services, locationClient stays null. onStart then skips connecting, and
        // onResume's null access falls into its catch, which builds a client.
        if (checkPlayServices()) {
            buildLocationClient();
            createLocationRequest();
        }

        registrationPrefs = getSharedPreferences("Registration", Context.MODE_PRIVATE);
        userId = registrationPrefs.getInt("user_id", 0);
        Log.i("USER ID", String.valueOf(userId));

        setTitle(getString(R.string.app_name) + " > Mapping");

        PreferenceManager.getDefaultSharedPreferences(this);
        getApplicationContext();

        mapView = this.findViewById(R.id.MapViewId);

        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);

        // Scrolls are ignored. Each zoom stores the new level as an int in zoomLevel, and
        // returning false lets other handlers still see the event.
        mapView.setMapListener(new org.osmdroid.events.MapListener() {

            @Override
            public boolean onScroll(org.osmdroid.events.ScrollEvent event) {
                return false;
            }

            @Override
            public boolean onZoom(org.osmdroid.events.ZoomEvent event) {
                zoomLevel = (int) event.getZoomLevel();
                return false;
            }
        });

        // The scale bar is hidden below zoom 3 and uses white 20-px text so it reads on dark
        // tiles.
        scaleBarOverlay = new ScaleBarOverlay(this.mapView);
        scaleBarOverlay.setMinZoom(3);
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);
        scaleBarOverlay.setTextPaint(paint);
        mapView.getOverlays().add(this.scaleBarOverlay);

        // The compass uses the device's internal orientation sensors.
        compassOverlay = new CompassOverlay(getApplicationContext(), new org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider(
                getApplicationContext()), this.mapView);
        compassOverlay.enableCompass();
        mapView.getOverlays().add(this.compassOverlay);
        pdfButton = findViewById(fes.org.in.agri_mis.R.id.pdf_button);

        mapSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, MapSettings.class);
                startActivity(intent);
            }
        });
        accuracyText = findViewById(fes.org.in.agri_mis.R.id.txtAccuracy);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleLocation();
            }
        });
        latLngText = findViewById(fes.org.in.agri_mis.R.id.txtLat);
        latLngText.setText("lat | lng  not available");
        // Requires followLocation to be on and a fix in lastLocation. It hides the buttons,
        // captures the screen layout, restores the buttons, saves the JPEG, then opens Questions
        // with the image path and coordinates.
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                FesDataHelper.getRegistrationFlag(getApplicationContext(), "programs");
                FesDataHelper.getRegistrationFlag(getApplicationContext(), "sor");
                FesDataHelper.getRegistrationFlag(getApplicationContext(), "forms");
                FesDataHelper.getRegistrationFlag(getApplicationContext(), "db_file");

                System.out.println("mbtile" + mapView.getOverlays().size());

                if (followLocation) {

                    System.out.println(accuracy);
                    int acc = (int) accuracy;
                    System.out.println(acc);

                    mapView.getOverlays().size();

                    if (lastLocation != null) {

                        // captureView and saveScreenshot write into this Pictures folder, so it
                        // must exist before saving.
                        File location = new File(getApplicationContext().getExternalFilesDir("") + "/", "Pictures/");
                        if (!location.exists()) {
                            location.mkdirs();
                        }
                        // Hiding the buttons keeps them out of the captured bitmap; the loop after
                        // capture shows them again.
                        gpsButton.setVisibility(View.GONE);
                        layersButton.setVisibility(View.GONE);
                        addProfileButton.setVisibility(View.GONE);
                        pdfButton.setVisibility(View.GONE);
                        infoButton.setVisibility(View.GONE);
                        screenshotButton.setVisibility(View.GONE);
                        savedFormButton.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.GONE);
                        syncedFormButton.setVisibility(View.GONE);
                        hintButton.setVisibility(View.GONE);
                        mapSettingButton.setVisibility(View.GONE);

                        Bitmap screenShotTaken = captureView(getApplicationContext(), screenLayout);
                        for (View button : new View[]{gpsButton, layersButton, addProfileButton, pdfButton, infoButton, screenshotButton, savedFormButton, logoutButton, syncedFormButton, hintButton, mapSettingButton}) {
                            button.setVisibility(View.VISIBLE);
                        }
                        final File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                + "/DCIM/Camera/");
                        mediaStorageDir.mkdirs();
                        try {
                            // An IOException here is only printed, and updateImagePath still runs
                            // on whatever imageFile holds.
                            saveScreenshot(screenShotTaken);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (updateImagePath()) {
                            Intent intent = new Intent(getApplicationContext(), Questions.class);
                            intent.putExtra("imagePath", imagePath);
                            intent.putExtra("lat", latitude);
                            intent.putExtra("lng", longitude);
                            // farmer_data is passed as the literal string "null", not a null
                            // extra.
                            intent.putExtra("farmer_data", "null");
                            Log.i("URI0", imagePath);


                            startActivity(intent);
                        }
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Lat|Lng not available", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please Enable Location", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the farmer profile form needs a network; offline, an error dialog opens
                // instead.
                if (FesDataHelper.isNetworkConnected(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(),
                            FarmerRegistrationActivity.class);
                    startActivity(intent);
                } else {

                    showErrorDialog("Internet Required");

                }


            }
        });

        layersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOfflineLayers();
            }
        });


        savedFormButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SavedForm3.class);
                startActivity(intent);
            }


        });

        syncedFormButton = findViewById(R.id.synced_form);
        syncedFormButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ActivityStatus.class);
                startActivity(intent);
            }
        });

        // Resets the "showcase" flag and restarts the tour at step 2, so it runs again to the end
        // and sets the flag back.
        hintButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("app_data", MODE_PRIVATE).edit();
                editor.putBoolean("showcase", false);
                editor.commit();
                showGuide("Location", getString(R.string.showcaseLocation), R.id.gps_button, 2);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is offered only while pendingForms is empty; otherwise a toast asks the
                // user to sync or delete forms first.
                if (pendingForms.size() <= 0) {

                    final Dialog dialog = new Dialog(MainMapActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(fes.org.in.agri_mis.R.layout.dialog_box_alert);
                    TextView text = dialog.findViewById(fes.org.in.agri_mis.R.id.text_dialog);
                    text.setText("Do you really want to logout?");


                    Button yesButton = dialog.findViewById(fes.org.in.agri_mis.R.id.btn_dialog_yes);

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both preference files are cleared. apply writes in the background,
                            // and the version checks always hold on API levels this code can run
                            // on.
                            SharedPreferences.Editor editor = getSharedPreferences("Registration", MODE_PRIVATE)
                                    .edit();
                            editor.clear();
                            SharedPreferences.Editor appDataEditor = getSharedPreferences("app_data", MODE_PRIVATE).edit();
                            appDataEditor.clear();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                editor.apply();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                appDataEditor.apply();
                            }

                            // These local databases are deleted before returning to registration.
                            // Agri_MIS, which importForms fills, is not in the list and survives
                            // logout.
                            getApplicationContext().deleteDatabase("S_T");
                            getApplicationContext().deleteDatabase("status");
                            getApplicationContext().deleteDatabase("DET_MEGHALAYA");
                            getApplicationContext().deleteDatabase("villageProfile");
                            getApplicationContext().deleteDatabase("CLART");
                            getApplicationContext().deleteDatabase("dynamic_question_DET_MEGHALAYA");
                            getApplicationContext().deleteDatabase("notify");
                            finish();
                            Intent intent = new Intent(MainMapActivity.this,
                                    User_Registration_new.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    Button noButton = dialog.findViewById(fes.org.in.agri_mis.R.id.btn_dialog_no);

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();
                } else {
                    Toast.makeText(activityContext, "Please Sync or Delete Collected forms first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider provider = new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(getBaseContext());

        provider.setLocationUpdateMinDistance(1000);
        provider.setLocationUpdateMinTime(60000);
        // The overlay gets its own GPS provider on the application context, draws an accuracy
        // circle, and uses the person drawable as its marker.
        myLocationOverlay = new org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay(
                new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(getApplicationContext()), mapView);
        myLocationOverlay.setDrawAccuracyEnabled(true);
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                fes.org.in.agri_mis.R.drawable.person);
        myLocationOverlay.setPersonIcon(icon);
        myLocationOverlay.enableMyLocation();
        mapView.getOverlays().add(myLocationOverlay);
        mapView.invalidate();
        // When the overlay gets its first fix, recenterRunnable centres and zooms the map on it.
        // It is registered again further down as well.
        myLocationOverlay.runOnFirstFix(recenterRunnable);
        // This and the second delayed block below run 100 ms later in posting order, so the later
        // one leaves the map at zoom 3 on its own centre unless a first fix moves it afterwards.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(34.08145, -39.85007);
                mapView.getController().setZoom(3);
                mapView.getController().setCenter(geoPoint);
            }
        }, 100);
        mapView.invalidate();
        mapView.getOverlays().add(compassOverlay);
        mapView.getOverlays().add(scaleBarOverlay);

        myLocationOverlay.enableFollowLocation();
        myLocationOverlay.enableMyLocation();


        centerOnLocation();


        mapView.getOverlays().add(myLocationOverlay);
        mapView.invalidate();
        // Online tiles are the default; choosing an offline layer adds a tile overlay on top.
        mapView.setTileSource(MapTileSources.ONLINE_TILE_SOURCE);

        mapView.invalidate();
        // followLocation is false at this point, so this call turns following on and turns the GPS
        // button blue.
        toggleLocation();

        myLocationOverlay.runOnFirstFix(recenterRunnable);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(22.647418, 77.47061);
                mapView.getController().setZoom(3);
                mapView.getController().setCenter(geoPoint);
            }
        }, 100);

        // The info button is the one view that uses this activity's onClick, and the popup is
        // built once here.
        infoButton.setOnClickListener(this);
        infoPopupView = LayoutInflater.from(this).inflate(fes.org.in.agri_mis.R.layout.info_popup, null);
        infoPopup = new app.ui.popup.PopupHelper(infoPopupView);
        mapView.invalidate();
    }

    /**
     * Stores the new fix, but displayLocation replaces it with the fused provider's last location
     * and re-requests updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        displayLocation();
    }

    /**
     * Stops updates and following, then removes every overlay; onResume adds them back.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
        disableLocationOverlay();
        clearOverlays();
    }

    /**
     * Requests updates again only if the client is connected and updates had started.
     * toggleLocation then flips following: after onPause has cleared it with GPS on, this turns it
     * back on. On first launch, onCreate already set it, so this call turns it off until
     * onConnected turns it on again.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkPlayServices();
        try {
            if (locationClient.isConnected() && locationUpdatesStarted) {
                org.osmdroid.config.Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
                startLocationUpdates();
            }
        } catch (Exception ex) {
            // An exception, such as from a null client, makes this rebuild the client and its
            // request without connecting.
            buildLocationClient();
            createLocationRequest();
        }
        toggleLocation();
        mapView.getOverlays().add(this.scaleBarOverlay);
        myLocationOverlay.enableFollowLocation();
        mapView.getOverlays().add(compassOverlay);
        mapView.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which performs the first location read. The osmdroid
        // configuration is reloaded from the default shared preferences.
        if (locationClient != null) {
            locationClient.connect();
            org.osmdroid.config.Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disconnecting ends fused updates until onStart connects again.
        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }
        disableLocationOverlay();
    }


    /**
     * Opens the FileList screen; the method takes a View so it can serve as a click handler.
     */
    public void pdf(View v) {
        Intent intent = new Intent(this, FileList.class);
        startActivity(intent);
    }
}
