/*
 * Keeps a process-wide copy of the application context and of the current locale's language code.
 * Both are set in onCreate, and the language is updated on each configuration change. The
 * activities read the language to pick Chinese names when it equals "zh".
 */
package net.vallevel.go4goClientFree;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class MyApplication extends Application {
    public static String language;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        language = configuration.locale.getLanguage();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        language = Locale.getDefault().getLanguage();
    }
}
