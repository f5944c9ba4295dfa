package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date and time as text. getCurrentDateTime names files, so it has no spaces or colons.
 */
public class DateHelper {

    public String getDate() {
        return format("yyyy-MM-dd");
    }

    public String getDateTime() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public String getCurrentDate() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public String getCurrentDateTime() {
        return format("yyyyMMdd_HHmmss");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
