package app.util;

import java.util.Calendar;

/**
 * Identifies the week a calendar's time falls in, by the calendar's own week rules (first day of
 * the week and minimal days in the first week). Two times give the same value only when they are
 * in the same week.
 */
public class DateCalculator {

    public Calendar calendar;

    public DateCalculator(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Returns week-year * 100 + week of year, e.g. 202407 for week 7 of 2024. The last days of
     * December that belong to week 1 count for the next year, and the first days of January that
     * belong to the last week count for the year before.
     */
    public int calculate() {
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER && week == 1) {
            year++;
        } else if (month == Calendar.JANUARY && week > 50) {
            year--;
        }
        return year * 100 + week;
    }
}
