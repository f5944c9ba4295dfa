/*
 * Lets the user pick a state, district and block from cascading spinners filled by web lookups,
 * then fetches a download link for that block's map tile file or one of two PDF kinds and hands it
 * to DownloadService while showing its progress. onCreate reads the requested type from the
 * launching intent, shows the matching buttons and, when online, requests the state list. Each
 * spinner selection clears the levels below it, records its code and name, and for state and
 * district requests the next list through loadRegionList, which fills parallel code and name
 * lists. The chosen codes and names live in instance fields reached through static accessors, and
 * startDownload needs the state, district and block names set before it calls requestDownloadLink.
 * Progress comes back through ProgressReceiver, which ends in a success or error dialog; the
 * success dialog schedules the map screen and ends the process.
 */
package fes.org.in.det_Meghalaya.Map;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.registration.FesDataHelper;
import app.registration.HintSpinnerAdapter;
import app.registration.RequestManager;

import fes.org.in.agri_mis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity holds all selection state: the spinners, the parallel lists and the selected code
 * and name fields are shared by the spinner listeners, the Volley callbacks and ProgressReceiver.
 */
public class Mbtile_Download extends AppCompatActivity
{
    /**
     * Five cascading spinners. Choosing a state empties the district, block, panchayat and village
     * spinners; choosing a district empties block, panchayat and village; choosing a block empties
     * panchayat and village.
     */
    public Spinner stateSpinner,districtSpinner,blockSpinner,panchayatSpinner,villageSpinner;
    /**
     * A null name means no usable selection, and startDownload checks the state, district and
     * block names. State and district names have spaces replaced by %20 once chosen, while block
     * names are kept as shown. downloadType comes from the intent and is overwritten by the PDF
     * buttons.
     */
    public String stateName,districtName,blockName,panchayatName,villageName,stateCode,districtCode,blockCode,panchayatCode,villageCode,downloadType;
    /**
     * Holds the raw body of the latest response, or "" after a network error; loadRegionList
     * parses this field again inside its switch.
     */
    public String lastResponse=null;
    public FrameLayout panelDownload,panelDownloadPdf,panelPdfIndividual;
    public Button downloadButton,publicPdfButton,individualPdfButton;
    /**
     * Each codes list is index-aligned with the names list below it: entry k of both comes from
     * position k of the server's two arrays, and the listeners read entry i-1 for spinner position
     * i.
     */
    public ArrayList<String> stateCodes = new ArrayList<String>();
    public ArrayList<String> stateNames = new ArrayList<String>();
    public ArrayList<String> districtCodes = new ArrayList<String>();
    public ArrayList<String> districtNames = new ArrayList<String>();
    public ArrayList<String> blockCodes = new ArrayList<String>();
    public ArrayList<String> blockNames = new ArrayList<String>();
    public ArrayList<String> panchayatCodes = new ArrayList<String>();
    public ArrayList<String> panchayatNames = new ArrayList<String>();
    public ArrayList<String> villageCodes = new ArrayList<String>();
    public ArrayList<String> villageNames = new ArrayList<String>();

    /**
     * Created for each successful link lookup in requestDownloadLink and then updated by
     * ProgressReceiver, so it must exist before DownloadService reports any progress.
     */
    public ProgressDialog progressDialog;

    /**
     * The static accessors take the activity explicitly. Each setter stores the value and returns
     * it unchanged, for example setStateCode(a, "12") returns "12".
     */
    public static String getDownloadType(Mbtile_Download mbtile_download)
    {
        return mbtile_download.downloadType;
    }

    public static String setDownloadType(Mbtile_Download mbtile_download,String type)
    {
        mbtile_download.downloadType=type;
        return type;
    }

    public static String getStateCode(Mbtile_Download mbtile_download)
    {
        return mbtile_download.stateCode;
    }

    public static String getVillageName(Mbtile_Download mbtile_download) {
        return mbtile_download.villageName;
    }

    public static String setVillageName(Mbtile_Download mbtile_download,String n) {
        mbtile_download.villageName=n;
        return n;
    }

    public static String setStateCode(Mbtile_Download mbtile_download,String n) {
        mbtile_download.stateCode=n;
        return n;
    }

    public static String getStateName(Mbtile_Download mbtile_download) {
        return mbtile_download.stateName;
    }

    public static String setStateName(Mbtile_Download mbtile_download,String n) {
        mbtile_download.stateName=n;
        return n;
    }

    public static String getDistrictCode(Mbtile_Download mbtile_download) {
        return mbtile_download.districtCode;
    }

    public static String setDistrictCode(Mbtile_Download mbtile_download,String n) {
        mbtile_download.districtCode=n;
        return n;
    }

    public static String getDistrictName(Mbtile_Download mbtile_download) {
        return mbtile_download.districtName;
    }

    public static String setDistrictName(Mbtile_Download mbtile_download,String n) {
        mbtile_download.districtName=n;
        return n;
    }

    public static String getBlockCode(Mbtile_Download mbtile_download) {
        return mbtile_download.blockCode;
    }

    public static String setBlockCode(Mbtile_Download mbtile_download,String n) {
        mbtile_download.blockCode=n;
        return n;
    }

    public static String getBlockName(Mbtile_Download mbtile_download) {
        return mbtile_download.blockName;
    }

    public static String setBlockName(Mbtile_Download mbtile_download,String n) {
        mbtile_download.blockName=n;
        return n;
    }

    public static String getPanchayatCode(Mbtile_Download mbtile_download) {
        return mbtile_download.panchayatCode;
    }

    public static String setPanchayatCode(Mbtile_Download mbtile_download,String n) {
        mbtile_download.panchayatCode=n;
        return n;
    }

    public static String getPanchayatName(Mbtile_Download mbtile_download) {
        return mbtile_download.panchayatName;
    }

    public static String setPanchayatName(Mbtile_Download mbtile_download, String n) {
        mbtile_download.panchayatName=n;
        return n;
    }

    public static String getVillageCode(Mbtile_Download mbtile_download) {
        return mbtile_download.villageCode;
    }

    public static String setVillageCode(Mbtile_Download mbtile_download,String n) {
        mbtile_download.villageCode=n;
        return n;
    }

    /**
     * Drops and recreates the five region tables in the private "villageProfile" database before
     * the state list is loaded.
     */
    public void createTables(){
        SQLiteDatabase db = openOrCreateDatabase("villageProfile", Context.MODE_PRIVATE, null);

        // All five drops share one try, so a failed drop ends the block and skips the drops after
        // it. The CREATE IF NOT EXISTS statements below then leave any table that survived as it
        // was.
        try{
            db.execSQL("drop table state");
            db.execSQL("drop table district");
            db.execSQL("drop table block");
            db.execSQL("drop table panchayat");
            db.execSQL("drop table village");
        }catch (Exception e)
        {
            e.printStackTrace();
        }



        db.execSQL("CREATE TABLE IF NOT EXISTS state(id VARCHAR,name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS district(id VARCHAR,name VARCHAR,parent_id VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS block(id VARCHAR,name VARCHAR,parent_id VARCHAR,parent_name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS panchayat(id VARCHAR,name VARCHAR,parent_id VARCHAR,parent_name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS village(id VARCHAR,name VARCHAR,parent_id VARCHAR,parent_name VARCHAR);");
        db.close();

    }

    /**
     * Sends the link request that matches downloadType for the selected block, or explains what is
     * missing. If the device is offline, it shows the restarting error dialog.
     */
    public void startDownload(){
        if(isInternetAvailable())
        {
            // The three names, not the codes, decide whether a request is made; blockCode is then
            // put into the query string as stored.
            if((stateName!=null)&&(districtName!=null)&&(blockName!=null)) {
                // Only "mbtile", "pdf_public" and "pdf_individual" send a request. Any other type
                // sends nothing and shows nothing.
                if (downloadType.equals("mbtile")) {
                    requestDownloadLink("https://maps.example/clart/getDownloadLink.php?code=" + blockCode, stateName, districtName, blockName);
                } else if (downloadType.equals("pdf_public")) {
                    // Both PDF kinds use the same endpoint and differ only in the type parameter,
                    // pub or ind.
                    requestDownloadLink("https://maps.example/clart/getPDFLink.php?code=" + blockCode + "&type=pub", stateName, districtName, blockName);
                } else if (downloadType.equals("pdf_individual")) {
                    requestDownloadLink("https://maps.example/clart/getPDFLink.php?code=" + blockCode + "&type=ind", stateName, districtName, blockName);
                }
            }else if((stateName!=null)&&(districtName!=null)&&(blockName==null)){
                Toast.makeText(Mbtile_Download.this, "Please select block", Toast.LENGTH_LONG).show();
            }else if((stateName!=null)&&(districtName==null)&&(blockName==null)){
                Toast.makeText(Mbtile_Download.this, "Please select district and block", Toast.LENGTH_LONG).show();
            }else if((stateName==null)&&(districtName==null)&&(blockName==null)){
                Toast.makeText(Mbtile_Download.this, "Please select state,district and block", Toast.LENGTH_LONG).show();
            }


        }
        else {
            // The button on this dialog restarts the activity, so the user returns to an empty
            // selection.
            showErrorDialog("Internet Required");
        }
    }

    /**
     * Looks up the file link and, on success, starts DownloadService. The three names are used
     * only to build the file name: with stored names "East%20Region", "Hill" and "North", the name
     * becomes "East%20Region_Hill_North".
     */
    public final void requestDownloadLink(String url,final String statenameX,final String distNameX,final String blockNameX) {
        // This loading dialog is local to one request, and both callbacks dismiss it before doing
        // anything else.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...PLease wait");
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                 new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lastResponse=response;
                        System.out.println("response is "+response);
                        dialog.dismiss();
                        try {
                            // A parse error, or a missing "status" or "link" key, is printed and
                            // shown in a short message; the loading dialog is already closed.
                            JSONObject jsonResponse = new JSONObject(response);
                            // getString turns a JSON boolean true into "true", so both the string
                            // and the boolean pass. Any other value falls into the not-available
                            // branch.
                            String responseStatus = jsonResponse.getString("status");
                            if (responseStatus.equals("true")) {
                                String downloadLink = jsonResponse.getString("link");
                                // progressDialog is assigned before startService so that
                                // ProgressReceiver finds it. It is horizontal and not cancelable,
                                // so only a result from the service closes it.
                                progressDialog = new ProgressDialog(Mbtile_Download.this);
                                progressDialog.setMessage("Downloading");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                Intent downloadIntent = new Intent(Mbtile_Download.this, DownloadService.class);
                                downloadIntent.putExtra("url", downloadLink);
                                // The type is read when the response arrives, so it reflects the
                                // button that was pressed, not only the launching intent.
                                downloadIntent.putExtra("type", getDownloadType(Mbtile_Download.this));
                                downloadIntent.putExtra("filename", statenameX + "_" + distNameX + "_" + blockNameX);
                                // new Handler() binds to the looper of the thread running this
                                // callback, and the receiver's results are posted there, where it
                                // can update dialogs.
                                downloadIntent.putExtra("receiver", new Mbtile_Download.ProgressReceiver(new Handler()));
                                startService(downloadIntent);

                            } else {
                                Toast t=null;

                                // "mbtile" picks the tile message; every other type is reported as
                                // a PDF.
                                if(getDownloadType(Mbtile_Download.this).equals("mbtile"))
                                {
                                    t=Toast.makeText(Mbtile_Download.this,"Sorry \n Selected block's MBTile is not available.",Toast.LENGTH_SHORT);
                                }else{
                                    t=Toast.makeText(Mbtile_Download.this,"Sorry \n Selected block's PDF is not available.",Toast.LENGTH_SHORT);
                                }

                                t.show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(Mbtile_Download.this,"Sorry \n The download link could not be read.",Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the loading dialog, shows Volley's error message and resets
                        // lastResponse to empty.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        lastResponse="";

                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley sends getParams only as a POST or PUT body, so for this GET all input
                // travels in the URL query.
                return new HashMap<String, String>();
            }
        };
        // Queuing returns at once, and the result arrives later in one of the two listeners above.
        RequestManager.getInstance(this).addToRequestQueue(postRequest);

    }

    /**
     * Returns true only when the system reports an active network that is connected; it does not
     * test whether the server can be reached.
     */
    public boolean isInternetAvailable(){
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches one level of the region hierarchy. statusKey names the response field that must
     * equal the string "1", and next chooses which arrays to read and which spinner to fill:
     * "stateonly", "district", "block" or "panchayat/village". Any other next value passes the
     * status check and does nothing.
     */
    public void loadRegionList(String url, final String statusKey, final String next)
    {
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("Loading...PLease wait");
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lastResponse=response;
                        System.out.println("response is "+response);
                        dialog.dismiss();
                        try
                        {
                            ContentValues cv;
                            JSONObject jsonResponse = new JSONObject(response);
                            // get returns the raw value and equals compares it with the String
                            // "1", so a numeric 1 fails and goes to the message branch. A missing
                            // key throws a JSONException, which is caught below and only printed.
                            if (jsonResponse.get(statusKey).equals("1"))
                            {

                                switch (next)
                                {
                                    case "stateonly" :
                                        // Parses lastResponse, which holds the same text as
                                        // response because it was assigned at the top of this
                                        // callback.
                                        JSONObject obj = new JSONObject(lastResponse);
                                        // getString yields the text form of the value and new
                                        // JSONArray parses it, so this works whether the server
                                        // sends a real array or a string holding array text.
                                        String statenames=obj.getString("getgnStateNameList");
                                        String statecodes=obj.getString("getgnStateCodeList");

                                        JSONArray stateNames = new JSONArray(statenames);
                                        JSONArray stateCodes= new JSONArray(statecodes);

                                        // The loop is bounded by the names array. If the codes
                                        // array is shorter, get(i) throws and the outer catch ends
                                        // the case before the adapter is set, so the spinner stays
                                        // empty.
                                        for(int i=0; i<stateNames.length(); i++) {
                                            cv = new ContentValues();
                                            cv.put("name", String.valueOf(stateNames.get(i)));
                                            cv.put("id", String.valueOf(stateCodes.get(i)));
                                            // The lists are appended to, not replaced, so callers
                                            // clear them before asking for the next level; the
                                            // state listener does this for districts and blocks.
                                            Mbtile_Download.this.stateCodes.add(String.valueOf(stateCodes.get(i)));
                                            Mbtile_Download.this.stateNames.add(String.valueOf(stateNames.get(i)));
                                        }
                                        // The ArrayAdapter is backed by the same list object and
                                        // wrapped in HintSpinnerAdapter with a level-specific
                                        // layout; the listeners read entry i-1 for spinner
                                        // position i.
                                        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(Mbtile_Download.this.getApplicationContext(), R.layout.dropdown, Mbtile_Download.this.stateNames);
                                        stateAdapter.setDropDownViewResource(R.layout.dropdown);
                                        stateSpinner.setAdapter(new HintSpinnerAdapter(stateAdapter,R.layout.nothing_selected_state,Mbtile_Download.this.getApplicationContext()));
                                        break;
                                    case "district" :

                                        // This case works like the state case, but with the
                                        // district arrays and the district spinner.
                                        JSONObject jDistList = new JSONObject(lastResponse);
                                        String districtNames=jDistList.getString("getgnDistNameList");
                                        String districtCodes=jDistList.getString("getgnDistCodeList");

                                        JSONArray districtNameList = new JSONArray(districtNames);
                                        JSONArray districtCodeList = new JSONArray(districtCodes);

                                        for(int i=0; i<districtNameList.length(); i++) {
                                            cv = new ContentValues();
                                            cv.put("name", String.valueOf(districtNameList.get(i)));
                                            cv.put("id", String.valueOf(districtCodeList.get(i)));
                                            Mbtile_Download.this.districtCodes.add(String.valueOf(districtCodeList.get(i)));
                                            Mbtile_Download.this.districtNames.add(String.valueOf(districtNameList.get(i)));
                                        }
                                        ArrayAdapter<String> districtADP = new ArrayAdapter<String>(Mbtile_Download.this.getApplicationContext(), R.layout.dropdown, Mbtile_Download.this.districtNames);
                                        districtADP.setDropDownViewResource(R.layout.dropdown);
                                        districtSpinner.setAdapter(new HintSpinnerAdapter(districtADP,R.layout.nothing_selected_district,Mbtile_Download.this.getApplicationContext()));
                                        break;
                                    case "block" :
                                        // This case works like the state case, but with the block
                                        // arrays and the block spinner.
                                        JSONObject jblockList = new JSONObject(lastResponse);
                                        String blockNames=jblockList.getString("getgnBlockNameList");
                                        String blockCodes=jblockList.getString("getgnBlockCodeList");

                                        JSONArray blockNameList = new JSONArray(blockNames);
                                        JSONArray blockCodeList = new JSONArray(blockCodes);


                                        for(int i=0; i<blockNameList.length(); i++) {
                                            cv = new ContentValues();
                                            cv.put("name", String.valueOf(blockNameList.get(i)));
                                            cv.put("id", String.valueOf(blockCodeList.get(i)));
                                            Mbtile_Download.this.blockCodes.add(String.valueOf(blockCodeList.get(i)));
                                            Mbtile_Download.this.blockNames.add(String.valueOf(blockNameList.get(i)));
                                        }
                                        ArrayAdapter<String> blockADP = new ArrayAdapter<String>(Mbtile_Download.this.getApplicationContext(), R.layout.dropdown, Mbtile_Download.this.blockNames);
                                        blockADP.setDropDownViewResource(R.layout.dropdown);
                                        blockSpinner.setAdapter(new HintSpinnerAdapter(blockADP,R.layout.nothing_selected_block,Mbtile_Download.this.getApplicationContext()));
                                        break;
                                    case "panchayat/village":
                                        // One response carries four arrays and fills both the
                                        // panchayat and the village spinners.
                                        JSONObject jPanchayatVillageList = new JSONObject(lastResponse);
                                        String panchayatNames=jPanchayatVillageList.getString("getgnPanNameList");
                                        String panchayatCodes=jPanchayatVillageList.getString("getgnPanCodeList");
                                        String villageNames=jPanchayatVillageList.getString("getgnVillNameList");
                                        String villageCodes=jPanchayatVillageList.getString("getgnVillCodeList");

                                        JSONArray panchayatNameList = new JSONArray(panchayatNames);
                                        JSONArray panchayatCodeList = new JSONArray(panchayatCodes);
                                        JSONArray villageNameList = new JSONArray(villageNames);
                                        JSONArray villageCodeList = new JSONArray(villageCodes);

                                        // The loop runs over the panchayat count when there are
                                        // any panchayats and over the village count otherwise.
                                        // Each pair of adds has its own try, so an index failure
                                        // skips only that pair. For example, with 0 panchayats and
                                        // 4 villages, the loop runs 4 times, each panchayat get(i)
                                        // throws and is caught, and all 4 villages are added.
                                        if(panchayatNameList.length()>0)
                                            for(int i=0; i<panchayatNameList.length(); i++) {
                                                try{
                                                    Mbtile_Download.this.panchayatCodes.add(String.valueOf(panchayatCodeList.get(i)));
                                                    Mbtile_Download.this.panchayatNames.add(String.valueOf(panchayatNameList.get(i)));
                                                }catch(Exception e){e.printStackTrace();}
                                                try{
                                                    Mbtile_Download.this.villageCodes.add(String.valueOf(villageCodeList.get(i)));
                                                    Mbtile_Download.this.villageNames.add(String.valueOf(villageNameList.get(i)));
                                                }catch(Exception e){e.printStackTrace();}
                                            }
                                        else
                                        for(int i=0; i<villageNameList.length(); i++) {
                                            try{
                                                Mbtile_Download.this.panchayatCodes.add(String.valueOf(panchayatCodeList.get(i)));
                                                Mbtile_Download.this.panchayatNames.add(String.valueOf(panchayatNameList.get(i)));
                                            }catch(Exception e){e.printStackTrace();}
                                            try{
                                                Mbtile_Download.this.villageCodes.add(String.valueOf(villageCodeList.get(i)));
                                                Mbtile_Download.this.villageNames.add(String.valueOf(villageNameList.get(i)));
                                            }catch(Exception e){e.printStackTrace();}
                                        }
                                        ArrayAdapter<String> panchayatADP=new ArrayAdapter<String>(Mbtile_Download.this.getApplicationContext(),R.layout.dropdown,Mbtile_Download.this.panchayatNames);
                                        panchayatADP.setDropDownViewResource(R.layout.dropdown);
                                        panchayatSpinner.setAdapter(new HintSpinnerAdapter(panchayatADP,R.layout.nothing_selected_panchayat,Mbtile_Download.this.getApplicationContext()));
                                        ArrayAdapter<String> villageADP=new ArrayAdapter<String>(Mbtile_Download.this.getApplicationContext(),R.layout.dropdown,Mbtile_Download.this.villageNames);
                                        villageADP.setDropDownViewResource(R.layout.dropdown);
                                        villageSpinner.setAdapter(new HintSpinnerAdapter(villageADP,R.layout.nothing_selected_village,Mbtile_Download.this.getApplicationContext()));
                                        break;
                                }

                            }
                            else
                            {
                                // When the status is not "1", the server's "message" is shown. If
                                // that key is missing, the throw is caught below and no toast
                                // appears.
                                Toast.makeText(getApplicationContext(), jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading dialog is closed first so that it does not stay over the
                        // error toast.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        lastResponse="";

                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(postRequest);

    }


    /**
     * Shows a non-cancelable error box whose only button closes the screen and starts it again.
     */
    public void showErrorDialog(String text)
    {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ((ImageView) dialog.findViewById(R.id.a)).setImageResource(R.drawable.ic_error);
        ((TextView)dialog.findViewById(R.id.text_dialog)).setText(text);
        ((Button)dialog.findViewById(R.id.btn_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Relaunching with getIntent() keeps the original "type" extra, so onCreate runs
                // again, re-checks the network and reloads the state list.
                finish();
                startActivity(getIntent());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown once a download reaches 100 percent; its button logs the download, then restarts the
     * app into the map screen.
     */
    public void showSuccessDialog(String text)
    {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        ((ImageView) dialog.findViewById(R.id.a)).setImageResource(R.drawable.ic_ok);
        ((TextView)dialog.findViewById(R.id.text_dialog)).setText(text);
        ((Button)dialog.findViewById(R.id.btn_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The tag is "MBTILE" for PDF downloads too, and the names are joined with "_" as
                // stored, so state and district keep their %20.
                FesDataHelper.logTelemetry(getApplicationContext(),"MBTILE",getStateName(Mbtile_Download.this)+"_"+ getDistrictName(Mbtile_Download.this)+"_"+ getBlockName(Mbtile_Download.this));
                // schedule the map screen to start shortly, then end the process
                Intent mStartActivity = new Intent(Mbtile_Download.this, MainMapActivity.class);
                // With a fixed request code, FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent for the same code and activity instead of reusing it.
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(Mbtile_Download.this, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) Mbtile_Download.this.getSystemService(Context.ALARM_SERVICE);
                // RTC counts wall-clock time and does not wake a sleeping device; the start is set
                // 100 ms ahead.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the screen, wires the buttons and the five spinner listeners and, when online, starts
     * the state lookup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbtile_download);
        // The "type" extra must be present, because it is compared with "mbtile" below to pick
        // which panels to show.
        downloadType = getIntent().getStringExtra("type");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        stateSpinner=findViewById(R.id.spinner_state);
        districtSpinner=findViewById(R.id.spinner_district);
        blockSpinner=findViewById(R.id.spinner_block);
        panchayatSpinner=findViewById(R.id.spinner_panchayat);
        villageSpinner=findViewById(R.id.spinner_village);
        panelDownload=findViewById(R.id.panel_download);
        panelDownloadPdf=findViewById(R.id.panel_downloadpdf);
        panelPdfIndividual=findViewById(R.id.panel_downloadpdfi);


        downloadButton =findViewById(R.id.btn_download);
        publicPdfButton=findViewById(R.id.btnDownload_public);
        individualPdfButton=findViewById(R.id.btnDownload_individual);


        // The two checks are complementary: "mbtile" shows only the single download panel, and any
        // other type shows both PDF panels.
        if (downloadType.equals("mbtile")) {
            panelDownload.setVisibility(View.VISIBLE);
            panelDownloadPdf.setVisibility(View.GONE);
            panelPdfIndividual.setVisibility(View.GONE);
        }

        if (!downloadType.equals("mbtile")) {
            panelDownload.setVisibility(View.GONE);
            panelDownloadPdf.setVisibility(View.VISIBLE);
            panelPdfIndividual.setVisibility(View.VISIBLE);
        }

        // The PDF buttons set the type before startDownload, so the URL, the not-available text
        // and the receiver's messages follow the button that was pressed.
        publicPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setDownloadType(Mbtile_Download.this,"pdf_public");
                startDownload();
            }
        });

        individualPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setDownloadType(Mbtile_Download.this,"pdf_individual");
                startDownload();
            }
        });

        // This button keeps the type from the intent, "mbtile" when its panel is visible.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();

            }
        });

        // When offline, the tables are not touched and no list is requested; the dialog's button
        // relaunches the screen.
        if(!isInternetAvailable())
        {
            showErrorDialog("Internet Connection Required");
        }
        else
        {
            // The tables are reset before the first lookup, then the state list is requested with
            // its own status key.
            createTables();
            loadRegionList("https://maps.example/explore/php/getStateList.php","responseTypegetStateList","stateonly");
        }

        // Each state choice resets everything below it, records the state code and name, and
        // requests that state's districts.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The lower lists are cleared before the next load because loadRegionList only
                // appends.
                districtCodes.clear();
                districtNames.clear();
                blockCodes.clear();
                blockNames.clear();
                setDistrictName(Mbtile_Download.this,null);
                setBlockName(Mbtile_Download.this,null);

                districtSpinner.setAdapter(null);
                blockSpinner.setAdapter(null);
                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);

                setStateCode(Mbtile_Download.this,null);
                try {
                    // Position i maps to list entry i-1; at position 0, get(-1) throws and the
                    // catch sets the code to "".
                    setStateCode(Mbtile_Download.this,String.valueOf(stateCodes.get(i - 1)));
                }catch (Exception e){setStateCode(Mbtile_Download.this,"");e.printStackTrace();}

                setStateName(Mbtile_Download.this,null);
                try{
                    // The shown text becomes the state name. If this fails, the name stays null
                    // and no district request is made.
                    setStateName(Mbtile_Download.this,stateSpinner.getSelectedItem().toString());
                    System.out.println("state"+ getStateName(Mbtile_Download.this));}
                catch(Exception e)
                {
                    e.printStackTrace();
                    setStateName(Mbtile_Download.this,null);
                }
                if(getStateName(Mbtile_Download.this)!=null)
                {
                    System.out.println("state id is " + getStateCode(Mbtile_Download.this));
                    // Only spaces are encoded: "East Region" becomes "East%20Region". The encoded
                    // form stays in the field and later appears in file names and telemetry.
                    setStateName(Mbtile_Download.this,getStateName(Mbtile_Download.this).replace(" ","%20"));
                    String url="https://maps.example/explore/php/getPAList.php?sc="+getStateCode(Mbtile_Download.this)+"&sn="+getStateName(Mbtile_Download.this);
                    if(isInternetAvailable())
                    {
                        // The district lookup uses the same PA list endpoint and status key as the
                        // block lookup; only next differs.
                        loadRegionList(url, "responseTypegetgnPAList", "district");
                    }else {showErrorDialog("Internet Connection Required");}

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Each district choice resets block and below, records the district code and name, and
        // requests that district's blocks.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {

                blockCodes.clear();
                blockNames.clear();
                setBlockName(Mbtile_Download.this,null);

                blockSpinner.setAdapter(null);
                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);
                setDistrictCode(Mbtile_Download.this,null);
                try {
                    // Unlike the other levels, a failed lookup here sets the code to null, which
                    // string concatenation writes as "null" in the URL below.
                    setDistrictCode(Mbtile_Download.this,String.valueOf(districtCodes.get(i - 1)));
                }catch (Exception e){setDistrictCode(Mbtile_Download.this,null); e.printStackTrace();}

                setDistrictName(Mbtile_Download.this,null);
                try{
                    setDistrictName(Mbtile_Download.this,districtSpinner.getSelectedItem().toString());
                    System.out.println("district"+ getDistrictName(Mbtile_Download.this));}
                catch(Exception e)
                {
                    e.printStackTrace();
                    setDistrictName(Mbtile_Download.this,null);
                }
                if(getDistrictName(Mbtile_Download.this)!=null)
                {
                    System.out.println("state id is " + getDistrictCode(Mbtile_Download.this));
                    setDistrictName(Mbtile_Download.this,getDistrictName(Mbtile_Download.this).replace(" ","%20"));
                    // The query carries the already-encoded state name and the state code together
                    // with the district, so a state must have been chosen first.
                    String url="https://maps.example/explore/php/getPAList.php?stateName="+getStateName(Mbtile_Download.this)+"&stateCode="+getStateCode(Mbtile_Download.this)+"&distName="+getDistrictName(Mbtile_Download.this)+"&distCode="+ getDistrictCode(Mbtile_Download.this);
                    if(isInternetAvailable())
                    {
                        loadRegionList(url, "responseTypegetgnPAList", "block");
                    }else {showErrorDialog("Internet Connection Required");}

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Each block choice resets panchayat and village and records the block code and name; no
        // request is made here.
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {

                panchayatCodes.clear();
                panchayatNames.clear();
                villageCodes.clear();
                villageNames.clear();

                panchayatSpinner.setAdapter(null);
                villageSpinner.setAdapter(null);
                setBlockCode(Mbtile_Download.this,null);
                try {
                    // Same i-1 mapping as the state spinner; position 0 leaves the code as "".
                    setBlockCode(Mbtile_Download.this,String.valueOf(blockCodes.get(i - 1)));
                }catch (Exception e){setBlockCode(Mbtile_Download.this,"");e.printStackTrace();}

                setBlockName(Mbtile_Download.this,null);
                try{
                    // The block name is stored without space encoding and goes straight into the
                    // download file name.
                    setBlockName(Mbtile_Download.this,blockSpinner.getSelectedItem().toString());
                    System.out.println("b"+ getBlockName(Mbtile_Download.this));}
                catch(Exception e)
                {
                    e.printStackTrace();
                    setBlockName(Mbtile_Download.this,null);
                }
                if(getBlockName(Mbtile_Download.this)!=null)
                {
                    System.out.println("blockID id is " + getBlockCode(Mbtile_Download.this));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Records the panchayat code and the space-encoded name, using the same i-1 mapping.
        panchayatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {

                setPanchayatCode(Mbtile_Download.this,null);
                try {
                    setPanchayatCode(Mbtile_Download.this,String.valueOf(panchayatCodes.get(i - 1)));
                }catch (Exception e){setPanchayatCode(Mbtile_Download.this,"");e.printStackTrace();}

                setPanchayatName(Mbtile_Download.this,null);
                try{
                    setPanchayatName(Mbtile_Download.this,panchayatSpinner.getSelectedItem().toString());
                    System.out.println("b"+ getPanchayatName(Mbtile_Download.this));}
                catch(Exception e)
                {
                    e.printStackTrace();
                    setPanchayatName(Mbtile_Download.this,null);
                }
                if(getPanchayatName(Mbtile_Download.this)!=null)
                {
                    System.out.println("blockID id is " + getPanchayatCode(Mbtile_Download.this));
                    setPanchayatName(Mbtile_Download.this,getPanchayatName(Mbtile_Download.this).replace(" ","%20"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Records the village code and the space-encoded name, using the same i-1 mapping.
        villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {

                setVillageCode(Mbtile_Download.this,null);
                try {
                    setVillageCode(Mbtile_Download.this,String.valueOf(villageCodes.get(i - 1)));
                }catch (Exception e){setVillageCode(Mbtile_Download.this,"");e.printStackTrace();}

                setVillageName(Mbtile_Download.this,null);
                try{
                    setVillageName(Mbtile_Download.this,villageSpinner.getSelectedItem().toString());
                    System.out.println("b"+ getVillageName(Mbtile_Download.this));}
                catch(Exception e)
                {
                    e.printStackTrace();
                    setVillageName(Mbtile_Download.this,null);
                }
                if(getVillageName(Mbtile_Download.this)!=null)
                {
                    System.out.println("blockID id is " + getVillageCode(Mbtile_Download.this));
                    setVillageName(Mbtile_Download.this,getVillageName(Mbtile_Download.this).replace(" ","%20"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });




    }

    /**
     * An inner class, so it reads the activity's progressDialog and downloadType directly; an
     * instance travels to DownloadService as the "receiver" extra.
     */
    public class ProgressReceiver extends ResultReceiver
    {
        public ProgressReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update sent by DownloadService; 999 signals a missing file
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                progressDialog.setProgress(progress);
                // At 100 the dialog closes and a success box appears, with a tile or PDF message
                // chosen by the current type.
                if (progress == 100) {
                    progressDialog.dismiss();
                    if(getDownloadType(Mbtile_Download.this).equals("mbtile")) {
                        showSuccessDialog("MBTile file downloaded successfully");
                    }
                    else
                    {
                        showSuccessDialog("PDF file downloaded successfully");
                    }
                } else if(progress==999)
                {
                    // A missing file closes the progress bar and shows the restarting error
                    // dialog.
                    progressDialog.dismiss();
                    if(getDownloadType(Mbtile_Download.this).equals("mbtile"))
                    {
                        showErrorDialog("MBTile was not found on server.");
                    }
                    else
                        {
                            showErrorDialog("PDF file was not found on server.");
                        }
                }
            }
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, showing the restarting error dialog
     * whenever the device is offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isInternetAvailable())
        {
            showErrorDialog("Internet Connection Required");
        }
    }
}
