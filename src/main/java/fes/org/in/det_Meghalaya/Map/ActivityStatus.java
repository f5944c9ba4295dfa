/*
 * Shows survey notifications stored in the app-private "notify" database as a checkable list, and
 * opens linked files or forms for the rows the user ticks. loadNotifications fills a set of
 * parallel lists with one entry per table row, and builds each row's display text in strall, which
 * onCreate passes to the adapter. All three buttons walk the checked list positions and use each
 * position as an index into the parallel lists. pdfButton and xlButton open the stored PDF or
 * spreadsheet link with ACTION_VIEW, and viewButton resolves form details through FesDataHelper
 * and starts view_forms. Back and the home arrow both lead to MainMapActivity.
 */
package fes.org.in.det_Meghalaya.Map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.registration.FesDataHelper;
import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.form.view_forms;

import java.util.ArrayList;

public class ActivityStatus extends AppCompatActivity {
    public Button pdfButton, xlButton, viewButton;

    public ListView listView;
    public ArrayAdapter listAdapter;
    /**
     * Parallel lists: each row that loadNotifications reads in full appends one value to every
     * list, in cursor order, so index i in any list and list position i describe the same row.
     */
    public ArrayList<String> district = new ArrayList<String>();
    public ArrayList<String> block = new ArrayList<String>();
    public ArrayList<String> village = new ArrayList<String>();
    public ArrayList<String> structureType = new ArrayList<String>();
    public ArrayList<String> strOther = new ArrayList<String>();
    public ArrayList<String> recommendation = new ArrayList<String>();
    public ArrayList<String> status = new ArrayList<String>();
    public ArrayList<String> reason = new ArrayList<String>();
    public ArrayList<String> addedId = new ArrayList<String>();
    public ArrayList<String> datewise = new ArrayList<String>();
    public ArrayList<String> xlFile = new ArrayList<String>();
    public ArrayList<String> pdfFile = new ArrayList<String>();
    /**
     * Display text for each row and the adapter's data; the buttons rely on its order matching
     * pdfFile, xlFile and addedId.
     */
    public ArrayList<String> strall = new ArrayList<String>();

    /**
     * Reads every row of notification_data12 into the lists above and never writes to the table.
     * Exceptions are not caught here; onCreate catches them.
     */
    public void loadNotifications() {

        district.clear();
        block.clear();
        village.clear();
        structureType.clear();
        strOther.clear();
        recommendation.clear();
        status.clear();
        reason.clear();
        datewise.clear();
        addedId.clear();
        // openOrCreateDatabase makes an empty database if none exists; the SELECT then throws
        // because the table is absent, and onCreate's catch leaves the list empty.
        SQLiteDatabase n_db = openOrCreateDatabase("notify", MODE_PRIVATE, null);

        Cursor c = n_db.rawQuery("SELECT * FROM notification_data12", null);
        if (c != null) {
            // moveToFirst returns false on an empty table, so no entries are added and the empty
            // view (R.id.txt) is shown instead.
            if (c.moveToFirst()) {
                do {

                    String strDistrict = c.getString(c.getColumnIndex("strDistrict"));
                    district.add(strDistrict);
                    String strBlock = c.getString(c.getColumnIndex("strBlock"));
                    block.add(strBlock);
                    String strVillage = c.getString(c.getColumnIndex("strVillage"));
                    village.add(strVillage);
                    String strStructureType = c.getString(c.getColumnIndex("strStructureType"));
                    structureType.add(strStructureType);
                    String strStructureOther = c.getString(c.getColumnIndex("strStructureOther"));
                    strOther.add(strStructureOther);
                    String strRecommendation = c.getString(c.getColumnIndex("strRecommendation"));
                    recommendation.add(strRecommendation);
                    // The raw code is kept in status; the readable label is built separately below
                    // for the display text.
                    String strStatus = c.getString(c.getColumnIndex("approve_status"));
                    status.add(strStatus);
                    String reason_status = c.getString(c.getColumnIndex("reject_reason"));
                    reason.add(reason_status);
                    String survey_date = c.getString(c.getColumnIndex("survey_date"));
                    datewise.add(survey_date);
                    String id = c.getString(c.getColumnIndex("id"));
                    addedId.add(id);

                    String xlLink = c.getString(c.getColumnIndex("xl_url"));
                    xlFile.add(xlLink);

                    String pdfLink = c.getString(c.getColumnIndex("pdf_url"));
                    pdfFile.add(pdfLink);

                    // reject_reason is read again for the display text; reason already holds the
                    // same value.
                    String rejectreason = c.getString(c.getColumnIndex("reject_reason"));

                    String location = c.getString(c.getColumnIndex("location_site_name"));
                    String status_name = c.getString(c.getColumnIndex("approve_status"));
                    // Maps the stored code to a label: "0" gives Pending, "1" Approved and "2"
                    // Reject, and any other value is shown as stored. A null code throws
                    // NullPointerException here and ends the whole load at this row.
                    if (status_name.equals("0")) {
                        status_name = "Pending";
                    } else if (status_name.equals("1")) {
                        status_name = "Approved";
                    } else if (status_name.equals("2")) {
                        status_name = "Reject";
                    }

                    // Builds a six-line entry. For example, district A, block B, village C,
                    // structure Pond, status "0", reason null, site S and date D give "A_B_C",
                    // "Structure : Pond", "Status : Pending", "Reason : null", "Location site name
                    // : S" and "Date : D". Null values are shown as the text "null".
                    strall.add(c.getString(c.getColumnIndex("strDistrict")) + "_" + c.getString(c.getColumnIndex("strBlock")) +
                            "_" + c.getString(c.getColumnIndex("strVillage")) + "\n" + "Structure : " +
                            c.getString(c.getColumnIndex("strStructureType")) + "\n" + "Status : " + status_name + "\n" + "Reason : " +
                            rejectreason + "\n" + "Location site name : " + location + "\n" +
                            "Date : " + c.getString(c.getColumnIndex("survey_date")));


                } while (c.moveToNext());

            }
            c.close();
        }
        // The database is closed once reading ends; the lists keep their values.
        n_db.close();
    }

    /**
     * Counts checked positions and returns true when there is at least one. For example, with 5
     * rows and rows 1 and 3 checked, the count is 2 and the result is true. The visible child
     * count and each position's state are printed to standard output.
     */
    public final boolean isAnyItemChecked(ListView listView) {
        System.out.println("child count" + listView.getChildCount());
        int checkedCount = 0;
        // check every adapter position, not only the rows currently on screen
        for (int i = 0; i < listView.getCount(); i++) {
            boolean check = listView.isItemChecked(i);
            System.out.println("check is" + check);
            if (check)
                checkedCount = checkedCount + 1;
        }
        return checkedCount > 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply listview, btn_pdf, btn_xl, btn_view and txt, all of which are
        // looked up below.
        setContentView(R.layout.view_status);

        // The action bar is used without a null check, so the activity's theme must provide one.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setTitle(R.string.notification);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listview);
        pdfButton = findViewById(R.id.btn_pdf);
        xlButton = findViewById(R.id.btn_xl);
        viewButton = findViewById(R.id.btn_view);
        // Any failure while loading is swallowed. The adapter then shows whatever entries strall
        // gained before the failure, which may be none.
        try {
            loadNotifications();
        } catch (Exception e) {
        }
        // strall becomes the adapter's backing list, so rows appear in table order.
        listAdapter = new ArrayAdapter<String>(this, R.layout.custom_checklist, strall);
        listView.setAdapter(listAdapter);
        View emptyView = findViewById(R.id.txt);
        listView.setEmptyView(emptyView);

        // Opens the PDF link of every checked row. With nothing checked it does nothing and shows
        // no message, unlike the other two buttons.
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();

                // Walks positions from last to first, using position i to index pdfFile. For
                // example, with rows 0 and 2 checked, row 2's link is requested first, then row
                // 0's, each as a separate ACTION_VIEW intent.
                for (int i = listView.getCount() - 1; i >= 0; i--) {
                    if (checked.get(i)) {
                        // A null link becomes the text "null" and is parsed as that.
                        String selectedPDF = String.valueOf(pdfFile.get(i));
                        // startActivity throws if no installed app can handle the link; a toast says so.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPDF));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "No app can open " + selectedPDF, Toast.LENGTH_LONG).show();
                        }
                    }

                }
                // Once every launch has been requested, the checked-position set is cleared and
                // the rows are redrawn.
                checked.clear();
                listAdapter.notifyDataSetChanged();
            }

        });

        // Works like the PDF button but opens xlFile links. It first requires at least one checked
        // row and shows a toast otherwise.
        xlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean checkFlag = isAnyItemChecked(listView);
                if (checkFlag) {
                    SparseBooleanArray checked = listView.getCheckedItemPositions();

                    for (int i = listView.getCount() - 1; i >= 0; i--) {
                        if (checked.get(i)) {
                            String selectedXL = String.valueOf(xlFile.get(i));
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedXL));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "No app can open " + selectedXL, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                    checked.clear();
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "Please select form first!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // For each checked row, looks up which form to open in MIS_dataT11 using the row's id,
        // then starts view_forms with the values it found.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean checkFlag = isAnyItemChecked(listView);
                if (checkFlag) {
                    SparseBooleanArray checked = listView.getCheckedItemPositions();

                    for (int i = listView.getCount() - 1; i >= 0; i--) {
                        if (checked.get(i)) {
                            // The id from notification_data12 is the key for all three lookups.
                            String selectedID = String.valueOf(addedId.get(i));
                            try {
                                // Looks up the form type for this row id in MIS_dataT11 of
                                // Agri_MIS. If the lookup throws, control goes to the outer
                                // catch, which shows the "not available" message.
                                String type = FesDataHelper.getPanchayatValue(getApplicationContext(), selectedID, "type_name", "MIS_dataT11", "Agri_MIS");
                                String otherstruc = null;
                                // A null type is treated as a CLART form, so the form id is also
                                // set to CLART without a second lookup.
                                if (type == null) {
                                    type = "CLART";
                                    otherstruc = "CLART";
                                } else {
                                    try {
                                        // CLART forms use CLART as their form id. Any other type
                                        // takes its form id from the otherstructure column.
                                        if (type.equals("CLART"))
                                            otherstruc = "CLART";
                                        else
                                            otherstruc = FesDataHelper.getPanchayatValue(getApplicationContext(), selectedID, "otherstructure", "MIS_dataT11", "Agri_MIS");
                                    } catch (Exception e) {
                                        // form id stays null when the lookup fails
                                    }
                                }
                                // A failure in this lookup skips only this row and shows a toast;
                                // other checked rows are still processed.
                                String formname = FesDataHelper.getPanchayatValue(getApplicationContext(), selectedID, "formname", "MIS_dataT11", "Agri_MIS");

                                // view_forms receives the type, form id and form name, and reads
                                // answers from form_ans12 in Agri_MIS.
                                Intent I = new Intent(ActivityStatus.this, view_forms.class);
                                I.putExtra("type", type);
                                I.putExtra("formid", otherstruc);
                                I.putExtra("formname", formname);
                                I.putExtra("dbname", "Agri_MIS");
                                I.putExtra("tables", "form_ans12");
                                startActivity(I);

                            } catch (Exception e) {
                                // This toast is shown once for each failing row.
                                Toast.makeText(getApplicationContext(), "Selected" + " form is not available on this device.", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                    checked.clear();
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "Please select form first!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainMapActivity is started and this activity finished,
        // so both back and the home arrow open the map screen.
        super.onBackPressed();
        Intent i = new Intent(ActivityStatus.this, MainMapActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home arrow has an action. Every item returns true, so no selection reaches the
        // superclass handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;

    }

}
