/*
 * Resets a multi-choice question's label to "Select Answer" when its dialog's Cancel button is
 * pressed. Stored answers are left untouched.
 */
package fes.org.in.det_Meghalaya.form;

import android.content.DialogInterface;

public class MultiChoiceCancelListener implements DialogInterface.OnClickListener {
    public final MultiChoiceListener listener;
    public MultiChoiceCancelListener(MultiChoiceListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.listener.answerView.setText("Select Answer");
    }

}
