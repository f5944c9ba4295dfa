/*
 * A preference screen for the map. When it is created, it inflates its settings from a resource,
 * sets its title and a fixed version label, and gathers the id column of every row in twenty-one
 * local SQLite tables into the shared ids list. It also has a self-update path. Once the
 * permission request with code 23 is granted, downloadUpdate queues the APK at downloadUrl with
 * the system DownloadManager, saving it into the public Downloads folder. It then registers a
 * receiver that, when the download completes, starts the package installer and closes the screen.
 * A network check gates the download; without a connection only a debug line is logged.
 */
package fes.org.in.det_Meghalaya.Map;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.registration.FesDataHelper;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.util.ArrayList;

public class MapSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	public SharedPreferences prefs;
	/**
	 * Holds the id values, as strings, that loadIds collects from all tables; each successful call
	 * rebuilds it from scratch.
	 */
	public ArrayList ids = new ArrayList();
	/**
	 * Column name that loadIds looks up in every table it reads.
	 */
	public String idColumn = "id";
	String versionCheckUrl = FesDataHelper.versionCheckUrl;
	public String downloadUrl = "";
	/**
	 * File name the update is saved under in the public Downloads folder, and the file the
	 * completion receiver hands to the installer.
	 */
	public String apkFileName = "Design_EstiV1.apk";
	/**
	 * This title and the description on the next line are what DownloadManager shows for the
	 * queued download.
	 */
	public String updateTitle = "New update for Design Estimate + Clart app!";
	public String updateDescription = "A new update with fixed bugs!";


	/**
	 * Opens (or creates) the private Agri_MIS database, runs one SELECT * per table, and appends
	 * each row's id column to ids. The order in ids is MIS_dataT11 first, then CCT_T1, CPT_T1 and
	 * BUSH_T1, then ST_T1 through FARMPOND_T in query order. With three rows in MIS_dataT11 and
	 * two in CCT_T1, the first five entries are those three ids followed by the two.
	 */
	public void loadIds() {
		SQLiteDatabase myDataBase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
		try {
		// All twenty-one queries run before ids is cleared. If any of them throws, for example on
		// a table that does not exist, control jumps to the catch with ids still holding its
		// earlier contents and no new ids added.
		Cursor cur = myDataBase.rawQuery("SELECT * FROM CCT_T1", null);
		Cursor cur1 = myDataBase.rawQuery("SELECT * FROM CPT_T1", null);
		Cursor cur2 = myDataBase.rawQuery("SELECT * FROM BUSH_T1", null);
		Cursor cur3 = myDataBase.rawQuery("SELECT * FROM MIS_dataT11", null);
		Cursor cur4 = myDataBase.rawQuery("SELECT * FROM ST_T1", null);
		Cursor cur5 = myDataBase.rawQuery("SELECT * FROM SB_T1", null);
		Cursor cur6 = myDataBase.rawQuery("SELECT * FROM SW_T1", null);
		Cursor cur7 = myDataBase.rawQuery("SELECT * FROM PLANT_T", null);
		Cursor cur8 = myDataBase.rawQuery("SELECT * FROM GRASS_T", null);
		Cursor cur9 = myDataBase.rawQuery("SELECT * FROM THOR_T", null);
		Cursor cur10 = myDataBase.rawQuery("SELECT * FROM VEG_T", null); 
		Cursor cur11 = myDataBase.rawQuery("SELECT * FROM LBCD_T", null);
		Cursor cur12 = myDataBase.rawQuery("SELECT * FROM PAST_T", null);
		Cursor cur13 = myDataBase.rawQuery("SELECT * FROM EGP_T", null);
		Cursor cur14 = myDataBase.rawQuery("SELECT * FROM SUNKEN_T", null);
		Cursor cur15 = myDataBase.rawQuery("SELECT * FROM PONDDEEP_T", null);
		Cursor cur16 = myDataBase.rawQuery("SELECT * FROM DUGPOND_T", null);
		Cursor cur17 = myDataBase.rawQuery("SELECT * FROM NADI_T", null);
		Cursor cur18 = myDataBase.rawQuery("SELECT * FROM FARMBUND_T", null);
		Cursor cur19 = myDataBase.rawQuery("SELECT * FROM STONEFARM_T", null);
		Cursor cur20 = myDataBase.rawQuery("SELECT * FROM FARMPOND_T", null);
		
	
		ids.clear();
		// moveToFirst is false for an empty table, so this do-while, which reads before it
		// advances, runs only when there is at least one row; every loop below follows the same
		// pattern.
		if (cur3.moveToFirst()) {
			do {
				int idIndex = cur3.getColumnIndex(idColumn);
				String thisId = cur3.getString(idIndex);
				ids.add(thisId);
			} while (cur3.moveToNext());
		}
		
		if (cur.moveToFirst()) {
			do {
				int cctID = cur.getColumnIndex(idColumn);
				String thisID = cur.getString(cctID);
				ids.add(thisID);
				} while (cur.moveToNext());
			}
		
		if (cur1.moveToFirst()) {
			do 
			{
				int CPTID = cur1.getColumnIndex(idColumn);
				String cptID = cur1.getString(CPTID);
				ids.add(cptID);
				} while (cur1.moveToNext());
			}
		
		if (cur2.moveToFirst()) {
			do 
			{
			int BUSHID = cur2.getColumnIndex(idColumn);
			String bushID = cur2.getString(BUSHID);
			ids.add(bushID);
			} while (cur2.moveToNext());
		}
	
		if (cur4.moveToFirst()) {
			do 
			{
			int STID = cur4.getColumnIndex(idColumn);
			String stID = cur4.getString(STID);
			ids.add(stID);
			} while (cur4.moveToNext());
		}
		
		if (cur5.moveToFirst()) {
			do 
			{
			int SBID = cur5.getColumnIndex(idColumn);
			String sbID = cur5.getString(SBID);
			ids.add(sbID);
			} while (cur5.moveToNext());
		}
		
		if (cur6.moveToFirst()) {
			do 
			{
			int SWID = cur6.getColumnIndex(idColumn);
			String swID = cur6.getString(SWID);
			ids.add(swID);
			} while (cur6.moveToNext());
		}
		
 		if (cur7.moveToFirst()) {
			do 
			{
			int PLANTID = cur7.getColumnIndex(idColumn);
			String plantID = cur7.getString(PLANTID);
			ids.add(plantID);
			} while (cur7.moveToNext());
		}
		
		if (cur8.moveToFirst()) {
			do 
			{
			int GRASSID = cur8.getColumnIndex(idColumn);
			String grassID = cur8.getString(GRASSID);
			ids.add(grassID);
			} while (cur8.moveToNext());
		}
		
		if (cur9.moveToFirst()) {
			do 
			{
			int THORID = cur9.getColumnIndex(idColumn);
			String  thorID = cur9.getString(THORID);
			ids.add(thorID);
			} while (cur9.moveToNext());
		}
		
		if (cur10.moveToFirst()) {
			do 
			{
			int VEGID = cur10.getColumnIndex(idColumn);
			String  vegID = cur10.getString(VEGID);
			ids.add(vegID);
			} while (cur10.moveToNext());
		}
		
		if (cur11.moveToFirst()) {
			do 
			{
			int LBCDID = cur11.getColumnIndex(idColumn);
			String  lbcdID = cur11.getString(LBCDID);
			ids.add(lbcdID);
			} while (cur11.moveToNext());
		}
		
		if (cur12.moveToFirst()) {
			do 
			{
			int PASTID = cur12.getColumnIndex(idColumn);
			String  pastID = cur12.getString(PASTID);
			ids.add(pastID);
			} while (cur12.moveToNext());
		}
		
		if (cur13.moveToFirst()) {
			do 
			{
			int EGPID = cur13.getColumnIndex(idColumn);
			String  egpID = cur13.getString(EGPID);
			ids.add(egpID);
			} while (cur13.moveToNext());
		}
		if (cur14.moveToFirst()) {
			do 
			{
			int SUNKENID = cur14.getColumnIndex(idColumn);
			String  sunkenID = cur14.getString(SUNKENID);
			ids.add(sunkenID);
			} while (cur14.moveToNext());
		}
		
		if (cur15.moveToFirst()) {
			do 
			{
			int PONDDEEPID = cur15.getColumnIndex(idColumn);
			String  ponddeepID = cur15.getString(PONDDEEPID);
			ids.add(ponddeepID);
			} while (cur15.moveToNext());
		}
		
		if (cur16.moveToFirst()) {
			do 
			{
			int DUGPONDID = cur16.getColumnIndex(idColumn);
			String  dugpondID = cur16.getString(DUGPONDID);
			ids.add(dugpondID);
			} while (cur16.moveToNext());
		}
		
		if (cur17.moveToFirst()) {
			do 
			{
			int NADIID = cur17.getColumnIndex(idColumn);
			String  nadiID = cur17.getString(NADIID);
			ids.add(nadiID);
			} while (cur17.moveToNext());
		}
		
		if (cur18.moveToFirst()) {
			do 
			{
			int FARMBUNDID = cur18.getColumnIndex(idColumn);
			String  farmbundID = cur18.getString(FARMBUNDID);
			ids.add(farmbundID);
			} while (cur18.moveToNext());
		}
		
		if (cur19.moveToFirst()) {
			do 
			{
			int STONEFARMID = cur19.getColumnIndex(idColumn);
			String  stonefarmID = cur19.getString(STONEFARMID);
			ids.add(stonefarmID);
			} while (cur19.moveToNext());
		}
		
		if (cur20.moveToFirst()) {
			do 
			{
			int FARMPONDID = cur20.getColumnIndex(idColumn);
			String  pondfarmID = cur20.getString(FARMPONDID);
			ids.add(pondfarmID);
			} while (cur20.moveToNext());
		}
		// The cursors are closed only after every loop has read from them; the database is closed
		// after the try, so it is released on the failure path as well.
		cur.close(); cur1.close(); cur2.close(); cur3.close(); cur4.close(); cur5.close(); cur6.close();
		cur7.close(); cur8.close(); cur9.close(); cur10.close(); cur11.close(); cur12.close(); cur13.close();
		cur14.close(); cur15.close(); cur16.close(); cur17.close(); cur18.close(); cur19.close(); cur20.close();
		
		} catch (Exception  e) {
			e.printStackTrace();
		}
		myDataBase.close();
		
      }
	   
	
	/**
	 * getActiveNetworkInfo returns null when no network is active, and the null check turns that
	 * into false.
	 */
	public final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Runs only when a connection is available. Builds the target path from the public Downloads
	 * directory, a slash and apkFileName, queues downloadUrl to that path, and registers a
	 * completion receiver that passes the finished file to the installer.
	 */
	public void downloadUpdate()
	{
		if (isNetworkAvailable()) {
	      String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
	      destination += apkFileName;
	      final String filePath = destination;
	      final Uri uri = Uri.parse("file://" + destination);
	
	      File file = new File(destination);
	      // Any earlier copy at the same path is deleted first, so the file the receiver opens is
	      // the new download.
	      if (file.exists()) {
	        file.delete();
	      }

	      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
	      request.setDescription(updateDescription);
	      request.setTitle(updateTitle);
	      request.setDestinationUri(uri);

	      final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	      manager.enqueue(request);

	      // The receiver reacts to the system's download-complete broadcast; after starting the
	      // installer it unregisters itself and finishes the activity, so later broadcasts no
	      // longer reach it.
	      BroadcastReceiver onComplete = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context ctxt, Intent intent) {
	          File file = new File(filePath);

	          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            Uri contentUri = FileProvider.getUriForFile(MapSettings.this, "fes.org.in.agri_mis.provider", file);
	            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
	            install.setData(contentUri);
	            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            startActivity(install);
	            unregisterReceiver(this);
	            finish();
	          } else {
	            // Before N, a plain file URI with the APK MIME type is opened through ACTION_VIEW,
	            // and the intent is started as a new task.
	            Uri apkUri = Uri.fromFile(file);
	            Intent intent1 = new Intent(Intent.ACTION_VIEW);
	            intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
	            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent1);
	            unregisterReceiver(this);
	            finish();
	          }
	        }
	      };

	      // Registered right after enqueue; the receiver stays registered until a completion
	      // broadcast reaches it.
	      registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	    } else {
	      Log.d("DEBUG: ", "Network is unavailable. Not checking for updates.");
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates map_preferences; the findPreference call below depends on this step having
		// added the pref_app_version entry.
		addPreferencesFromResource(R.xml.map_preferences);
		
		setTitle(getString(R.string.app_name) + " > " + getString(R.string.map_preferences));

		// Collect the ids of all saved records
		loadIds();

		Preference myPref = findPreference("pref_app_version");
		// The version label is a fixed string, not a value read from the installed package.
		myPref.setTitle("Current App Version : 1.0.0");

		// Opens the Listview_count preference file; the count read on the next line is not stored
		// anywhere.
		prefs = getSharedPreferences("Listview_count", Context.MODE_PRIVATE);
		prefs.getInt("count", 0);
	}

	@Override
	public boolean onPreferenceChange(android.preference.Preference preference,
			Object newValue) {
		// Shows the new value as the summary, and the cast requires newValue to be a CharSequence.
		// Returning false tells the framework not to save the value, so only the displayed summary
		// changes.
		preference.setSummary((CharSequence) newValue);
		return false;
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 23 is tied to the update download. downloadUpdate runs only when the first
        // requested permission is granted. A denial, or an empty result array as when the request
        // is cancelled, does nothing.
        switch (requestCode) {
            case 23:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                          downloadUpdate(); 
                }
                break;
        }
	}
}
