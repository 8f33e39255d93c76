/*
 * Turns months and timestamps into localized labels from the app's string resources. getMonthName
 * maps a zero-based month index, as Calendar.MONTH returns it, to one of twelve strings.
 * getRelativeDayLabel gives the today or yesterday label, or an empty string in every other case.
 */
package unnamed;

import java.util.Calendar;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.amigo.R;

public class DateLabels {

    public static String getMonthName(int monthInt) {

        // Any index outside 0 to 11 falls through the switch and returns this empty string.
        String monthLabel = "";

        switch (monthInt) {
            case 0:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_1);
                break;
            case 1:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_2);
                break;
            case 2:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_3);
                break;
            case 3:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_4);
                break;
            case 4:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_5);
                break;
            case 5:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_6);
                break;
            case 6:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_7);
                break;
            case 7:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_8);
                break;
            case 8:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_9);
                break;
            case 9:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_10);
                break;
            case 10:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_11);
                break;
            case 11:
                monthLabel = ThisApplication.context.getResources().getString(R.string.month_12);
                break;
        }

        return monthLabel;
    }

    public static String getRelativeDayLabel(long time) {

        String relativeDayLabel = "";
        Calendar setCalendar = Calendar.getInstance();
        setCalendar.setTimeInMillis(time);

        Calendar currentCalendar = Calendar.getInstance();

        // Dates are compared by day of year only within the same year: now on day 100 and time on
        // day 99 gives distance 1 and the yesterday label. Across a year boundary, such as time on
        // 31 December and now on 1 January, the result is empty, as it is for future times, where
        // distance is negative.
        if (currentCalendar.get(Calendar.YEAR) == setCalendar.get(Calendar.YEAR)) {

            int distance = currentCalendar.get(Calendar.DAY_OF_YEAR) - setCalendar.get(Calendar.DAY_OF_YEAR);
            if (distance == 0) {
                relativeDayLabel = ThisApplication.context.getResources().getString(
                        R.string.today);
            } else if (distance == 1) {
                relativeDayLabel = ThisApplication.context.getResources().getString(R.string.yesterday);
            }

        }

        return relativeDayLabel;
    }

}
