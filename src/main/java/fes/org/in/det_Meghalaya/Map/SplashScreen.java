/*
 * Shows the splash layout for a fixed delay while local storage is prepared, then opens either the
 * map screen or the registration screen. onCreate does the work in order: it creates the storage
 * directories, asking for write permission where the platform requires it, and prints the pending
 * notification count from the "notify" database. It then fills the "questiondata" preferences on
 * first launch, reads user_flag from the "Registration" preferences, schedules the delayed
 * hand-off, and finally makes sure the MIS_dataT11 table exists in the "Agri_MIS" database.
 */
package fes.org.in.det_Meghalaya.Map;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.registration.FesDataHelper;

import fes.org.in.agri_mis.R;

import java.io.File;

/**
 * The `SplashScreen` class displays a splash screen, checks for necessary permissions and directories,
 * and initializes the database.
 */
public class SplashScreen extends AppCompatActivity {
    // Declare variables
    public String TAG = "DET";
    /**
     * Copied from the "Registration" preference user_flag in onCreate, and 0 when the key is
     * absent. Only the value 3 sends the user to the map screen.
     */
    public int userFlag;
    public SharedPreferences prefs;
    /**
     * Delay in milliseconds before the splash hands off. It is static and not final, so a change
     * made anywhere lasts for every later launch in the same process.
     */
    public static int splashDelayMs = 3000;
    public SQLiteDatabase db;

    // Getter for userFlag
    public static int getUserFlag(SplashScreen splashScreen) {
        // The delayed runnable calls this when it fires, so it sees the value set in onCreate even
        // though the runnable was built before it runs.
        return splashScreen.userFlag;
    }

    // Method to create the database table
    public void createDatabaseTable() {
        // Opens the private database "Agri_MIS", creating it if absent. The handle in db is closed
        // once the table exists.
        db = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
        Log.i("TT", "Success");
        // IF NOT EXISTS makes this a no-op after the first run, so it can run on every launch.
        // Changing the column list here leaves an already created table as it was.
        db.execSQL("CREATE TABLE IF NOT EXISTS MIS_dataT11(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid VARCHAR,date VARCHAR,name VARCHAR,phone VARCHAR,state VARCHAR,district VARCHAR,block VARCHAR," +
                "panchayat VARCHAR,village VARCHAR,habitation VARCHAR,structure VARCHAR,otherstructure VARCHAR," +
                "recommendation VARCHAR,condition VARCHAR,use VARCHAR,comments VARCHAR,screenshot VARCHAR," +
                "mydate VARCHAR,deviceid VARCHAR,lat VARCHAR,lng VARCHAR,photo VARCHAR,state_id VARCHAR," +
                "district_id VARCHAR,block_id VARCHAR,village_id VARCHAR,formname VARCHAR,type_name VARCHAR," +
                "sor TEXT,tech TEXT,user_id VARCHAR,syn_flag VARCHAR,prog_id VARCHAR," +
                "farmer_category TEXT,primary_crop TEXT,own_area TEXT,leased_area TEXT,own_area_pro TEXT," +
                "leased_area_pro TEXT);");
        db.close();
    }

    // Method to check and create necessary directories
    public boolean ensureStorageDirectories() {
        // From API 23 storage permission is granted at run time. Below that it is granted at
        // install, so the else branch creates the directories without asking. From API 33 the
        // write permission is never granted, and the app's own external files directory needs
        // none, so the directories are created without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");

                // Each directory is checked with exists before mkdirs, so repeated launches only
                // create what is absent. A failed mkdirs is only logged, and the method still
                // returns true.
                File file = new File(getApplicationContext().getExternalFilesDir(""), "FES_CLART");
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.d("App", "failed to create directory +" +
                                getApplicationContext().getExternalFilesDir("") + "FES_CLART");
                    }
                }
                // OfflineLayers sits inside FES_CLART. If FES_CLART could not be made above,
                // mkdirs tries again to create it here as a parent.
                File mapLayerDirectory = new File(getApplicationContext().getExternalFilesDir("") + "/FES_CLART",
                        "OfflineLayers");
                if (!mapLayerDirectory.exists()) {
                    if (!mapLayerDirectory.mkdirs()) {
                        Log.d("App", "failed to create directory" +
                                getApplicationContext().getExternalFilesDir("") + "FES_CLART");
                    }
                }
                // The path ends in Download/FES/data/com.fes.data under the base directory. mkdirs
                // creates every missing level in one call, and its result is not checked.
                File dataDirectory = new File(getApplicationContext().getExternalFilesDir("")
                        + "//Download/FES/data", "com.fes.data");
                if (!dataDirectory.exists()) {
                    dataDirectory.mkdirs();
                }

                File imageDirectory = new File(getApplicationContext().getExternalFilesDir("") + "/",
                        "Pictures/");
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // Request code 1 is answered in onRequestPermissionsResult, which only logs the
                // grant. No directory is created in this call, so they are made on a later call,
                // such as the next launch.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            File file = new File(getApplicationContext().getExternalFilesDir(""), "FES_CLART");
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.d("App", "failed to create directory +" +
                            getApplicationContext().getExternalFilesDir("") + "FES_CLART");
                }
            }
            File mapLayerDirectory = new File(getApplicationContext().getExternalFilesDir("") + "/FES_CLART",
                    "OfflineLayers");
            if (!mapLayerDirectory.exists()) {
                if (!mapLayerDirectory.mkdirs()) {
                    Log.d("App", "failed to create directory" +
                            getApplicationContext().getExternalFilesDir("") + "FES_CLART");
                }
            }
            File dataDirectory = new File(getApplicationContext().getExternalFilesDir("")
                    + "//Download/FES/data", "com.fes.data");
            if (!dataDirectory.exists()) {
                dataDirectory.mkdirs();
            }

            File imageDirectory = new File(getApplicationContext().getExternalFilesDir("") + "/",
                    "Pictures/");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }

            // QRCODES is created only in this pre-API-23 branch.
            File qrimageDirectory = new File(getApplicationContext().getExternalFilesDir(""), "QRCODES");
            if (!qrimageDirectory.exists()) {
                if (!qrimageDirectory.mkdirs()) {
                    Log.d("App", "failed to create directory +" +
                            getApplicationContext().getExternalFilesDir("") + "QRCODES");
                }
            }
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    // Method to get the notification count based on the status
    public final int getNotificationCount(String status) {
        // If notification_data12 does not exist, each rawQuery throws, the exception is printed
        // and that count stays 0, so every status then reports 0.
        SQLiteDatabase db = openOrCreateDatabase("notify", MODE_PRIVATE, null);
        int pending_cnt = 0;
        int approve_cnt = 0;
        int reject_cnt = 0;
        try {
            String select_query = "SELECT * FROM notification_data12 WHERE approve_status='0'";
            Cursor c = db.rawQuery(select_query, null);
            pending_cnt = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String select_query = "SELECT * FROM notification_data12 WHERE approve_status='1'";
            Cursor c = db.rawQuery(select_query, null);
            approve_cnt = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String select_query = "SELECT * FROM notification_data12 WHERE approve_status='2'";
            Cursor c = db.rawQuery(select_query, null);
            reject_cnt = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();

        // Picks the count by comparing status with the FesDataHelper constants, and any other
        // value falls through to reject_cnt. For example, 4 pending, 2 approved and 1 rejected row
        // give 7 for the total status. A null status throws here.
        if (status.equals(FesDataHelper.totalStatus)) {
            return pending_cnt + approve_cnt + reject_cnt;
        } else if (status.equals(FesDataHelper.pendingStatus)) {
            return pending_cnt;
        } else if (status.equals(FesDataHelper.approvedStatus)) {
            return approve_cnt;
        } else {
            return reject_cnt;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The boolean result is ignored, so the splash goes on whether or not the directories
        // exist or a permission dialog is showing.
        ensureStorageDirectories();

        // Get the notification count
        try {
            // The count is only printed. The try keeps a database failure from stopping the
            // splash.
            int total = getNotificationCount(FesDataHelper.pendingStatus);
            System.out.println("total==" + total);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = getSharedPreferences("questiondata", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The bundled forms JSON is stored only once: after commit, isdatadownloaded is true and
        // later launches skip this block. commit writes synchronously.
        if (!preferences.getBoolean("isdatadownloaded", false)) {
            editor.putString("form", FesDataHelper.readFormsJson(getApplicationContext()));
            editor.putString("date", "2021-04-16 11:16:05");
            editor.putBoolean("isdatadownloaded", true);
            editor.commit();

        }

        prefs = getSharedPreferences("Registration", MODE_PRIVATE);
        userFlag = prefs.getInt("user_flag", 0);

        // The handler is created on the main thread, so run executes there after splashDelayMs.
        // createDatabaseTable below still runs within onCreate, before the runnable fires. finish
        // removes the splash, so Back from the next screen does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getUserFlag(SplashScreen.this) == 3) {
                    startActivity(new Intent(getApplicationContext(), MainMapActivity.class));
                } else {
                    Intent i = new Intent(SplashScreen.this, User_Registration_new.class);
                    startActivity(i);
                }
                finish();
            }
        }, splashDelayMs);

        // Create the database table
        createDatabaseTable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because the request made with code 1 asks for a single
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }
}
