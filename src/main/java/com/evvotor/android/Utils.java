package com.evvotor.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.evvotor.android.api.models.SuccessfulAnswerWithTime;
import com.evvotor.tv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: login validation, toasts, sizes, and formatting of the server's unix-second
 * times in the device's time zone.
 */
public class Utils {

    /**
     * Digits in a full national number, as PhoneNumberFormatter keeps them.
     */
    private static final int PHONE_DIGITS_COUNT = 10;

    private static final Locale RU = new Locale("ru");

    /**
     * Takes the login field text as PhoneNumberFormatter leaves it, e.g. "916 123-45 67": only
     * digits and the separators " -+()" that clearLogin strips, with ten digits in all.
     */
    public static boolean isPhoneNumber(String text) {
        if (text == null || !text.matches("[\\d \\-+()]+")) {
            return false;
        }
        return text.replaceAll("\\D", "").length() == PHONE_DIGITS_COUNT;
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Width for drop-downs and popups: half of the screen width, in pixels.
     */
    public static int getPopupWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels / 2;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * "dd.MM.yyyy", e.g. a package's valid_before.
     */
    public static String getDate(long unixSeconds) {
        return format("dd.MM.yyyy", unixSeconds);
    }

    /**
     * "dd.MM.yyyy HH:mm", e.g. a program card's start.
     */
    public static String getDateTime(long unixSeconds) {
        return format("dd.MM.yyyy HH:mm", unixSeconds);
    }

    /**
     * Day header of the program list, e.g. "понедельник, 5 марта".
     */
    public static String getDateWithDay(long unixSeconds) {
        return format("EEEE, d MMMM", unixSeconds);
    }

    /**
     * "HH:mm", the start time before a program's name.
     */
    public static String getTime(long unixSeconds) {
        return format("HH:mm", unixSeconds);
    }

    /**
     * A duration in milliseconds as hours and minutes, "H:mm"; 90 minutes gives "1:30".
     */
    public static String formatMillisToTime(long millis) {
        long minutes = millis / 1000 / 60;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The record storage left after a record or unrecord: max_user_storage_time minus
     * user_storage_time, both in seconds, as a message for the user.
     */
    public static String getRestOfTime(SuccessfulAnswerWithTime answer) {
        long restSeconds = Math.max(0, answer.max_user_storage_time - answer.user_storage_time);
        long restMinutes = restSeconds / 60;
        return App.getContext().getString(R.string.record_rest_of_time, restMinutes / 60, restMinutes % 60);
    }

    /**
     * True once the program's end (unix seconds) has passed.
     */
    public static boolean isEpgInPast(long dateEnd) {
        long now = System.currentTimeMillis() / 1000;
        return now > dateEnd;
    }

    /**
     * True while now lies strictly between start and end (unix seconds).
     */
    public static boolean isCurrentEpg(long dateStart, long dateEnd) {
        long now = System.currentTimeMillis() / 1000;
        return now > dateStart && now < dateEnd;
    }

    private static String format(String pattern, long unixSeconds) {
        return new SimpleDateFormat(pattern, RU).format(new Date(unixSeconds * 1000));
    }

    public interface OnRecyclerItemClickListener {
        void onRecyclerItemClick(View view, Object item);
    }

    /**
     * A channel's catch-up type; the server sends it as the code or as the name.
     */
    public enum CathupType {
        AUTO(1, "auto");

        private int code;
        private String name;

        CathupType(int _code, String _name) {
            code = _code;
            name = _name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
