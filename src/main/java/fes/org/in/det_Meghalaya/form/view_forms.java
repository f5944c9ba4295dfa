package fes.org.in.det_Meghalaya.form;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.offline.AttributeAdapter;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows the answers saved for one form, one row each: the question text from dynamic_ui in
 * village_data.db and the answer from the values_form JSON of the form's rows in the table named
 * by the "tables" extra, in the database named by the "dbname" extra. Started by SavedForm3 and
 * ActivityStatus with the extras type, formid, formname, dbname and tables.
 */
public class view_forms extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public String type, formId, formName, dbName, tableName;

    /**
     * Parallel lists for AttributeAdapter, index i in each is row i. sections stay "", and the
     * answers' types too, so those rows are plain, read-only question and answer rows.
     */
    public ArrayList<String> questions = new ArrayList<String>();
    public ArrayList<String> answers = new ArrayList<String>();
    public ArrayList<String> sections = new ArrayList<String>();
    public ArrayList<String> types = new ArrayList<String>();
    public ArrayList<String> questionIds = new ArrayList<String>();
    public ArrayList<String> rowIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forms);

        type = getIntent().getStringExtra("type");
        formId = getIntent().getStringExtra("formid");
        formName = getIntent().getStringExtra("formname");
        dbName = getIntent().getStringExtra("dbname");
        tableName = getIntent().getStringExtra("tables");

        getSupportActionBar().setTitle(formName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.view_forms_list);
        emptyView = findViewById(R.id.view_forms_empty);

        loadAnswers();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AttributeAdapter(this, getApplicationContext(), questions, answers,
                sections, types, questionIds, rowIds, type));
        emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads every row of this form in id order. values_form holds a JSON object whose keys are
     * dynamic_ui question ids and whose values are the answers. A missing database or table, or
     * a row that does not parse, adds nothing.
     */
    public void loadAnswers() {
        questions.clear();
        answers.clear();
        sections.clear();
        types.clear();
        questionIds.clear();
        rowIds.clear();

        SQLiteDatabase questionDb = null;
        try {
            questionDb = SQLiteDatabase.openDatabase(new File(getApplicationContext()
                            .getExternalFilesDir("") + "/FES/data/com.fes.data/village_data.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SQLiteDatabase db = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE formname=? ORDER BY id",
                    new String[]{String.valueOf(formName)});
            if (c.moveToFirst()) {
                do {
                    String rowId = c.getString(c.getColumnIndex("id"));
                    try {
                        JSONObject values = new JSONObject(c.getString(c.getColumnIndex("values_form")));
                        Iterator<String> keys = values.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            questions.add(getQuestion(questionDb, key));
                            answers.add(values.optString(key));
                            sections.add("");
                            types.add("");
                            questionIds.add(key);
                            rowIds.add(rowId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionDb != null) {
            questionDb.close();
        }

        // The form's own record in MIS_dataT11 follows: its phone and comments can be corrected
        // with AttributeAdapter's edit dialog, whose type reads "##^<kind>^<database>^<table>".
        try {
            Cursor c = openOrCreateDatabase("Agri_MIS", MODE_PRIVATE, null).rawQuery(
                    "SELECT id, phone, comments FROM MIS_dataT11 WHERE formname=?", new String[]{String.valueOf(formName)});
            if (c.moveToFirst()) {
                String[][] editable = {{"phone", "mobile"}, {"comments", "text"}};
                for (String[] column : editable) {
                    questions.add(column[0]);
                    answers.add(c.getString(c.getColumnIndex(column[0])));
                    sections.add("");
                    types.add("##^" + column[1] + "^Agri_MIS^MIS_dataT11");
                    questionIds.add(c.getString(0));
                    rowIds.add(c.getString(0));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The question text of dynamic_ui row id, or the id itself when village_data.db or the row is
     * missing.
     */
    public String getQuestion(SQLiteDatabase questionDb, String id) {
        String question = id;
        if (questionDb == null) {
            return question;
        }
        try {
            Cursor c = questionDb.rawQuery("SELECT question FROM dynamic_ui WHERE id=? LIMIT 1", new String[]{id});
            if (c.moveToFirst() && c.getString(0) != null) {
                question = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes back to the list that opened this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
