/*
 * Builds upload JSON from the local SQLite database Agri_MIS and, for photos, from a separate
 * photo database. getFormAnswers turns matching form_ans12 rows into answer objects, adds one
 * object holding the Base64 photos from getImages, and ends with getMainSheet, which reads
 * MIS_dataT11 with an embedded photo, screenshot and telemetry. querySheets starts instead with
 * getMainSheetUpload, a photo-free main sheet with other key names, and may append the rows of a
 * caller's query. The public cursor field is reassigned by querySheets, getTelemetry,
 * getFormAnswers and getImages, while both main-sheet readers use a local cursor.
 */
package app.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDataReader {
    /**
     * Reassigned by each reader that uses it; getFormAnswers closes its own result before
     * getImages reuses this field, so their two results do not overlap.
     */
    public Cursor cursor;


    /**
     * Folds every MIS_dataT11 row whose formname equals the argument into one object: each row
     * writes the same keys, so with two rows the second row's values win, and with none the object
     * stays empty. The photo path comes from column 22 and is encoded at a quarter of each side,
     * the screenshot from column 17 at full size, both as JPEG at quality 75 in Base64.
     */
    public JSONObject getMainSheet(Context context, String formName) {
        String selectQuery = "SELECT * FROM MIS_dataT11 WHERE formname=?;";
        // Declared outside the loop, so a row whose screenshot fails keeps the previous row's
        // Base64, or null for the first row.
        String img_to_upload_1 = null;

        // openOrCreateDatabase creates an empty database when none exists; the query below then
        // needs the MIS_dataT11 table to be present.
        SQLiteDatabase db = context.openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);

        JSONObject mainSheetRow = new JSONObject();

        // A local cursor that hides the field, so getTelemetry, which reassigns the field once per
        // row, leaves this iteration intact.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(formName)});

        if (cursor != null && cursor.moveToFirst()) {
            String  image_data = null;
            do {
                String date = null;
                String longitude=null;
                String latitude=null;
                String month=null;
                String season = null;
                String device_id = null;
                String farmer_id = null;
                String crop_id = null;
                String structure = null;
                String sample_farmer = null;
                String form_id = null;
                String id=null;
                String  photo_name = null;
                String screenshot_uri = null;
                String state=null;
                String district=null;
                String blocks=null;
                String villages=null;
                String formnames=null;
                String uid= null;
                String data_collection_type="";
                String farmer_category="";
                String primary_crop="";
                String own_area="";
                String leased_area="";
                String own_area_pro="";
                String leased_area_pro="";


                // Positional reads depend on the table's column order; several of these values are
                // replaced below by reads by column name.
                id = cursor.getString(0);
                cursor.getString(1);
                data_collection_type = cursor.getString(2);
                photo_name = cursor.getString(3);
                date = cursor.getString(4);
                crop_id = cursor.getString(5);
                month = cursor.getString(6);
                season = cursor.getString(7);
                state=cursor.getString(8);
                district=cursor.getString(9);
                blocks=cursor.getString(10);
                structure = cursor.getString(11);
                form_id = cursor.getString(12);
                farmer_id = cursor.getString(13);
                device_id = cursor.getString(14);
                cursor.getString(15);
                sample_farmer = cursor.getString(16);
                screenshot_uri = cursor.getString(17);
                // Replaces the column 4 value, so the date comes from the mydate column wherever
                // it sits.
                date=cursor.getString(cursor.getColumnIndex("mydate"));
                latitude=cursor.getString(20);
                longitude=cursor.getString(21);
                // Overwrites the column 3 value, so the photo file path is taken from column 22.
                photo_name=cursor.getString(22);
                state=cursor.getString(cursor.getColumnIndex("state_id"));
                district=cursor.getString(cursor.getColumnIndex("district_id"));
                blocks=cursor.getString(cursor.getColumnIndex("block_id"));
                villages=cursor.getString(cursor.getColumnIndex("village_id"));
                // formnames is assigned three times; only the last read, from the formname column,
                // reaches the JSON.
                formnames=cursor.getString(cursor.getColumnIndex("sor"));
                formnames=cursor.getString(cursor.getColumnIndex("tech"));
                uid=cursor.getString(cursor.getColumnIndex("uid"));
                System.out.println("userid"+uid);
                // The prog_id and deviceid columns replace the positional reads from columns 13
                // and 14.
                farmer_id = cursor.getString(cursor.getColumnIndex("prog_id"));
                device_id = cursor.getString(cursor.getColumnIndex("deviceid"));
                formnames= cursor.getString(cursor.getColumnIndex("formname"));

                farmer_category=cursor.getString(cursor.getColumnIndex("farmer_category"));
                primary_crop=cursor.getString(cursor.getColumnIndex("primary_crop"));
                own_area=cursor.getString(cursor.getColumnIndex("own_area"));
                leased_area=cursor.getString(cursor.getColumnIndex("leased_area"));
                own_area_pro=cursor.getString(cursor.getColumnIndex("own_area_pro"));
                leased_area_pro=cursor.getString(cursor.getColumnIndex("leased_area_pro"));
                // A photo that cannot be read keeps the previous value
                try{
                    // A null path makes the File constructor throw NullPointerException, which the
                    // outer catch absorbs, so a row without a photo path keeps the earlier
                    // image_data.
                    File imgFile  = new File(photo_name);
                    if(imgFile.exists()){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at a quarter of each side, e.g. 4000x3000 pixels becomes
                        // 1000x750, which shrinks the Base64 text.
                        options.inSampleSize = 4;
                        options.inPurgeable = true;
                        // decodeFile returns null for a file it cannot decode; compress then
                        // throws and the inner catch leaves image_data unchanged.
                        Bitmap myBitmap = BitmapFactory.decodeFile(photo_name,options);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                            byte[] img_byte = baos.toByteArray();
                            image_data = Base64.encodeToString(img_byte, Base64.DEFAULT);
                        }catch (Exception e){

                        }
                    }
                }catch (Exception e){

                }
                try{
                    // No inSampleSize here, so the screenshot is encoded at full resolution; a
                    // null or undecodable path makes compress throw into the catch below, keeping
                    // the previous img_to_upload_1.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(screenshot_uri, options);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] img_byte = baos.toByteArray();
                    img_to_upload_1 = Base64.encodeToString(img_byte, Base64.DEFAULT);


                }catch (Exception e){

                }
                try {
                    // org.json's put with a null value removes the key, so a NULL column leaves
                    // its key absent, and with several rows it also erases the value an earlier
                    // row stored.
                    mainSheetRow.put("user_id", uid);
                    mainSheetRow.put("formname", formnames);
                    mainSheetRow.put("sheet_type", "main");
                    mainSheetRow.put("id", id);
                    mainSheetRow.put("crop", crop_id);
                    mainSheetRow.put("month", month);
                    mainSheetRow.put("season", season);
                    mainSheetRow.put("structure", structure);
                    mainSheetRow.put("form_id", form_id);
                    mainSheetRow.put("sample_farmer", sample_farmer);
                    mainSheetRow.put("mydate", date);
                    mainSheetRow.put("latitude", latitude);
                    mainSheetRow.put("longitude", longitude);
                    mainSheetRow.put("screenshot", img_to_upload_1);
                    mainSheetRow.put("photo", image_data);



                    mainSheetRow.put("farmer_id", farmer_id);
                    // The deviceid column is sent under the key version.
                    mainSheetRow.put("version", device_id);
                    mainSheetRow.put("data_collection_type", data_collection_type);

                    mainSheetRow.put("farmer_category", farmer_category);
                    mainSheetRow.put("primary_crop", primary_crop);
                    mainSheetRow.put("own_area", own_area);
                    mainSheetRow.put("leased_area", leased_area);
                    mainSheetRow.put("own_area_pro", own_area_pro);
                    mainSheetRow.put("leased_area_pro", leased_area_pro);
                    // Telemetry is embedded as a JSON string, not a nested object, and is read
                    // again for every matching row.
                    mainSheetRow.put("telemetry", getTelemetry(context)
                            .toString());
                } catch (Exception e) {
                    // A failed put skips the remaining keys of this row only; the loop goes on to
                    // the next row.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mainSheetRow;
    }
    /**
     * Reads the same MIS_dataT11 rows as getMainSheet but without photo, screenshot or telemetry,
     * under the key names crop_id, month_id and form_type; it adds the state, district, block and
     * village ids and sets environment to Live. All rows share one object, so the last row's
     * values win.
     */
    public JSONObject getMainSheetUpload(Context context, String formName) {
        String selectQuery = "SELECT * FROM MIS_dataT11 WHERE formname=?;";

        SQLiteDatabase db = context.openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);

        JSONObject mainSheetRow = new JSONObject();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(formName)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String date = null;
                String longitude=null;
                String latitude=null;
                String month=null;
                String season = null;
                String device_id = null;
                String farmer_id = null;
                String crop_id = null;
                String structure = null;
                String sample_farmer = null;
                String form_id = null;
                String id=null;
                String  photo_name = null;
                String state=null;
                String district=null;
                String blocks=null;
                String villages=null;
                String formnames=null;
                String uid= null;
                String data_collection_type="";
                String farmer_category="";
                String primary_crop="";
                String own_area="";
                String leased_area="";
                String own_area_pro="";
                String leased_area_pro="";


                id = cursor.getString(0);
                cursor.getString(1);
                data_collection_type = cursor.getString(2);
                photo_name = cursor.getString(3);
                date = cursor.getString(4);
                crop_id = cursor.getString(5);
                month = cursor.getString(6);
                season = cursor.getString(7);
                state=cursor.getString(8);
                district=cursor.getString(9);
                blocks=cursor.getString(10);
                structure = cursor.getString(11);
                form_id = cursor.getString(12);
                farmer_id = cursor.getString(13);
                device_id = cursor.getString(14);
                cursor.getString(15);
                sample_farmer = cursor.getString(16);
                // Columns 17 and 22, which getMainSheet decodes as images, are read here but not
                // sent.
                cursor.getString(17);
                date=cursor.getString(cursor.getColumnIndex("mydate"));
                System.out.println("clart date"+date);
                latitude=cursor.getString(20);
                longitude=cursor.getString(21);
                cursor.getString(22);
                state=cursor.getString(cursor.getColumnIndex("state_id"));
                district=cursor.getString(cursor.getColumnIndex("district_id"));
                blocks=cursor.getString(cursor.getColumnIndex("block_id"));
                villages=cursor.getString(cursor.getColumnIndex("village_id"));
                formnames=cursor.getString(cursor.getColumnIndex("sor"));
                formnames=cursor.getString(cursor.getColumnIndex("tech"));
                uid=cursor.getString(cursor.getColumnIndex("uid"));
                farmer_id = cursor.getString(cursor.getColumnIndex("prog_id"));

                farmer_category=cursor.getString(cursor.getColumnIndex("farmer_category"));
                primary_crop=cursor.getString(cursor.getColumnIndex("primary_crop"));
                own_area=cursor.getString(cursor.getColumnIndex("own_area"));
                leased_area=cursor.getString(cursor.getColumnIndex("leased_area"));
                own_area_pro=cursor.getString(cursor.getColumnIndex("own_area_pro"));
                leased_area_pro=cursor.getString(cursor.getColumnIndex("leased_area_pro"));

                System.out.println("userid"+uid);


                try {
                    mainSheetRow.put("sheet_type", "main");
                    mainSheetRow.put("id", id);
                    System.out.println("insert"+data_collection_type);
                    mainSheetRow.put("crop_id", crop_id);
                    mainSheetRow.put("month_id", month);
                    mainSheetRow.put("season", season);
                    mainSheetRow.put("form_type", structure);
                    mainSheetRow.put("form_id", form_id);
                    mainSheetRow.put("sample_farmer", sample_farmer);
                    mainSheetRow.put("mydate", date);
                    mainSheetRow.put("latitude", latitude);
                    mainSheetRow.put("longitude", longitude);
                    // Putting null removes the key, so the result never contains device_id.
                    mainSheetRow.put("device_id", null);
                    mainSheetRow.put("environment", "Live");
                    mainSheetRow.put("user_id", uid);
                    mainSheetRow.put("state_id", state);
                    mainSheetRow.put("district_id", district);
                    mainSheetRow.put("block_id", blocks);
                    mainSheetRow.put("village_id", villages);
                    mainSheetRow.put("user_id", uid);
                    mainSheetRow.put("farmer_id", farmer_id);
                    mainSheetRow.put("data_collection_type", data_collection_type);
                    mainSheetRow.put("farmer_category", farmer_category);
                    mainSheetRow.put("primary_crop", primary_crop);
                    mainSheetRow.put("own_area", own_area);
                    mainSheetRow.put("leased_area", leased_area);
                    mainSheetRow.put("own_area_pro", own_area_pro);
                    mainSheetRow.put("leased_area_pro", leased_area_pro);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mainSheetRow;
    }


    /**
     * Returns a JSON array whose first element is getMainSheetUpload's object. For any sheettype
     * other than CLART the rows of selectQuery follow, one object per row; for CLART the array
     * holds the main sheet alone. selectQuery runs without arguments, so it must carry its own
     * values.
     */
    public JSONArray querySheets(Context context, String selectQuery,
                                 String formName, String sheettype) {
        JSONArray sheetRows = new JSONArray();

        // sheettype must not be null, and the comparison is case sensitive, so "clart" takes this
        // branch.
        if(!sheettype.equals("CLART")){
            JSONObject mainSheetRow = getMainSheetUpload(context, formName);
            sheetRows.put(mainSheetRow);

            SQLiteDatabase db = context.openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);

            try {
                cursor = db.rawQuery(selectQuery, null);

                // An empty result leaves only the main sheet in the array.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    System.out.println("cursor size"+cursor.getCount());


                    do {
                        JSONObject jsonObject = new JSONObject();

                        // Each column is copied as a string keyed by its name; a NULL value
                        // removes the key, and a later column with the same name replaces an
                        // earlier one.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            try {
                                jsonObject.put(
                                        cursor.getColumnName(i),
                                        cursor.getString(i));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        System.out.println("jsonobject"+jsonObject.toString());

                        sheetRows.put(jsonObject);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("json response"+sheetRows.toString());

            return sheetRows;
        }else{
            JSONObject mainSheetRow = getMainSheetUpload(context, formName);

            sheetRows.put(mainSheetRow);




            return sheetRows;

        }

    }
    /**
     * Flattens every row of the telemetry table into one object keyed by column name, so with
     * several rows the last row's values win. A missing table or any other failure is logged and
     * the object built so far is returned, empty if nothing was read.
     */
    public JSONObject getTelemetry(Context ctx) {
        JSONObject mainSheetRow=new JSONObject();
        SQLiteDatabase db=ctx.openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);
        String qry="SELECT * FROM telemetry";
        try {
            cursor = db.rawQuery(qry, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            mainSheetRow.put(cursor.getColumnName(i),cursor.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("telemetry json:"+mainSheetRow.toString());
        return mainSheetRow;

    }

    // Collects the answers, the photos and the main sheet of a form
    public JSONArray getFormAnswers(Context context, String formname) {

        // LIKE treats % and _ in formname as wildcards and, in SQLite, ignores ASCII case, so
        // "Form_1" also matches "form11".
        String selectQuery = "SELECT * FROM form_ans12 WHERE formname LIKE ?";


        SQLiteDatabase db = context.openOrCreateDatabase("Agri_MIS", Context.MODE_PRIVATE, null);


        String form_name;
        String row_id;
        String values_form;
        String dateanswer;
        String photo_uri;
        String sheet_type;
        String area;
        String district;
        String category;
        String block;
        String vill_name;
        String state;
        String state_id;
        String district_id;
        String block_id;
        String village_id;

        JSONArray row_array = new JSONArray();
        try {

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(formname)});
            // With no answer rows the array still receives the images object and the main sheet.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    JSONObject answer_json = new JSONObject();

                    // Every column named below must exist, since getColumnIndex returns -1 for a
                    // missing one and getString(-1) throws into the outer catch, which then skips
                    // the images object.
                    row_id = cursor.getString(cursor.getColumnIndex("id"));
                    form_name=cursor.getString(cursor.getColumnIndex("form_type"));
                    form_name=cursor.getString(cursor.getColumnIndex("formname"));
                    values_form=cursor.getString(cursor.getColumnIndex("values_form"));
                    dateanswer = cursor.getString(cursor.getColumnIndex("date"));
                    photo_uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    sheet_type = cursor.getString(cursor.getColumnIndex("sheet_type"));
                    area=cursor.getString(cursor.getColumnIndex("area"));
                    category=cursor.getString(cursor.getColumnIndex("category"));
                    state=cursor.getString(cursor.getColumnIndex("state"));
                    state_id=cursor.getString(cursor.getColumnIndex("state_id"));
                    district=cursor.getString(cursor.getColumnIndex("district"));
                    district_id=cursor.getString(cursor.getColumnIndex("district_id"));
                    block=cursor.getString(cursor.getColumnIndex("block"));
                    block_id=cursor.getString(cursor.getColumnIndex("block_id"));
                    vill_name=cursor.getString(cursor.getColumnIndex("village"));
                    village_id=cursor.getString(cursor.getColumnIndex("village_id"));

                    try{
                        answer_json.put("row_id", row_id);
                        answer_json.put("values_form", values_form);
                        answer_json.put("date", dateanswer);
                        answer_json.put("photo_uri", photo_uri);
                        answer_json.put("sheet_type", sheet_type);
                        answer_json.put("area", area);
                        answer_json.put("category",category);
                        answer_json.put("state",state);
                        answer_json.put("state_id",state_id);
                        answer_json.put("district",district);
                        answer_json.put("district_id",district_id);
                        answer_json.put("block",block);
                        answer_json.put("block_id",block_id);
                        answer_json.put("village", vill_name);
                        answer_json.put("village_id", village_id);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Answers come first; e.g. two matching rows give [answer1, answer2, {images},
                    // mainSheet].
                    row_array.put(answer_json);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Photos are matched on formid by exact equality with the form name, without
            // wildcards.
            String dynamicPhotoQuery="SELECT * FROM photo_description WHERE formid=?";
            String[] photoArgs = new String[]{String.valueOf(formname)};
            System.out.println("photo query"+dynamicPhotoQuery);


            JSONObject imagesRow = new JSONObject();
            imagesRow.put("images",
                    getImages(context, dynamicPhotoQuery, photoArgs));
            // This print calls getImages a second time, so the query, decoding and encoding all
            // run twice.
            System.out.println("images=" + getImages(context,dynamicPhotoQuery, photoArgs));
            row_array.put(imagesRow);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Outside the try, so the main sheet is appended even when reading answers or photos
        // failed.
        row_array.put(getMainSheet(context, formname));
        return row_array;
    }

    // Reads the photos of a form and encodes them in Base64
    public JSONArray getImages(Context context, String selectQuery) {
        // Passes no selection arguments, so selectQuery must be complete on its own.
        return getImages(context, selectQuery, null);
    }

    /**
     * Each photo_description row gives question_id, row_ref from description, and content as a
     * Base64 JPEG at quality 100. A row whose file does not decode is skipped; any other failure
     * ends the loop and returns the images collected so far.
     */
    private JSONArray getImages(Context context, String selectQuery, String[] selectionArgs) {
        // Photos are read from their own database, not from Agri_MIS.
        SQLiteDatabase db = context.openOrCreateDatabase("dynamic_question_DET_MEGHALAYA", Context.MODE_PRIVATE, null);
        JSONArray images_array = new JSONArray();

        try {

            cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    JSONObject image_json = new JSONObject();
                    String photo_uri = cursor.getString(cursor
                            .getColumnIndex("uri"));
                    String description = cursor.getString(cursor
                            .getColumnIndex("description"));
                    System.out.println("photo uri"+photo_uri);
                    // The question id is the second part of the "time" column
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    ArrayList<String> timeParts = new ArrayList<String>();

                    // E.g. a time of "a%%b%%c" gives the id "b"; a value without %% yields one
                    // part, and get(1) then throws, ending the loop through the outer catch.
                    timeParts.addAll(Arrays.asList(time.split("%%")));
                    String que_id = timeParts.get(1);

                    String file = new File(Uri.parse(photo_uri).getPath())
                            .getAbsolutePath();
                    System.out.println(file);

                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Halves each side, e.g. 4000x3000 becomes 2000x1500, before encoding at
                    // quality 100.
                    options.inSampleSize = 2;

                    try {
                        bitmap = BitmapFactory.decodeFile(file, options);
                    } catch (Exception e) {

                    }

                    // A file that does not decode (a picked document) is skipped.
                    if (bitmap == null) continue;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] img_byte = baos.toByteArray();
                    String img_encode = Base64.encodeToString(img_byte,
                            Base64.DEFAULT);

                    image_json.put("question_id", que_id);
                    image_json.put("row_ref", description);
                    image_json.put("content", img_encode);
                    images_array.put(image_json);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println("getimages");
            e.printStackTrace();
        }


        return images_array;
    }
}
