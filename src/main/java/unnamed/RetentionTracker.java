/*
 * Reports retention checkpoints (days 1, 3, 5, 7 and 30, counted from the install day), each at
 * most once. requestCheck sets a flag in private preferences, and until it is set checkRetention
 * does nothing. The first checked call only saves the install time. Later calls compute the day
 * number, and if it is a checkpoint not yet in the JSON list of recorded days, they record it and
 * then notify the listener. All of this state lives in one preferences file shared by these
 * methods.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Retention tracking:
 * #1 On the first check the install date is stored
 * #2 On later checks the day difference between the install date and now is computed
 * #3 If the day difference is a checkpoint that has not been recorded yet,
 *      it is recorded and the listener is notified
 */
public class RetentionTracker {

    /**
     * Holds boxed Long values, so contains matches the autoboxed long day number.
     */
    private static final ArrayList<Long> checkpointDays  = new ArrayList<>(
            Arrays.<Long>asList(1L, 3L, 5L, 7L, 30L)
    );

    private static final Gson jsonConverter = new Gson();

    public static void requestCheck(Context context) {
        context.getSharedPreferences(
                "ru.pelraro.amigo.util.Retention",
                Context.MODE_PRIVATE
        ).edit()
                .putBoolean(
                "ru.pelraro.amigo.util.Retention.SHOULD_CHECK_RETENTION",
                true
        )
        .apply();
    }

    private static boolean shouldCheck(Context context) {
        return context.getSharedPreferences(
                "ru.pelraro.amigo.util.Retention",
                Context.MODE_PRIVATE
        ).getBoolean(
                "ru.pelraro.amigo.util.Retention.SHOULD_CHECK_RETENTION",
                false
        );
    }

    public static void checkRetention(Context context, RetentionListener retentionListener) {
        // Load prefs
        if (!shouldCheck(context)) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "ru.pelraro.amigo.util.Retention",
                Context.MODE_PRIVATE
        );

        // Check date
        long installDate = pref.getLong(
                "ru.pelraro.amigo.util.Retention.INSTALL_DATE_KEY",
                0
        );

        // Zero means no install time has been saved; the first checked call takes the else branch
        // and reports nothing.
        if (installDate > 0) {
            Calendar installDateCal = Calendar.getInstance();
            installDateCal.setTimeInMillis(installDate);

            // Day numbers start at 1 on the install day. Installed Monday 22:00 and checked Monday
            // 23:00 gives 0 whole days plus 1, which is checkpoint 1. Checked Tuesday 09:00, it
            // gives 1 plus 1, day 2, which is not a checkpoint.
            long dayDiff = daysBetween(installDateCal, Calendar.getInstance()) + 1;
            if (checkpointDays.contains(dayDiff) && !isDayRecorded(context, dayDiff)) {
                // Recording before notifying means a checkpoint stays marked as done even if the
                // listener throws.
                recordDay(context, dayDiff);
                Log.i("Retention", "Got retention for dayDiff=" + dayDiff);
                retentionListener.onRetention(dayDiff);
            }

        } else {
            // No install date yet: simply store it
            pref.edit().putLong(
                    "ru.pelraro.amigo.util.Retention.INSTALL_DATE_KEY",
                    Calendar.getInstance().getTimeInMillis()
            ).apply();
        }

    }

    /**
     * Measures from the start date's midnight, so the count grows each time the end time passes
     * another full 24 hours after that midnight.
     */
    private static long daysBetween(Calendar startDateInput, Calendar endDateInput) {

        // Calendar object for the first opening date truncated to midnight
        Calendar startDate = startOfDay(startDateInput);

        // Calendar object for the current opening date
        Calendar endDate = endDateInput;
        long endInstant = endDate.getTimeInMillis();

        long startInstant = startDate.getTimeInMillis();
        long diffInMilli = endInstant - startInstant;
        // The conversion truncates, so any partial day adds nothing.
        long diffInDays = TimeUnit.DAYS.convert(diffInMilli, TimeUnit.MILLISECONDS);

        return diffInDays;
    }

    private static Calendar startOfDay(Calendar dateCal) {
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.setTimeInMillis(dateCal.getTimeInMillis());
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        return startOfDay;
    }

    private static boolean isDayRecorded(Context context, long dayDiff) {
        SharedPreferences pref = context.getSharedPreferences(
                "ru.pelraro.amigo.util.Retention",
                Context.MODE_PRIVATE
        );

        // A missing list means no checkpoint has been recorded yet.
        if (pref.getString("ru.pelraro.amigo.util.Retention.IS_DAY_CHECKED_KEY", null) != null) {

            List<Long> isDayChecked = (List<Long>) jsonConverter.fromJson(
                    pref.getString("ru.pelraro.amigo.util.Retention.IS_DAY_CHECKED_KEY", null),
                    new TypeToken<List<Long>>(){}.getType()
            );

            return isDayChecked.contains(dayDiff);
        } else {
            return false;
        }
    }

    private static void recordDay(Context context, Long dayDiff) {
        SharedPreferences pref = context.getSharedPreferences(
                "ru.pelraro.amigo.util.Retention",
                Context.MODE_PRIVATE
        );

        List<Long> isDayChecked;
        if (pref.getString("ru.pelraro.amigo.util.Retention.IS_DAY_CHECKED_KEY", null) == null) {
            isDayChecked = new ArrayList<>();
        } else {
            isDayChecked = (List<Long>) jsonConverter.fromJson(
                    pref.getString("ru.pelraro.amigo.util.Retention.IS_DAY_CHECKED_KEY", null),
                    new TypeToken<List<Long>>() {}.getType()
            );
        }

        // Appended without a duplicate check; checkRetention calls isDayRecorded first.
        isDayChecked.add(dayDiff);
        pref.edit().putString(
                "ru.pelraro.amigo.util.Retention.IS_DAY_CHECKED_KEY",
                jsonConverter.toJson(isDayChecked)
        ).apply();
    }

    public interface RetentionListener {
        void onRetention(long dayDiff);
    }
}
