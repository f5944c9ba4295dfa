package fes.org.in.det_Meghalaya.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This class implements the OnClickListener interface and creates a custom listener specifically for multi-choice questions in the form. It allows the user to select multiple options from a list and updates the associated TextView with the chosen options.
 */
public class MultiChoiceListener implements View.OnClickListener {
    public final String title;
    public final String type;
    public final String[] options;
    public final TextView answerView;
    public final String questionId;
    public final String condition;
    public final LinearLayout layout;
    public final dynamic_form form;

    /**
     * form is also used as the dialog context, so it must be an activity. condition holds
     * "viewId#answer" rules that are read by the OK listener.
     */
    public MultiChoiceListener(dynamic_form form, String title, String[] options,
                               String type, TextView answerView, String id, String condition, LinearLayout layout) {
        this.form = form;
        this.title = title;
        this.options = options;
        this.type = type;
        this.answerView = answerView;
        this.questionId = id;
        this.condition = condition;
        this.layout = layout;
    }

    //Used to handle the onclick event of the user.
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.form);
        builder.setTitle(this.title);
        // A fresh all-false array is made on every click, so earlier selections are not
        // pre-checked when the dialog reopens.
        builder.setMultiChoiceItems(options, new boolean[this.options.length],
                new DialogInterface.OnMultiChoiceClickListener() {
                    // Nothing is needed here; the dialog's ListView tracks the checks and the OK
                    // listener reads them back.
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }
                });
        // The OK label sits in the negative slot and Cancel in the positive one. Their listeners
        // follow the labels, not the slots.
        builder.setNegativeButton("OK", new MultiChoiceOkListener(this));
        builder.setPositiveButton("Cancel", new MultiChoiceCancelListener(this));
        builder.create().show();
    }

}
