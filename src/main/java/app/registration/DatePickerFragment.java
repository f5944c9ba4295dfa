package app.registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import b.j.a.c_2;

import java.util.Calendar;

public class DatePickerFragment extends c_2 {

    /**
     * The result of h() is cast to OnDateSetListener, so it must implement that interface or
     * ClassCastException is thrown.
     */
    @Override
    public Dialog n1(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(h(), (DatePickerDialog.OnDateSetListener) h(), year, month, day);
    }

}
