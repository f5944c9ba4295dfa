/*
 * Static helpers that read and write the app's local data: SQLite tables in village_data.db under
 * the external files directory, the private databases S_T and Agri_MIS, the SharedPreferences
 * files sectiondb, Registration and SOR_TECH, and the forms.json asset. Each database method opens
 * its own handle, runs one parameterised query or insert, and closes the handle before returning,
 * so no connection is shared between calls. The lookup methods turn missing rows and most
 * exceptions into a fallback of "", null or false instead of throwing. The only shared mutable
 * state is latestVersion, which parseLatestVersion overwrites. logTelemetry uses
 * getRegistrationInt to stamp each row with the stored user id.
 */
package app.registration;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.util.DateHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FesDataHelper {

    public static String versionCheckUrl = "https://api.appserver.example/1.0/common/app-version/check.json";
    /**
     * Holds the last version string that parseLatestVersion found. It starts at "0.0.0" and is
     * returned unchanged when a page does not match.
     */
    public static String latestVersion = "0.0.0";

    public static String totalStatus = "total";
    public static String pendingStatus = "pending";
    public static String approvedStatus = "approved";

    /**
     * Returns field from the last sections row whose id and form_id match. If the query itself
     * throws, the result is null. If reading the column throws, the result is "". If no row
     * matches, the result is null; the value.equals check below then throws, and the catch hides
     * that.
     */
    public static String getSectionValue(Context context, String sectionId, String formId, String field ){
        String value = "";

        File sectionsDb = new File(  context.getExternalFilesDir( "" ) + "/FES/data/com.fes.data/village_data.db");
        String columnValue = null;
        // openOrCreateDatabase creates an empty file when none exists, so a missing file shows up
        // as a query failure, not as a failure to open.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase( sectionsDb, null );
        String query ="SELECT * FROM sections where id = '"+sectionId+"' AND form_id='"+ formId +"'";

        try{

            // The ids are passed as bind arguments, so quotes in them do not change the SQL. The
            // query string above is only used for logging.
            Cursor cursor = db.rawQuery("SELECT * FROM sections where id = ? AND form_id=?", new String[]{sectionId, formId});
            int count =  cursor.getCount();
            System.out.println("query" + query);
            try {
                if (count == 0) {
                } else {
                    cursor.moveToFirst();
                    do {

                        // Every row overwrites columnValue, so when several rows match, the last
                        // row wins.
                        columnValue = cursor.getString(cursor.getColumnIndex(field));
                        System.out.println(field + columnValue);
                    } while (cursor.moveToNext());
                }
                // No rows leaves the value null
                value = columnValue;
            }catch (Exception e){
                System.out.println("section "+sectionId+" repeat exception");
            }
            cursor.close();
        }catch (Exception e){
            db.close();
            return columnValue;
        }
        db.close();

        try {
            if (value.equals("1")) {
                System.out.println("section " + sectionId + " repeat 1");
            } else {
                System.out.println("section " + sectionId + " repeat 0");

            }
        }catch (Exception e){

        }

        return value;
    }
    /**
     * Removes every entry in the sectiondb preferences, whatever keyName is. apply() writes
     * asynchronously, so a getSectionPref call right after this sees the cleared state in memory
     * even before it reaches disk.
     */
    public static void clearSectionDb(Context context,String keyName){

        SharedPreferences settings = context.getSharedPreferences("sectiondb",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();

    }
    /**
     * Returns the whole forms.json asset decoded as UTF-8, or null when the asset cannot be opened
     * or read. The buffer is sized from available(), and a single read fills it.
     */
    public static String readFormsJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("forms.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }catch (IOException ex){
            ex.printStackTrace();

            return null;
        }

        // Log.e requires a non-null message; json is always set when this line is reached, because
        // the IOException path has already returned.
        Log.e("data",json);
        return json;

    }
    /**
     * Reads field from the farmers row with the given id in S_T. The value is normalised: for
     * sample_farmer, "0" becomes "no" and any other non-null text becomes "yes". For other fields,
     * "" and the literal text "null" both become "". A null column value makes equals throw, and
     * the catch turns it into "". No matching row, or any query error, also gives "".
     */
    public static String getFarmerField(Context context, String id , String field){
        SQLiteDatabase db = context.openOrCreateDatabase("S_T", android.content.Context.MODE_PRIVATE, null);

        String query ="SELECT * FROM farmers where id = '"+id+"'";
        try{
            System.out.println(query);
            Cursor cursor = db.rawQuery("SELECT * FROM farmers where id = ?", new String[]{id});
            String s = "";
            int count =  cursor.getCount();
            cursor.moveToFirst();
            if (count > 0) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            do {

                                s = cursor.getString(cursor.getColumnIndex(field));
                                // Example: sample_farmer stored as "1" returns "yes", stored as
                                // "0" returns "no".
                                if(field.equals("sample_farmer")){
                                    try {
                                        if (s.equals("0")) {
                                            s = "no";
                                        } else {
                                            s = "yes";
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        s = "";
                                    }
                                }else{
                                    try {
                                        if (s.equals("") || s.equals("null"))   {
                                            s = "";
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        s = "";
                                    }
                                }

                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                cursor.close();
                db.close();
                return "";
            }
            cursor.close();
            db.close();
            return s;
        }catch (Exception e){
            e.printStackTrace();
            db.close();
            return "";
        }
    }
    /**
     * Scans page text for "Current Version", then anything, then a three-part number followed by
     * </span>. The dot in the pattern does not cross line breaks, so the label and the number must
     * be on one line.
     */
    public static String parseLatestVersion(String html){

        // Because .* is greedy, group 0 runs from the label to the last matching version and
        // </span> on that line. The second pattern then takes the first x.y.z inside that span.
        Pattern pattern = Pattern.compile("Current Version.*([0-9]+\\.[0-9]+\\.[0-9]+)</span>");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()){
            Pattern pattern2 = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+");
            // Example: "Current Version</div><span>2.4.1</span>" gives group 0 equal to the whole
            // text, and pattern2 then extracts "2.4.1".
            Matcher matcher2 = pattern2.matcher(matcher.group(0));
            if(matcher2.find()){
                latestVersion = matcher2.group(0);
            }
        }

        return latestVersion;
    }
    /**
     * Returns section_id from the last dynamic_ui row whose id equals rowId. With no row,
     * getString throws and the result stays "".
     */
    public static String getDynamicSectionId(Context context, String rowId){

        String section_id = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            File dbFile = new File(  context.getExternalFilesDir( "" ) + "/FES/data/com.fes.data/village_data.db");
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            String query = "SELECT * FROM dynamic_ui where id=?";
            cursor = db.rawQuery(query, new String[]{rowId});
            cursor.moveToFirst();
            String lastValue;
            do {
                lastValue = cursor.getString(cursor.getColumnIndex("section_id"));
            } while (cursor.moveToNext());
            section_id = lastValue;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Closing runs after the catch, so the cursor and database are released both when a row
        // was read and when getString threw on an empty cursor.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        return section_id;
    }
    /**
     * Values in sectiondb are strings. A section with no stored entry reads as "0".
     */
    public static String getSectionPref(Context context, String sectionId){

        SharedPreferences settings = context.getSharedPreferences("sectiondb",Context.MODE_PRIVATE);

        return String.valueOf(settings.getString(sectionId,"0"));
    }
    /**
     * The Registration key is read as an int and returned as text, for example 42 becomes "42". An
     * absent key gives "0". SharedPreferences throws ClassCastException if the key holds a non-int
     * value.
     */
    public static String getRegistrationInt(Context context, String keyName){

        SharedPreferences settings = context.getSharedPreferences("Registration",Context.MODE_PRIVATE);
        int intValue = settings.getInt(keyName, 0);
        return String.valueOf(intValue);
    }
    /**
     * Returns null when the key is absent from SOR_TECH, so callers must check for null.
     */
    public static String getSorTechPref(Context context, String keyName){

        SharedPreferences settings =  context.getSharedPreferences("SOR_TECH",Context.MODE_PRIVATE);
        return settings.getString(keyName,null);
    }
    /**
     * Returns null when the key is absent. Unlike getRegistrationInt, the value must have been
     * stored as a string.
     */
    public static String getRegistrationString(Context context, String keyName){
        SharedPreferences settings = context.getSharedPreferences("Registration",Context.MODE_PRIVATE);

        return settings.getString(keyName,null);
    }
    /**
     * Flags are stored as strings. An absent key reads as "false", so callers compare the text
     * rather than parse a boolean.
     */
    public static String getRegistrationFlag(Context context, String keyName){
        SharedPreferences settings = context.getSharedPreferences("Registration",Context.MODE_PRIVATE);

        return String.valueOf(settings.getString(keyName,"false"));
    }
    /**
     * table names a table in the database dbname. It is joined into the SQL text because SQLite
     * cannot bind table names as parameters. Returns null when no row matches or the query fails,
     * otherwise field from the last matching row.
     */
    public static String getPanchayatValue(Context context, String panchayat, String field, String table ,String dbname){
        String query = "SELECT * FROM "+ table +" WHERE panchayat=?";
        String s = null;
        // dbname is opened as an app-private database through the Context, not from the
        // external-files path that getSectionValue uses.
        SQLiteDatabase village_db = context.openOrCreateDatabase(dbname, android.content.Context.MODE_PRIVATE, null);
        try{
            Cursor cursor = village_db.rawQuery(query, new String[]{panchayat});
            int count =  cursor.getCount();

            // Both handles are closed here because this branch returns early and skips the close
            // calls below.
            if (count == 0) {
                cursor.close();
                village_db.close();
                return null;
            } else {
                cursor.moveToFirst();
                do {
                    // When several rows share the panchayat, the value from the last row is
                    // returned.
                    s = cursor.getString(cursor.getColumnIndex(field));
                    System.out.println("s==="+s);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        village_db.close();
        return s;
    }
    /**
     * getColumnIndex can return -1 for an unknown column. Here getString then throws, the catch
     * leaves value as "", and "" is returned.
     */
    @SuppressLint("Range")
    public static String getCropValue(Context context, String farmerid, String cropid, String columnname ) {
        SQLiteDatabase db = context.openOrCreateDatabase("S_T", android.content.Context.MODE_PRIVATE, null);

        String value = "";

        String query ="SELECT * FROM crops_farmer where id = ? AND farmer_id=?";

        try{

            Cursor cursor = db.rawQuery(query, new String[]{cropid, farmerid});
            int count =  cursor.getCount();
            cursor.moveToFirst();
            if (count > 0) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first row is read
                        boolean flag = true;
                        try {
                            do {

                                // flag stays true only for the first pass, so later rows are
                                // iterated but not read.
                                if(flag){
                                    value = cursor.getString(cursor.getColumnIndex(columnname));
                                    flag = false;
                                }else{

                                }
                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }else{
                cursor.close();
                db.close();
                return "";
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
        return value;

    }
    /**
     * Returns true only when there is an active network and it reports connected. A network that
     * is still connecting counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    @SuppressLint("Range")
    public static boolean checkCropRule(Context context, String farmerid, String cropid, String seasonid,String season_column_value, String rule){


        boolean flag = false;
        String query;
        SQLiteDatabase db = context.openOrCreateDatabase("S_T", android.content.Context.MODE_PRIVATE, null);
        try {
            if (rule.equals("1")) {
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=? AND id=?";
                try{
                Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value, cropid});
                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    if(count > 0){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if (rule.equals("2")) {
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=?";
                try{
                    Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value});
                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    // count > 1 means a farmer with exactly one crop in the season fails rule 2.
                    // With two or more crops it passes.
                    if(count > 1){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    flag = false;
                    e.printStackTrace();
                }
            }
            else if (rule.equals("3")) {
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=? AND id=? AND primary_crop='1'";
                try{
                    Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value, cropid});
                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    if(count > 0){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
            }

            else if (rule.equals("4")) {
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=?  AND primary_crop='0'";
                try{
                    Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value});
                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    if(count > 0){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if (rule.equals("5")) {
                // LIKE '%1' matches any primary_crop text that ends in 1, for example "1" or "01",
                // unlike the exact '1' test used by rule 3.
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=? AND id=? AND primary_crop LIKE '%1'";

                try{
                    Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value, cropid});
                    System.out.println("SELECT * FROM crops_farmer where farmer_id='" + farmerid + "' AND season='" + season_column_value + "' AND id='" + cropid + "' AND primary_crop LIKE '%0%' OR LIKE '%1%'");

                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    if(count > 0){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
            else if (rule.equals("6")) {
                query = "SELECT * FROM crops_farmer where farmer_id=? AND season=?  AND primary_crop='1'";
                try{
                    Cursor cursor = db.rawQuery(query, new String[]{farmerid, season_column_value});
                    int count =  cursor.getCount();
                    cursor.moveToFirst();
                    cursor.close();
                    if(count > 0){
                        flag = true;
                    }else{
                        flag = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            db.close();
            return false;

        }

        db.close();
        return flag;
    }
    /**
     * Treats the stored string as an int and stores it plus one, for example "4" becomes "5", and
     * an absent key becomes "1". value is only logged. Stored text that is not numeric makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public static void incrementPref(Context context, String keyName, String value,String pref){
        SharedPreferences settings = context.getSharedPreferences(pref,Context.MODE_PRIVATE);

        int newVal = (Integer.parseInt(settings.getString(keyName,"0")) )+1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, String.valueOf(newVal));
        // apply() runs only on API level 9 (GINGERBREAD) and above. On lower levels the edit is
        // built but never saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        }
        Log.i("Shared preference", "SharedPreferences saved: " + keyName + " : " + value);
    }

    /**
     * Adds value to the stored count and saves the sum as text. For example, a stored "4" plus
     * value "3" saves "7", and an absent key plus "3" saves "3". Both strings must parse as ints.
     * A sum past Integer.MAX_VALUE wraps to a negative number.
     */
    public static void addToPref(Context context, String keyName, String value,String pref){
        SharedPreferences settings = context.getSharedPreferences(pref,Context.MODE_PRIVATE);

        int newVal = (Integer.parseInt(settings.getString(keyName,"0"))) + Integer.parseInt(value);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, String.valueOf(newVal));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        }
        Log.i("Shared preference", "SharedPreferences saved: " + keyName + " : " + value);
    }
    /**
     * Appends one telemetry row to Agri_MIS, creating the table first if needed. The row holds
     * type, des, the current date from DateHelper, and the Registration user_id as text ("0" when
     * unset). Errors from the create or the insert are only printed, so logging never fails the
     * caller.
     */
    public static void logTelemetry(Context context, String type, String des){
        SQLiteDatabase db = context.openOrCreateDatabase("Agri_MIS", android.content.Context.MODE_PRIVATE, null);
        String CREATE_V_TABLE = "CREATE TABLE IF NOT EXISTS telemetry(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type VARCHAR,des VARCHAR,date VARCHAR,user VARCHAR);";

        try {
            db.execSQL(CREATE_V_TABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            ContentValues values = new ContentValues();
            DateHelper date = new DateHelper();
            values.put("type",type);
            values.put("date",date.getCurrentDate());
            values.put("user",FesDataHelper.getRegistrationInt(context,"user_id"));
            values.put("des",des);
            // The insert runs on a second handle to the same database. That handle is closed here,
            // and the first handle is closed after the catch.
            SQLiteDatabase db1 = context.openOrCreateDatabase("Agri_MIS", android.content.Context.MODE_PRIVATE, null);
            db1.insert("telemetry",null,values);
            db1.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }
}
