/*
 * Handles the OK button of a multi-choice question's dialog. It reads the checked rows from the
 * dialog's list, joins them into one comma-separated answer, shows it in the question's label,
 * stores it in the form's answers under the question id, and sets the form's basicValid flag. The
 * question's condition string can then show or hide other views in its layout, depending on
 * whether the answer contains a given option text. For type "1", an empty selection resets the
 * label and sets basicValid to false; every other path sets it to true.
 */
package fes.org.in.det_Meghalaya.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

public class MultiChoiceOkListener implements DialogInterface.OnClickListener {
    public final MultiChoiceListener listener;
    public MultiChoiceOkListener(MultiChoiceListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        ListView lv = ((AlertDialog)dialog).getListView();
        StringBuilder sb = new StringBuilder();
        // Join the checked items with commas.
        if (lv.isItemChecked(lv.getCount()-1)) {
            // With options Paddy, Maize and Millet, and the first and last checked, the result is
            // "Paddy,Millet". A comma goes before every item after the first.
            for (int i = 0; i < lv.getCount(); i++) {
                if (lv.isItemChecked(i)) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(lv.getItemAtPosition(i));
                }
            }
        } else {
            for (int i = 0; i < lv.getCount(); i++) {
                if (lv.isItemChecked(i)) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(lv.getItemAtPosition(i));
                }
            }
        }

        if(this.listener.type.equals("1")){

            if (sb.toString().trim().equals("")) {

                this.listener.answerView.setText("Select Answer");
                sb.setLength(0);
                // The answers map is not touched, so a value stored by an earlier OK for this
                // question stays in it.
                this.listener.form.basicValid= false;
            } else {

                this.listener.answerView.setText(sb);
                this.listener.answerView.setTextColor(Color.BLACK);

                String str = sb.toString().replaceAll("'", "\\_");
                // Apostrophes become underscores here too.
                this.listener.form.answers.put(listener.questionId, str);
                this.listener.form.basicValid= true;
                String result = String.valueOf(sb);

                try {
                    System.out.println("condition for multiselect" + this.listener.condition);

                    // A condition has the form targetId#optionText, and several are joined by the
                    // word delimit. A condition without # leaves every view as it is.
                    if (listener.condition.contains("#")) {
                        if (listener.condition.contains("delimit")) {

                            // Trace: "101#Yes delimit 102#No" splits into "101#Yes " and "
                            // 102#No". Spaces are removed from each id and each option text is
                            // trimmed, so the answer "Yes,Maybe" shows view 101 and hides view
                            // 102.
                            List<String> arr = Arrays.asList(listener.condition.split("delimit"));
                            for (int i = 0; i < arr.size(); i++) {
                                String[] condition = arr.get(i).split("#");
                                String viewIdText = condition[0];  //view
                                String ans = condition[1];

                                String targetId = viewIdText.replace(" ", "");
                                System.out.println("test" + result);
                                System.out.println("test" + targetId + "test" + ans);
                                ans = ans.trim();
                                targetId = targetId.trim();
                                System.out.println(result.contains(ans));
                                // The test is a substring match on the joined answer, so the
                                // option text "No" also matches an answer such as "None".
                                if (result.contains(ans)) {
                                    // The second findViewById runs on the found view and returns
                                    // that same view, because a view matches its own id. A missing
                                    // id gives null, and the resulting exception is printed by the
                                    // catch below, which skips any later conditions.
                                    listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                                } else {

                                    listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                                }
                            }

                        }
                        else {
                            // This branch does not trim. A condition such as " 101#Yes" makes
                            // parseInt throw, and the exception is printed without changing any
                            // view.
                            String[] condition = listener.condition.split("#");
                            String targetId = condition[0];
                            String ans = condition[1];

                            if (result.contains(ans)) {
                                listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                            } else {

                                listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else {

            // Assign value to the correct question ID and update the
            // textview.
            if (sb.toString().trim().equals("")) {

                this.listener.answerView.setText("Select Answer");
                sb.setLength(0);
                this.listener.form.basicValid = true;
            } else {
                this.listener.answerView.setText(sb);
                this.listener.answerView.setTextColor(Color.BLACK);
                String str = sb.toString().replaceAll("'", "\\_");
                this.listener.form.answers.put(listener.questionId, str);
                this.listener.form.basicValid = true;
                String result = String.valueOf(sb);
                try {
                    // Only a single targetId#optionText condition is applied here. Text joined
                    // with delimit is not split into separate conditions.
                    if (listener.condition.contains("#")) {

                        String[] condition = listener.condition.split("#");
                        String targetId = condition[0];
                        String ans = condition[1];

                        if (result.contains(ans)) {
                            listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.VISIBLE);
                        } else {

                            listener.layout.findViewById(Integer.parseInt(targetId)).findViewById(Integer.parseInt(targetId)).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
            // For types other than "1", basicValid ends true whether or not anything was selected.
            this.listener.form.basicValid = true;
        }
    }
}
