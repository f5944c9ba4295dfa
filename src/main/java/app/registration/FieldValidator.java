/*
 * Checks EditText contents and shows or clears the field's inline error to match. Every check
 * trims the text first, and validateText is the shared core: it clears any old error, rejects
 * blank mandatory input, then matches the whole text against a regex. The typed helpers only
 * supply a regex and an error message to it. Non-mandatory fields always pass, even when their
 * text does not match.
 */
package app.registration;

import android.widget.EditText;

import java.util.regex.Pattern;

public class FieldValidator {

    public static boolean isNotEmpty(EditText editText) {
        // Only surrounding whitespace is removed, so a field holding just spaces counts as empty
        // and gets the error.
        String text = editText.getText().toString().trim();
        editText.setError(
                text.length() == 0 ? "Enter Valid Value" : null
        );
        return text.length() != 0;

    }

    public static boolean validatePhone(EditText editText, boolean isMandatory) {
        return validateText(editText, "\\d{10}", "###-#######", isMandatory);
    }

    public static boolean validateText(EditText editText, String regex, String errorMessage, boolean isMandatory) {
        // The trimmed text is what the regex sees, so " 9876543210 " passes the phone check.
        String text = editText.getText().toString().trim();

        // clearing the error, if it was previously set by some other values
        editText.setError(null);

        // isNotEmpty sets the "Enter Valid Value" error itself, so this branch needs no setError.
        if(isMandatory && !isNotEmpty(editText)) {
            return false;
        } else if (isMandatory && !Pattern.matches(regex, text)) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }

    public static boolean validateDecimal(EditText editText, boolean isMandatory) {
        // Optional sign, optional integer part with a dot, then at least one digit: "-3.5" and
        // ".5" pass, "5." fails because no digit follows the dot.
        return validateText(editText, "[+-]?([0-9]*[.])?[0-9]+", "Enter Valid Value", isMandatory);
    }

    public static boolean validateName(EditText editText, boolean isMandatory) {
        return validateText(editText, "^[A-Za-z\\\\s\\s]{1,}[\\\\.]{0,1}[A-Za-z\\\\s]{0,}$", "Enter Valid Value", isMandatory);
    }

    public static boolean validatePercent(EditText editText, boolean isMandatory) {
        // Accepts whole numbers 0 to 100 with no leading zero: "7", "42" and "100" pass, "05" and
        // "101" fail.
        return validateText(editText, "^[0-9]$|^[1-9][0-9]$|^(100)$", "Enter Valid Value", isMandatory);
    }
}
