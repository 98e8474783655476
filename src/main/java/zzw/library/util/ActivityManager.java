/*
 * Process-wide list of live activities held in one eagerly created instance. Activities are added
 * and removed through addActivity and removeActivity, and finishActivity closes every listed
 * activity of one class.
 */
package zzw.library.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities (not android.app.ActivityManager).
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every live activity of exactly this class.
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy, so removing entries from activities inside the loop does not throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Requires an exact class match, so an instance of a subclass of cls is left running.
            if (activity.getClass() == cls) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
