/*
 * Shows a list of record attributes in a RecyclerView and lets the user edit the editable ones in
 * place through a dialog that writes the new value to a local SQLite table. Each row is driven by
 * the same index across six parallel lists. A non-empty section string turns the row into a
 * header. Otherwise the label and subtitle show as two lines, or as an image when the type is
 * "***". Tapping the subtitle of a row whose type contains "##" splits the type on '^' into edit
 * parameters and opens showEditDialog, which fills a spinner through populateSpinner or a
 * multi-choice list through loadOptionsByHabit and showMultiChoiceDialog; the option lists and
 * currentValue are adapter fields shared by these calls.
 */
package app.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.registration.HintSpinnerAdapter;
import app.registration.FieldValidator;

import fes.org.in.agri_mis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder> {
    /**
     * labels, subtitles, sections, types, column_names and record_ids are parallel: entry i of
     * each describes row i. Every list needs at least labels.size() entries, since getItemCount
     * counts labels alone.
     */
    public List<String> labels;
    public List<String> subtitles;
    public List<String> sections;
    public List<String> types;
    public List<String> column_names;
    public List<String> record_ids;
    public Context context;
    public Activity activity;
    /**
     * Option texts and their ids filled by populateSpinner; index k in values matches index k in
     * valueIds, and spinner position k+1 maps to both.
     */
    public ArrayList values=new ArrayList();
    public ArrayList valueIds=new ArrayList();
    public SQLiteDatabase database;
    /**
     * Option names and ids filled by loadOptionsByHabit for the multiselect dialog, kept
     * index-aligned in the same way.
     */
    public ArrayList names = new ArrayList();
    public ArrayList ids = new ArrayList();
    /**
     * Pending multiselect answer in the form "<ids>delimit<names>", or "" when nothing is checked.
     * showEditDialog seeds it, showMultiChoiceDialog replaces it and the save button reads it.
     */
    public String currentValue;

    /**
     * Keeps the caller's list objects rather than copies, so the caller and the adapter see the
     * same contents.
     */
    public AttributeAdapter(Activity activity,
                            Context context,
                            List<String> labels,
                            List<String> subtitles,
                            List<String> sections,
                            List<String> types,
                            List<String> column_names,
                            List<String> record_ids, String tab) {
        this.context = context;
        this.activity = activity;
        this.labels = labels;
        this.subtitles = subtitles;
        this.sections = sections;
        this.types = types;
        this.column_names = column_names;
        this.record_ids = record_ids;

    }

    /**
     * Compares the string form of the configuration locale with a fixed set of strings. Only those
     * exact strings count as English; any other form, such as one with a script or variant, gives
     * false and selects regional text where a regional column exists.
     */
    public boolean isEnglish() {
        Locale selectedLanguage = activity.getResources().getConfiguration().locale;
        System.out.println("selected language is" + selectedLanguage);

        switch (String.valueOf(selectedLanguage)) {
            case "en":
            case "en_US":
            case "en_GB":
            case "English (United Kingdom)":
                return true;
            // en_IN is treated as a regional locale
            case "en_IN":
            default:
                return false;
        }
    }
    /**
     * Fills names and ids with the name and id columns of rows whose habit equals the given value,
     * opening and closing the database itself. The name column is read whichever locale is set. On
     * an exception the trace is printed and the lists keep whatever was added before it.
     */
    public void loadOptionsByHabit(Activity activity,String pref_dbname,String pref_options_table,String habit,String currentValue) {
        try {
            database = activity.openOrCreateDatabase(pref_dbname, Context.MODE_PRIVATE, null);
            // The table name is joined into the SQL text while habit is bound as a parameter,
            // because SQLite placeholders can only stand for values.
            Cursor cursor=database.rawQuery("SELECT * FROM "+pref_options_table+" WHERE habit = ? ",new String[]{String.valueOf(habit)});

            // Cleared before reading so the dialog never shows options left from an earlier load.
            names.clear();
            this.ids.clear();
            // moveToFirst is called only when at least one row exists, because the do-while would
            // otherwise read from an empty cursor.
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                do {
                    if (isEnglish()) {

                        names.add(cursor.getString(cursor.getColumnIndex("name")));
                        ids.add(cursor.getString(cursor.getColumnIndex("id")));
                    } else {

                        names.add(cursor.getString(cursor.getColumnIndex("name")));
                        ids.add(cursor.getString(cursor.getColumnIndex("id")));

                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Loads the options for one attribute into values and valueIds, then sets them on the spinner
     * through a HintSpinnerAdapter and preselects compareValue. For "possible_values" rows match
     * attr_id and the text comes from value or regional_value by locale. For "species" rows match
     * habit and the text is always name. Any other table name leaves both lists as the last call
     * left them.
     */
    public void populateSpinner(Activity activity, String pref_dbname, String pref_options_table,String id, Spinner spinner, String compareValue) {
if(pref_options_table.equals("possible_values")){
    database = activity.openOrCreateDatabase(pref_dbname, Context.MODE_PRIVATE, null);
    Cursor cursor=database.rawQuery("SELECT * FROM "+pref_options_table+" WHERE attr_id = ? ",new String[]{String.valueOf(id)});
    try {
        values.clear();

        this.valueIds.clear();
if(cursor.getCount()>0){
    cursor.moveToFirst();
    do {
        if (isEnglish()) {
            System.out.println(cursor.getString(cursor.getColumnIndex("value")));
            values.add(cursor.getString(cursor.getColumnIndex("value")));
            valueIds.add(cursor.getString(cursor.getColumnIndex("id")));
        } else {
            // Non-English locales show regional_value, while the id read alongside it is the same
            // for both languages.
            values.add(cursor.getString(cursor.getColumnIndex("regional_value")));
            valueIds.add(cursor.getString(cursor.getColumnIndex("id")));

        }
    } while (cursor.moveToNext());

}
        cursor.close();
        database.close();

    } catch (Exception e) {
    }}

else if(pref_options_table.equals("species")){
    try {

        database = activity.openOrCreateDatabase(pref_dbname, Context.MODE_PRIVATE, null);
        Cursor cursor=database.rawQuery("SELECT * FROM "+pref_options_table+" WHERE habit = ? ",new String[]{String.valueOf(id)});
      values.clear();
        valueIds.clear();
        // if records are found
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do {
                if (isEnglish()) {
                    values.add(cursor.getString(cursor.getColumnIndex("name")));
                   valueIds.add(cursor.getString(cursor.getColumnIndex("id")));
                } else {

                    values.add(cursor.getString(cursor.getColumnIndex("name")));
                 valueIds.add(cursor.getString(cursor.getColumnIndex("id")));

                }
            } while (cursor.moveToNext());

        }
cursor.close();
database.close();

    } catch (Exception e) {

        e.printStackTrace();
    }
}

        // Built after the branches, so for an unknown table name the spinner shows whatever values
        // held before.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.dropdown, values);

        arrayAdapter.setDropDownViewResource(R.layout.dropdown);
        HintSpinnerAdapter adapter = new HintSpinnerAdapter(arrayAdapter, R.layout.nothing_selected, activity);
        spinner.setAdapter(adapter);
        System.out.println("comparevalue is" + compareValue);
        // getPosition returns -1 when compareValue is not among values, so the selection becomes
        // 0, the hint row; a match at index 2 selects position 3.
        if (!compareValue.equals(null)) {
            // position 0 is taken by the "nothing selected" row
            spinner.setSelection(arrayAdapter.getPosition(compareValue) + 1);
        }

    }

    /**
     * Every row uses the same layout; onBindViewHolder decides which of its views are shown.
     */
    @Override
    public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_view_1, parent, false);
        return new AttributeViewHolder(view);
    }

    /**
     * Picks one of three row shapes from the lists at this position and sets the visibility of
     * each view every time, because a recycled holder keeps the state of the row it showed before.
     */
    @Override
    public void onBindViewHolder(AttributeViewHolder holder, int position) {
        String section = sections.get(position);
        final String type = types.get(position);
        final String column_name = column_names.get(position);
        final String record_id = record_ids.get(position);
        // The label is upper-cased with underscores turned into spaces, so "soil_type" shows as
        // "SOIL TYPE"; the raw label is read again below for the dialog.
        String label= labels.get(position).toUpperCase().replace("_", " ");

        String subtitle = subtitles.get(position);

        // A non-empty section marks a header row: "1" shows the sub-section view, any other text
        // becomes the section title, and the label lines and image are hidden.
        if(!section.equals("")){
            // Set the data to the views here
            switch (section) {
                case "1":
                    holder.sectionView.setVisibility(View.GONE);
                    holder.subSectionView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.sectionView.setText(section);
                    holder.sectionView.setVisibility(View.VISIBLE);
                    holder.subSectionView.setVisibility(View.GONE);
                    break;
            }

            holder.firstLineView.setVisibility(View.GONE);
            holder.secondLineView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);

        }else{
            holder.sectionView.setVisibility(View.GONE);
            holder.subSectionView.setVisibility(View.GONE);
            holder.firstLineView.setVisibility(View.VISIBLE);
            holder.secondLineView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);

            holder.firstLineView.setText(label);
            holder.secondLineView.setText(subtitle);
            // Types containing "##" mark editable fields, shown in blue with a bold subtitle; the
            // click handler below checks the same marker.
            if (type.contains("##")) {
                holder.firstLineView.setTextColor(Color.BLUE);
                holder.secondLineView.setTextColor(Color.BLUE);
                holder.secondLineView.setTypeface(holder.secondLineView.getTypeface(), Typeface.BOLD);

            }else if (type.equals("***")) {
                holder.firstLineView.setVisibility(View.VISIBLE);
                holder.secondLineView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageURI(Uri.parse(subtitle));

            }  else {
                // Colours and typeface are reset here because a recycled holder may still carry
                // the blue bold style of an editable row.
                holder.firstLineView.setTextColor(Color.BLACK);
                holder.secondLineView.setTextColor(Color.BLACK);
                holder.secondLineView.setTypeface(Typeface.create(holder.secondLineView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }

        }

        // labelText, with colons removed, becomes the dialog title and also the column name that
        // showEditDialog writes to. column_name is passed as the recordId argument, so the
        // update's where clause reads id=<column_name entry>.
        final String labelText = labels.get(position).replace(":", "");
        final String finalSubtitle = subtitles.get(position);
        // A listener is attached on every bind, but it acts only for types containing "##".
        holder.secondLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editable fields carry their edit parameters in the type, separated by '^'
                if(type.contains("##")){
                    // The text on screen, not the list entry, is the starting value, so a value
                    // saved earlier in this view shows in the next dialog.
                    String shownValue = holder.secondLineView.getText().toString();

                    if(type.contains("text") ||type.contains("mobile") ||type.contains("number") ){
                        String[] sp = type.split(Pattern.quote("^"));
                        String pref_edit_type = sp[1];
                        String pref_dbname = sp[2];
                        String pref_table = sp[3];
                        showEditDialog(activity,labelText, shownValue,column_name, pref_dbname, pref_table, "","","",pref_edit_type,holder);

                  }else if(type.contains("spinner") ||type.contains("multiselect") ) {
                        // Choice types need seven '^'-separated parts after splitting: edit type,
                        // options reference, options database, options table, then the target
                        // database and table; part 0 is skipped.
                        String[] sp = type.split(Pattern.quote("^"));
                        String pref_edit_type = sp[1];
                        String pref_options_reference = sp[2];
                        String pref_options_dbname = sp[3];
                        String pref_options_table = sp[4];
                        String pref_dbname = sp[5];
                        String pref_table = sp[6];
                        showEditDialog(activity,labelText, shownValue, column_name, pref_dbname, pref_table, pref_options_reference,pref_options_dbname,pref_options_table,pref_edit_type,holder);
                  }
                }

            }
        });
    }


    /**
     * The row count follows labels only.
     */
    @Override
    public int getItemCount() {
        return labels.size();
    }


    /**
     * Caches the five views of row_layout_view_1 so binding does not look them up again.
     */
    public static class AttributeViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionView;
        public TextView subSectionView;
        public TextView firstLineView;
        public TextView secondLineView;
        public ImageView imageView;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            sectionView = itemView.findViewById(R.id.section);
            subSectionView = itemView.findViewById(R.id.sub_section);
            firstLineView = itemView.findViewById(R.id.firstLine);
            secondLineView = itemView.findViewById(R.id.secondLine);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Builds a dialog whose input depends on type: an EditText for text, mobile and number, a
     * spinner for spinner, and a tappable area for multiselect. On save it writes the column named
     * by attribute in the row of table_name whose id equals recordId. It then updates the tapped
     * row's subtitle and dismisses the dialog. Invalid or empty input shows a toast and keeps the
     * dialog open.
     */
    public void showEditDialog(Activity activity, String attribute, String currentValue, final String recordId, final String database_name, final String table_name, final String optionsId, final String optionsDbName, final String optionsTable, final String type, AttributeViewHolder holder) {

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel turned off, the dialog closes only from the save button's handlers.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_box_edit);

        ImageView icon=dialog.findViewById(R.id.a);
        icon.setImageResource(R.drawable.ic_update);
        final TextView textDialog = dialog.findViewById(R.id.text_dialog);

        final EditText etDialog = dialog.findViewById(R.id.et_dialog);
        final Spinner spinner = dialog.findViewById(R.id.spinner);
        final RelativeLayout relativeLayout = dialog.findViewById(R.id.multi);
        final TextView textView=dialog.findViewById(R.id.chkmul);
        Button btn_dialog = dialog.findViewById(R.id.btn_dialog);
        textDialog.setText(attribute);
// One layout holds all three inputs, so each branch hides the ones its type does not use.
if(type.equals("text")||type.equals("mobile")||type.equals("number")){
    etDialog.setText(currentValue);
    spinner.setVisibility(View.GONE);
relativeLayout.setVisibility(View.GONE);
}else if(type.equals("spinner")){
    populateSpinner(activity, optionsDbName, optionsTable, optionsId, spinner, currentValue);
    etDialog.setVisibility(View.GONE);
    relativeLayout.setVisibility(View.GONE);
    textView.setVisibility(View.GONE);
}else if(type.equals("multiselect")){
    // optionsId serves as the habit filter of the options query.
    loadOptionsByHabit(activity, optionsDbName, optionsTable, optionsId, currentValue);
    textView.setText(currentValue);
    etDialog.setVisibility(View.GONE);
    spinner.setVisibility(View.GONE);
    // Seeding the field with the shown value lets the save handler tell an untouched selection
    // from a new one.
    this.currentValue=currentValue;
    // Only registers a click on the multi area; the choice list opens when the user taps it.
    showMultiChoiceDialog(activity,names,ids,textView,relativeLayout,optionsId);
}




        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etDialog.getText().toString();
                if( type.equals("text")||type.equals("mobile")||type.equals("number")){

                    spinner.setVisibility(View.GONE);

                    // On failure the toast shows and nothing is written or dismissed.
                    if (isValid(type, etDialog)) {
                        ContentValues cv = new ContentValues();

                            cv.put(attribute, value);

                            database = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);
                            // The where clause is the literal text id=<recordId>, with no bound
                            // arguments.
                            database.update(table_name, cv, "id=" + recordId, null);
                            database.close();
                        System.out.println(attribute + "updated" + "id=" + recordId + " and table name is " + table_name);
                        // Only the visible text changes; the subtitles list keeps its old entry.
                        holder.secondLineView.setText(value);
                        Toast.makeText(activity, "Record updated", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else
                        Toast.makeText(activity, "Value required", Toast.LENGTH_LONG).show();

                } else if(type.equals("spinner")) {
                    // Position 0 is the hint row, which asks for a pick; value indexes are
                    // pos - 1, so position 3 reads values[2].
                    int pos =  spinner.getSelectedItemPosition();
                    if (pos <= 0) {
                        Toast.makeText(activity, "Please select the value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    System.out.println("slope " + values.get(pos-1));

                    // stored as "<id>delimit<value>"
                    String selected_value = String.valueOf(valueIds.get(pos - 1)+"delimit"+values.get(pos - 1));

                    System.out.println("selected val is=" + selected_value);
                    ContentValues cv = new ContentValues();

                        cv.put(attribute, selected_value);



                        database = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);


                        database.update(table_name, cv, "id=" + recordId, null);
                        database.close();


                    System.out.println(attribute + "updated" + "id=" + recordId + " and table name is " + table_name);
                    // Splitting on "delimit" gives the id and then the text, so "5delimitClay
                    // loam" shows "Clay loam".
                    String[] valueFinal=selected_value.split("delimit");

                    holder.secondLineView.setText(valueFinal[1]);
                    Toast.makeText(activity, "Record updated", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }else if(type.equals("multiselect")){
                    // If nothing is chosen (empty or the "Select Answer" placeholder) and this
                    // differs from the start value, a toast asks for a pick. If the start value is
                    // unchanged, the dialog closes without a write; anything else is saved. A row
                    // that showed "Select Answer" and was never changed therefore closes directly.
                    if ((AttributeAdapter.this.currentValue.equals("")||AttributeAdapter.this.currentValue.equals("Select Answer")) && !AttributeAdapter.this.currentValue.equals(currentValue)) {
                        Toast.makeText(activity, "Please select the value", Toast.LENGTH_LONG).show();
                } else if(AttributeAdapter.this.currentValue.equals(currentValue)){
                        Toast.makeText(activity, "Record updated", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }else {
                    System.out.println("val" + AttributeAdapter.this.currentValue);

                    ContentValues cv = new ContentValues();

                        cv.put(attribute, AttributeAdapter.this.currentValue);


                        database = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);


                        database.update(table_name, cv, "id=" + recordId, null);
                        database.close();
                    System.out.println(attribute + "updated" + "id=" + recordId + " and table name is " + table_name);
                    // The stored form "3,7delimitOak,Neem" splits into ids and names; the names
                    // part is kept in currentValue and shown in the row.
                    String[] valueFinal = AttributeAdapter.this.currentValue.split("delimit");

                    AttributeAdapter.this.currentValue = valueFinal[1];
                    holder.secondLineView.setText(AttributeAdapter.this.currentValue);
                    Toast.makeText(activity, "Record updated", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }

            }
            }

        });

        dialog.show();

    }




    /**
     * Maps each text-like type to its FieldValidator check; any other type, including spinner and
     * multiselect, passes.
     */
    public final boolean isValid(String type, EditText etDialog) {

        switch (type) {
            case "text":
                return FieldValidator.validateName(etDialog, true);
            case "number":
                return FieldValidator.validateDecimal(etDialog, true);
            case "mobile":
                return FieldValidator.validatePhone(etDialog, true);

            default:
                return true;
        }

    }

    /**
     * Makes the given view open a multi-choice AlertDialog over names. On OK it joins the checked
     * names and their ids with commas and stores "<ids>delimit<names>" in currentValue, or "" when
     * none is checked. The returned value is currentValue at registration time, before any choice,
     * so the result is read from the field later.
     */
    public final String showMultiChoiceDialog(final Activity activity, final ArrayList names, final ArrayList ids, final TextView textView, View view, final String optionsId) {

        // The item array is copied once, so the list matches names as loaded when the listener was
        // set.
        final String[] items = (String[]) names.toArray(new String[names.size()]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(R.string.select);
                // A fresh all-false array on each tap means earlier picks are not shown as checked
                // when the list is reopened.
                dialog.setMultiChoiceItems(items, new boolean[items.length],
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            }
                        });

                // OK sits on the negative button and cancel on the positive one; the handlers, not
                // the slots, decide what each does.
                dialog.setNegativeButton(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                ListView list = ((AlertDialog) dialog).getListView();
                                StringBuilder stringBuilder = new StringBuilder();
                                StringBuilder idBuilder = new StringBuilder();
                                // Checked state is read from the ListView when OK is pressed, so
                                // the item listener above needs no bookkeeping.
                                for (int i = 0; i < list.getCount(); i++) {
                                    if (list.isItemChecked(i)) {

                                        if (stringBuilder.length() > 0)
                                            stringBuilder.append(",");
                                        if (idBuilder.length() > 0)
                                            idBuilder.append(",");

                                        stringBuilder.append(list.getItemAtPosition(i));
                                        // ids.get(i) pairs with item i because items was built
                                        // from names, which is filled in the same order as ids.
                                        idBuilder.append(ids.get(i));

                                    }
                                }
                                // With nothing checked the placeholder returns and currentValue
                                // becomes "", which the save handler rejects unless the start
                                // value was also empty.
                                if (stringBuilder.toString().trim().equals("")) {
                                    textView.setText("Select Answer");

                                    stringBuilder.setLength(0);
                                    idBuilder.setLength(0);
                                    currentValue = "";

                                } else {
                                    textView.setText(stringBuilder);
                                    currentValue = idBuilder.toString() + "delimit" + stringBuilder;
                                    System.out.println("value of mammals" + currentValue);

                                }

                            }
                        });


                // Cancel only resets the label; currentValue keeps what the last OK stored, and
                // the save button still uses it.
                dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        textView.setText("Select Answer");

                    }
                });

                AlertDialog alertDialogObject = dialog.create();

                alertDialogObject.show();

            }
        });

        return currentValue;
    }

}
