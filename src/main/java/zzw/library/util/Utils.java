package zzw.library.util;

import android.app.Application;
import android.content.Context;

import androidx.databinding.ObservableField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the application context and the network-reachable flag.
 */
public class Utils {

    private static Context context;

    private static final ObservableField<Boolean> isNetWork = new ObservableField<>(true);

    private Utils() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Set to false when the server cannot be reached.
     */
    public static ObservableField<Boolean> getIsNetWork() {
        return isNetWork;
    }

    /**
     * Whole minutes from one "yyyy-MM-dd HH:mm:ss" stamp to another, e.g. 23:05:00 to 23:27:30
     * gives 22. An unreadable stamp gives 0.
     */
    public static long getMin(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
