/*
 * Converts an instant to an int of the form yyyyMMdd in the device's default time zone. The result
 * equals year * 10000 + month * 100 + day, so a later day always compares as a larger number. A
 * parse failure is printed and yields 0.
 */
package app.clean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static int toDateInt(long timeInMillis) {
        int result = 0;
        Date date = new Date(timeInMillis);
        String dateYYYYMMDDString = new SimpleDateFormat("yyyyMMdd").format(date);
        try {
            result = Integer.parseInt(dateYYYYMMDDString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the same result as toDateInt(System.currentTimeMillis()).
     */
    public static int getTodayDateInt() {
        int result = 0;
        Date date = new Date(System.currentTimeMillis());
        String dateYYYYMMDDString = new SimpleDateFormat("yyyyMMdd").format(date);
        try {
            result = Integer.parseInt(dateYYYYMMDDString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
