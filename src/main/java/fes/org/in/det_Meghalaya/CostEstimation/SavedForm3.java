/*
 * Lists saved forms that are not yet synced and lets the user sync, view or delete the checked
 * ones. loadSavedForms fills four parallel lists from table MIS_dataT11 in database Agri_MIS, one
 * entry per row, and displayLabels backs the ListView adapter. So every removal must touch all
 * four lists at the same index. The sync button posts each checked form's JSON to the survey
 * endpoint through a RequestQueue and uses the list position as the request id. The SyncCallback
 * methods then close the progress dialog. A successful response marks that form's rows as synced
 * and drops it from the lists. Delete removes the rows from the database and from the lists, and
 * view opens view_forms for each checked row.
 */
package fes.org.in.det_Meghalaya.CostEstimation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.offline.OfflineDataReader;
import app.registration.FesDataHelper;
import app.sync.SyncCallback;
import app.sync.RequestQueue;
import app.sync.SyncRequest;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MainMapActivity;
import fes.org.in.det_Meghalaya.form.view_forms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedForm3 extends AppCompatActivity implements SyncCallback {
    /**
     * The list view's checked positions index formNames, displayLabels, typeNames and formIds
     * directly.
     */
    public ListView listview;
    public int listCount;
    public String statusSuccess = "success";
    public String syncStatus;
    /**
     * Raw formname values, used as the key for database updates and deletes.
     */
    public ArrayList formNames = new ArrayList();
    /**
     * The text shown for each row. The adapter is built on this list, so removing from it removes
     * the visible row after notifyDataSetChanged.
     */
    public ArrayList displayLabels = new ArrayList();
    public ArrayList typeNames = new ArrayList();
    /**
     * Holds "CLART" for CLART rows and the otherstructure column for other rows. It is passed to
     * the viewer as "formid".
     */
    public ArrayList formIds = new ArrayList();
    public SQLiteDatabase database;
    public SQLiteDatabase statusDatabase;
    public Cursor cursor;
    public ArrayAdapter adapter;
    public Button syncButton;
    public Button deleteButton;
    public Button viewButton;
    public SharedPreferences prefs;
    public int userId;
    public String userIdText;
    public TextView linkText, infoText;
    public String formName;
    public ProgressDialog progressDialog;
    /**
     * The list position being synced. onSuccess takes it from the request id before using it to
     * remove entries.
     */
    public int syncIndex;
    public boolean isUploading;

    /**
     * Rebuilds the four lists from MIS_dataT11 rows whose syn_flag is '0'. A non-CLART row is
     * listed only if formExists finds answers for its form name.
     */
    public void loadSavedForms() {
        database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        statusDatabase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        try {
            cursor = database
                    .rawQuery(
                            "SELECT * FROM MIS_dataT11 WHERE syn_flag='0'",
                            null);
            // The lists are cleared before reading, so calling this again does not add duplicates.
            formNames.clear();
            displayLabels.clear();
            typeNames.clear();
            formIds.clear();


            // An exception anywhere in the loop, such as a null type_name, is caught below. It
            // stops the listing and keeps the rows read so far, which still line up across all
            // four lists.
            if (cursor.moveToFirst()) {
                do {

                    String record_type_name = cursor.getString(cursor.getColumnIndex("type_name"));

                    // CLART rows may have no answers in form_ans12, so they are listed without
                    // that check, with "CLART" as their form id, in all four lists alike.
                    if (record_type_name.equals("CLART")) {

                        formNames.add(cursor.getString(cursor.getColumnIndex("formname")));
                        formIds.add("CLART");
                        typeNames.add(record_type_name);
                        // The label takes the type, the form name and column index 18 of the row,
                        // on three lines.
                        displayLabels.add("Type : " + record_type_name + "\n" + "Formname : "
                                + cursor.getString(cursor.getColumnIndex("formname")) + "\n" + "Saved at : " + cursor.getString(18));

                    } else {
                        boolean formCheck = formExists(cursor.getString(cursor.getColumnIndex("formname")));
                        if (formCheck) {
                            formNames.add(cursor.getString(cursor.getColumnIndex("formname")));
                            formIds.add(cursor.getString(cursor.getColumnIndex("otherstructure")));
                            typeNames.add(record_type_name);
                            displayLabels.add("Type : "
                                    + record_type_name
                                    + "\n"
                                    + "Formname : "
                                    + cursor.getString(cursor
                                    .getColumnIndex("formname"))
                                    + "\n"
                                    + "Saved at : "
                                    + cursor.getString(18)

                            );


                        }

                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // CREATE TABLE without IF NOT EXISTS throws once the table is there. The catch below
            // turns later calls into a logged no-op, so only the first call creates it.
            openOrCreateDatabase("status", MODE_PRIVATE, null)
                    .execSQL("CREATE TABLE record_status(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,formname varchar,proposed_structure text,clart_colorcode text,estimate text,geopoint text,username text,form_id TEXT,verify_status TEXT,possible_structure TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SavedForm3.this, MainMapActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedform);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // getSupportActionBar is used without a null check, so this layout needs a theme that has
        // an action bar.
        ab.show();
        ab.setTitle("Saved Form");
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressDialog = new ProgressDialog(this);
        listview = findViewById(R.id.listview);
        syncButton = findViewById(R.id.btn_send);
        deleteButton = findViewById(R.id.btn_delete);
        viewButton = findViewById(R.id.btn_view);
        linkText = findViewById(R.id.TextView);
        infoText = findViewById(R.id.TextView1);
        String phone = FesDataHelper.getRegistrationString(getApplicationContext(), "phone");
        String password = FesDataHelper.getRegistrationString(getApplicationContext(), "password");

        String login = FesDataHelper.getRegistrationString(getApplicationContext(), "login");


        // The phone and password from FesDataHelper are shown as the web login for checking synced
        // data.
        infoText.setText("\nYou can check synced data on\nhttps://survey.example/\nUsername:" + phone + "\nPassword:" + password);

        Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        SpannableString ss = new SpannableString("Click here if you want to see synced data on web.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The "login" string from FesDataHelper is opened as a URL in whatever app handles
                // ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(login));
                startActivity(i);
            }
        };

        // Characters 0 to 11 are "Click here" plus the following space; only that part is blue and
        // clickable.
        ss.setSpan(clickableSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkText.setText(ss);
        // LinkMovementMethod is required, or a tap on the ClickableSpan does nothing.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        // The lists must be filled before the adapter is created over displayLabels.
        loadSavedForms();
        adapter = new ArrayAdapter(this, R.layout.custom_checklist,
                displayLabels);
        listview.setAdapter(adapter);
        View emptyView = findViewById(R.id.txt);
        listview.setEmptyView(emptyView);
        // The row count after loading is kept in the "Listview_count" preferences, and commit
        // writes it synchronously.
        listCount = listview.getAdapter().getCount();
        prefs = getApplicationContext().getSharedPreferences("Listview_count", MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putInt("count", listCount);
        edt.commit();
        // Both checks test the same condition, so policy is non-null whenever it is applied.
        // permitAll stops StrictMode from flagging disk or network work on this thread.
        StrictMode.ThreadPolicy policy = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.setThreadPolicy(policy);
        }

        // Getting user id from sharedPreferences

        prefs = getSharedPreferences("Registration",
                this.MODE_PRIVATE);
        // When no "user_id" has been stored, this falls back to 0 and logs "0".
        userId = prefs.getInt("user_id", 0);
        userIdText = String.valueOf(userId);
        Log.i("USER ID", userIdText);
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent without an active connection; only a toast is shown.
                if (isOnline()) {

                    SparseBooleanArray sp = listview.getCheckedItemPositions();
                    // One queue for all checked forms: they go one after another, from the last
                    // position to the first, so a removal in onSuccess shifts no position still due.
                    RequestQueue queue = new RequestQueue();

                    for (int i = (listview.getCount() - 1); i >= 0; i--) {

                        if (sp.get(i)) {

                            sp.get(i);
                            String formName = String.valueOf(formNames.get(i));
                            String typeName = (String) typeNames.get(i);
                            Handler handler;
                            Runnable runnable;
                            // Each request's id is its list position; onSuccess takes the form
                            // name and the entry it removes from it.
                            int position = i;
                            SavedForm3.this.formName = formName;
                            int switchCase = -1;

                            // Only the type "CLART" maps to case 0. Every other type takes the
                            // default branch.
                            switch (typeName) {
                                case "CLART":
                                    switchCase = 0;
                                    break;
                            }
                            switch (switchCase) {
                                case 0:

                                    OfflineDataReader offlineDataReader = new OfflineDataReader();
                                    // A CLART form is sent as its main sheet, one JSON object,
                                    // wrapped in a one-element array under "data".
                                    JSONObject jsonObject = offlineDataReader.getMainSheet(SavedForm3.this.getApplicationContext(), formName);
                                    System.out.println("json of clart" + jsonObject.toString());
                                    isUploading = false;
                                    syncIndex=i;

                                    progressDialog.setMessage("Uploading file. Please wait...");
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setMax(100);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();


                                    System.out.println("progresscalling ");
                                    handler = new Handler();
                                    // The runnable captures position, jsonObject and queue. It
                                    // runs on this thread's Handler about 100 ms later and only
                                    // then builds and enqueues the request.
                                    runnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            HashMap<String, String> params = new HashMap<>();
                                            JSONArray array = new JSONArray();
                                            array.put(jsonObject);
                                            params.put("data", array.toString());

                                            SyncRequest request = new SyncRequest(position,
                                                    SavedForm3.this,
                                                    getApplicationContext(),
                                                    Request.Method.POST,
                                                    "https://survey.example/api/1.0/survey/create.json",
                                                    params);
                                            System.out.println("namevalues" + params.toString());
                                            queue.enqueue(request);
                                        }
                                    };

                                    break;

                                default:
                                    OfflineDataReader answersReader = new OfflineDataReader();
                                    // Other forms send their answer array as it is under "data".
                                    JSONArray formAnswers = answersReader.getFormAnswers(getApplicationContext(), formName);

                                    try {
                                        // The payload is also written to sync_file.json in the
                                        // app's external files folder and replaces the previous
                                        // copy. A write failure is only logged and the upload
                                        // still goes ahead.
                                        saveJsonFile(getApplicationContext(), formAnswers.toString(), "sync_file");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println("json of clart" + formAnswers.toString());
                                    isUploading = false;
                                    syncIndex=i;

                                    progressDialog.setMessage("Uploading file. Please wait...");
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setMax(100);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();


                                    System.out.println("progresscalling ");
                                    handler = new Handler();
                                    runnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            HashMap<String, String> params = new HashMap<>();

                                            params.put("data", formAnswers.toString());

                                            SyncRequest request = new SyncRequest(position,
                                                    SavedForm3.this,
                                                    getApplicationContext(),
                                                    Request.Method.POST,
                                                    "https://survey.example/api/1.0/survey/create.json",
                                                    params);
                                            System.out.println("namevalues" + params.toString());
                                            queue.enqueue(request);
                                        }
                                    };

                                    break;
                            }
                            handler.postDelayed(runnable, 100);


                        }


                    }
                    // Checks are cleared once the loop ends, before any posted request has run.
                    sp.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray sp = listview.getCheckedItemPositions();

                // Each checked row opens its own view_forms screen, from the last position to the
                // first.
                for (int i = (listview.getCount() - 1); i >= 0; i--) {

                    if (sp.get(i)) {

                        sp.get(i);
                        String formName = String.valueOf(formNames.get(i));
                        String typeName = (String) typeNames.get(i);
                        String formId = (String) formIds.get(i);
                        SavedForm3.this.formName = formName;
                        Intent viewIntent = new Intent(SavedForm3.this,
                                view_forms.class);
                        viewIntent.putExtra("type", typeName);
                        viewIntent.putExtra("formid", formId);
                        viewIntent.putExtra("formname", formName);
                        // The viewer is pointed at database "Agri_MIS", table form_ans12, by name.
                        viewIntent.putExtra("dbname", "Agri_MIS");
                        viewIntent.putExtra("tables", "form_ans12");
                        startActivity(viewIntent);


                    }


                }

                sp.clear();
                adapter.notifyDataSetChanged();
            }
        });
        // Delete button
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                SparseBooleanArray sp = listview.getCheckedItemPositions();

                // The loop walks backward, so removing entry i never shifts a position still to be
                // visited.
                for (i = (listview.getCount() - 1); i >= 0; i--) {
                    if (sp.get(i)) {
                        sp.get(i);
                        String formName = (String) formNames.get(i);

                        // This strips a "Form name : " prefix if the stored name has one, and
                        // leaves other names unchanged.
                        formName = formName.replace("Form name : ", "");


                        // Deleting Form Answers
                        String sql = "DELETE FROM form_ans12 WHERE formname=?;";
                        // Deleting Photo Uuids

                        String sqlPhotos = "DELETE FROM photo_description"
                                + " WHERE formid=?;";

                        String sqlRecord = "DELETE FROM MIS_dataT11"
                                + " WHERE formname=?;";
                        database = openOrCreateDatabase("Agri_MIS",
                                MODE_PRIVATE, null);
                        // Answers and the MIS_dataT11 record are removed by form name in Agri_MIS.
                        // The photo rows are matched on their formid column using that same name.
                        database.execSQL(sql, new Object[]{formName});
                        database.execSQL(sqlRecord, new Object[]{formName});

                        try {
                            // photo_description lives in the photo database of dynamic_form.
                            openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", MODE_PRIVATE, null)
                                    .execSQL(sqlPhotos, new Object[]{formName});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The adapter is asked to remove the form name. The visible row goes when
                        // displayLabels, the adapter's list, loses entry i on the next line but
                        // one.
                        adapter.remove(formNames.get(i));
                        formNames.remove(i);
                        displayLabels.remove(i);
                        typeNames.remove(i);
                        formIds.remove(i);


                    }

                }

                sp.clear();
                adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Returns false when there is no active network. Otherwise it returns true when that network
     * is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns true when form_ans12 has at least one row with this form name. A query failure is
     * logged and gives false.
     */
    public final boolean formExists(String formName) {
        boolean flag = false;
        String sql = "SELECT * FROM form_ans12 WHERE formname = ?";
        SQLiteDatabase database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        try {
            Cursor c = database.rawQuery(sql, new String[]{formName});
            if ((c.getCount()) != 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * FileWriter truncates any existing file of that name, so each call leaves only jsonString in
     * it. An IOException from writing goes to the caller.
     */
    public void saveJsonFile(Context context, String jsonString, String fileName) throws IOException {
        File dir = context.getExternalFilesDir(null); // getExternalFilesDir() returns the application-specific external files directory
        File file = new File(dir, fileName + ".json");
        FileWriter fw = new FileWriter(file);
        fw.write(jsonString);
        fw.close();
    }

    @Override
    public void onError(Context context, VolleyError error, int requestId) {
        // A failed request only closes the wait dialog. The form stays listed and unsynced, so it
        // can be sent again.
        progressDialog.dismiss();
        syncButton.setEnabled(true);
    }

    @Override
    public void onSuccess(Context context, String response, int requestId) {



        JSONObject reader = null;
        try {
            System.out.println(response);
            reader = new JSONObject(response);

            // A response without "status", or without "msg" on failure, throws a JSONException,
            // which is logged and ends the wait like a failure.
            syncStatus = reader.getString("status");
            System.out.println("RESULT" + reader);

            if (!syncStatus.equals(statusSuccess)) {
                String msg = reader.getString("msg");
                Toast.makeText(getBaseContext(), msg,
                        Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
                syncButton.setEnabled(true);

            } else {
                // The request id is the list position it was sent from. For example, request 3
                // names formNames[3] and is removed from index 3 below.
                formName = String.valueOf(formNames.get(requestId));
                syncIndex = requestId;
                SQLiteDatabase telemetryDatabase = openOrCreateDatabase("Agri_MIS",
                        MODE_PRIVATE, null);
                // telemetry table drop
                try {
                    // The drop throws when no telemetry table exists, and that case is only
                    // logged.
                    telemetryDatabase.execSQL("drop table telemetry");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // data upload successful
                Toast.makeText(getBaseContext(),
                        "Data Uploaded Successfully",
                        Toast.LENGTH_LONG).show();

                database = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
                try {
                    System.out.println("final i =" + syncIndex);
                    System.out.println("formname_sync  =" + formName);
                    // Only rows still marked '0' are changed, so a repeat success for the same
                    // name changes nothing more. Failures of this update and the next are
                    // swallowed silently.
                    String sqlRecord = "UPDATE MIS_dataT11 SET syn_flag='1',panchayat='' WHERE syn_flag='0' AND formname=? ;";
                    database.execSQL(sqlRecord, new Object[]{formName});

                } catch (Exception e) {
                }
                try {
                    String sqlAnswers = "UPDATE form_ans12 SET sync_flag='1',state_id='' WHERE sync_flag='0' AND formname=?;";
                    database.execSQL(sqlAnswers, new Object[]{formName});

                } catch (Exception e) {
                }

                // The synced form is removed from all four lists at the same index, so they stay
                // aligned with each other and with the list view.
                adapter.remove(formNames.get(syncIndex));
                formNames.remove(syncIndex);
                displayLabels.remove(syncIndex);
                typeNames.remove(syncIndex);
                formIds.remove(syncIndex);

                progressDialog.dismiss();
                syncButton.setEnabled(true);


            }

        } catch (JSONException e) {
            // A response that isn't valid JSON ends here too: the dialog closes and the lists stay
            // unchanged.
            e.printStackTrace();
            progressDialog.dismiss();
            syncButton.setEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes through onBackPressed, so it also finishes this screen
        // and opens the map.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
