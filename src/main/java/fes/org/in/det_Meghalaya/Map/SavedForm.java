/*
 * Lists the records saved in the MIS_dataT11 table, each labelled with its user id and saved time,
 * and uploads the ones the user checks. When send is pressed, each checked row is read into the
 * activity's fields and its screenshot file is re-encoded as a base64 JPEG. uploadForm then posts
 * all the fields to the configured server and sets uploaded from the JSON status it gets back.
 * When uploaded is true, the row is deleted from the table and removed from the list. ids and
 * displayItems stay index-aligned with the list positions, which the send loop relies on.
 */
package fes.org.in.det_Meghalaya.Map;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fes.org.in.agri_mis.R;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SavedForm extends AppCompatActivity {

	/**
	 * ids holds each saved row's id as a string, and displayItems holds that row's label at the
	 * same index, which is also its position in the list.
	 */
	public ArrayList ids = new ArrayList(), displayItems = new ArrayList();
	public String idColumn = "id";
	public InputStream is = null;
	public String result = null, line = null;
	public static JSONObject jObj;
	/**
	 * uploadForm compares the status string in the server's reply with sts to decide whether the
	 * upload succeeded.
	 */
	public String status, sts = "true";
	public ListView listView;
	public ArrayAdapter adapter;
	public SQLiteDatabase myDataBase;
public String date,personName,phone,state,district,block,panchayat,village,structure,recommendation;
public String condition,use,comments,screenshotPath,myDate,deviceId,longitude,latitude;
public boolean uploaded;
public String formId,userId;
	public byte[] imageBytes;
	public String screenshotBase64;
	public Cursor cur;
	public Button bsend;

	/** Loads the saved form ids and their list labels. */
	public void loadSavedForms() {
		myDataBase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
		try {
			cur = myDataBase.rawQuery("SELECT * FROM MIS_dataT11", null);
			ids.clear();
			displayItems.clear();
			if (cur.moveToFirst()) {
				do {
					int columnIndex = cur.getColumnIndex(idColumn);
					String thisId = cur.getString(columnIndex);
					ids.add(thisId);

					// Column 1 holds the user id and column 18 the saved time; the send handler
					// reads these same columns as userId and myDate.
					String savedUserId = cur.getString(1);
					String savedAt = cur.getString(18);

					String display = "User Id : " + savedUserId + "\nSaved at : "
							+ savedAt;
					displayItems.add(display);

				} while (cur.moveToNext());
			}

		} catch (Exception e) {

		}
	}
	
	/**
	 * Posts the form fields, including the base64 screenshot and a fixed v of 1, as a URL-encoded
	 * body, then reads the reply and parses it as JSON. uploaded ends true only when the reply's
	 * status equals sts; any failure along the way leaves it false.
	 */
	public void uploadForm() {

		// Clear the previous upload's state so a failed request is not taken for success
		is = null;
		result = null;
		uploaded = false;

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("id",formId));
		nameValuePairs.add(new BasicNameValuePair("uid",userId));
		nameValuePairs.add(new BasicNameValuePair("date",date));
		nameValuePairs.add(new BasicNameValuePair("name",personName));
		nameValuePairs.add(new BasicNameValuePair("phone",phone));
		nameValuePairs.add(new BasicNameValuePair("state",state));
		nameValuePairs.add(new BasicNameValuePair("district",district));
		nameValuePairs.add(new BasicNameValuePair("block",block));
		nameValuePairs.add(new BasicNameValuePair("panchayat",panchayat));
		nameValuePairs.add(new BasicNameValuePair("village",village));
		nameValuePairs.add(new BasicNameValuePair("structure",structure));
		nameValuePairs.add(new BasicNameValuePair("recommendation",recommendation));
		nameValuePairs.add(new BasicNameValuePair("condition",condition));
		nameValuePairs.add(new BasicNameValuePair("use",use));
		nameValuePairs.add(new BasicNameValuePair("comments",comments));
		nameValuePairs.add(new BasicNameValuePair("screenshot",screenshotBase64));
		nameValuePairs.add(new BasicNameValuePair("mydate",myDate));
		nameValuePairs.add(new BasicNameValuePair("device_id",deviceId));
		nameValuePairs.add(new BasicNameValuePair("v","1"));
		nameValuePairs.add(new BasicNameValuePair("latitude",latitude));
		nameValuePairs.add(new BasicNameValuePair("longitude",longitude));

		// http post, to the server set on the settings screen
		try {
			// The server base comes from the pref_saved_forms_server setting, falling back to the
			// string resource, and /api/save-form is appended to it.
			String server = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_saved_forms_server",
					getString(R.string.pref_saved_forms_server_default));
			HttpClient httpclient = new DefaultHttpClient();
			org.apache.http.client.methods.HttpEntityEnclosingRequestBase httppost = new org.apache.http.client.methods.HttpPost(
					server + "/api/save-form");
			httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs));
			is = httpclient.execute(httppost).getEntity().getContent();
			Log.e("pass 1", "connection success ");
		} catch (Exception e) {
			Log.e("Fail 1", e.toString());
			Toast.makeText(getApplicationContext(), "Invalid IP Address",
					Toast.LENGTH_LONG).show();
		}
		// If the post failed, is is still null, so this block throws, logs Fail 2, and leaves
		// result null.
		try {
			// The body is decoded as ISO-8859-1 and rebuilt line by line, with a newline after
			// each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			System.out.println("RESULT" + result);
			Log.e("pass 2", "connection success ");
		} catch (Exception e) {

			Log.e("Fail 2", e.toString());
		}

		try {

			// A null or non-JSON result, or a reply with no status field, throws here and lands in
			// the Fail 3 branch with uploaded still false.
			jObj =  new JSONObject(result);
			status = jObj.getString("status");

			if (status.equals(sts)) {
				Toast.makeText(getBaseContext(), "Data Uploaded Successfully",
						Toast.LENGTH_SHORT).show();
				uploaded = true;

			} else {
				Toast.makeText(getBaseContext(), "Sorry, Try Again",
						Toast.LENGTH_LONG).show();
				uploaded = false;
			}

		} catch (Exception e) {
			Log.e("Fail 3", e.toString());
		}

	}

	/**
	 * Treats a network that is still connecting as available.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo()
						.isConnectedOrConnecting();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainMapActivity is started and this activity is
		// finished.
		startActivity(new Intent(SavedForm.this, MainMapActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedform);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setTitle("Saved Form");
		listView = findViewById(R.id.listview);
		bsend = findViewById(R.id.btn_send);

		// Refresh view
		loadSavedForms();

		// The adapter is built over displayItems after that list has been filled. ArrayAdapter
		// keeps a reference to the list, so adapter.remove later removes entries from displayItems
		// itself.
		adapter = new ArrayAdapter<String>(this,
				R.layout.custom_checklist, displayItems);

		listView.setAdapter(adapter);
		View emptyView = findViewById(R.id.txt);
		// The txt view is shown whenever the list has no items.
		listView.setEmptyView(emptyView);

		// Sending specific data
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Permitting all operations on the main thread lets uploadForm's blocking HTTP call run
		// directly from the click handler.
		StrictMode.setThreadPolicy(policy);

		bsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkConnected()) {

					SparseBooleanArray pos = listView.getCheckedItemPositions();
					// Walks positions from last to first, so removing an uploaded item does not
					// shift positions still to be visited. With positions 1 and 3 checked among
					// five rows, 3 is removed first, leaving 0 to 2 unchanged, and then 1 is
					// removed.
					for (int i = (listView.getCount() - 1); i >= 0; i--) {
						if (pos.get(i)) {
							
							
							// The stored id string must parse as an int; the parsed value is
							// inlined into both statements below.
							int idVal = Integer.parseInt((String) ids.get(i));
							
							// SQLite matches column names without regard to case, so ID here and
							// id in the delete name the same column.
							String sql = "SELECT * FROM MIS_dataT11 WHERE ID="
									+ idVal + ";";						
							String sqlDelete = "DELETE FROM MIS_dataT11 WHERE id="
									+ idVal + ";";

							// Selecting specific data

							myDataBase = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null);
							cur = myDataBase.rawQuery(sql, null);
							if (cur.moveToFirst())
							do {
								// Column positions follow the table layout; columns 10 and 12 are
								// not read.
								formId = cur.getString(0);
								userId = cur.getString(1);
								date = cur.getString(2);
								personName=cur.getString(3);
								phone= cur.getString(4);
								state= cur.getString(5);
								district= cur.getString(6);
								block =cur.getString(7);
								panchayat= cur.getString(8);
				                village= cur.getString(9);
				                structure=cur.getString(11);
				                recommendation = cur.getString(13);
                                condition=cur.getString(14);
                                use=cur.getString(15);
				                comments=cur.getString(16);
				                screenshotPath = cur.getString(17);
				                myDate= cur.getString(18);
				                deviceId = cur.getString(19);
				                latitude =  cur.getString(20);
				                longitude = cur.getString(21);
				
				                Log.i("id :",formId);
				                Log.i("uid :",userId);
				                Log.i("date :",date);
				                Log.i("name :",personName);
				                Log.i("phone :",phone);
				                Log.i("state :",state);
				                Log.i("district :",district);
				                Log.i("block :",block);
				                Log.i("panchayat :",panchayat);
				                Log.i("village :",village);
				                Log.i("structure :",structure);
				                Log.i("recomm :",recommendation);
				                Log.i("condition :",condition);
				                Log.i("use :",use);
				                Log.i("comments :",comments);
				                Log.i("screenshot :",screenshotPath);
				                Log.i("date :",myDate);
				                Log.i("deviceid :",deviceId);
				                Log.i("lat :",latitude);
				                Log.i("lng :",longitude);
				                
				                // The screenshot is decoded from its file path and recompressed as
				                // JPEG at quality 75. When the file cannot be decoded, nothing is
				                // written to the stream, and an image of zero bytes is encoded.
				                BitmapFactory.Options options = new BitmapFactory.Options();
			                    options.inPurgeable = true;
			                    Bitmap bitmap1 = BitmapFactory.decodeFile(screenshotPath, options);
			                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                    if (bitmap1 != null)
			                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			                    imageBytes = baos.toByteArray();
			                    screenshotBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				                
				                // uploadForm reads the fields set just above and writes uploaded;
				                // if the query matched several rows, the last call decides whether
				                // the delete below runs.
				                uploadForm();
								

							} while (cur.moveToNext());
							cur.close();

							// The row, its label and its id are removed only on success, which
							// keeps ids and displayItems aligned; a failed upload leaves all three
							// in place so the item can be sent again.
							if (uploaded) {
								myDataBase.execSQL(sqlDelete);
								adapter.remove(displayItems.get(i));
								ids.remove(i);
								Log.i("delete id", String.valueOf(idVal));
							}
							myDataBase.close();

						}

					}

					// Clears the checked positions so that none carry over to items whose
					// positions shifted after removals.
					pos.clear();
					adapter.notifyDataSetChanged();

				}

				else {

					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}

		});
	}
}
