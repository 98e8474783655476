/*
 * Keeps one lifecycle callback object that, each time an activity is created, sets the JVM default
 * locale on that activity's resource configuration so its resource lookups follow that locale. The
 * other lifecycle hooks do nothing. Nothing happens until an Application registers this field.
 */
package zzw.library.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public class MultiLanguageUtils {

    /**
     * Applies the default locale to each activity as it is created.
     */
    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Resources resources = activity.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(Locale.getDefault());
            // Writing the configuration back makes later lookups through these resources use the
            // locale. onActivityCreated is dispatched from the activity's super.onCreate, so views
            // inflated after that call see it.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
