/*
 * Sets up process-wide state when the app starts. It installs a default uncaught-exception handler
 * and enables MultiDex before any other code runs. It then hands the application context to
 * AccessControl and AppPreferences, and opens the database only in the process whose name equals
 * the package name. The constructor stores the instance in a static field, so getInstance returns
 * it anywhere once the framework has created the application. onTerminate closes the database
 * again.
 */
package ru.calrerel.library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

import androidx.multidex.MultiDex;

import app.data.DatabaseHolder;

import app.reader.AccessControl;

import ru.calrerel.library.wrappers.AppPreferences;

import unnamed.CustomizedExceptionHandler;

public class MediatekaApplication extends Application {

    public static final Boolean DEBUG = false;
    private static MediatekaApplication sSelf;

    /**
     * The framework creates the application object once per process, so sSelf holds that object
     * for the life of the process.
     */
    public MediatekaApplication() {
        sSelf = this;
    }

    public static MediatekaApplication getInstance() {
        return sSelf;
    }

    /**
     * Finds this process's name by matching its pid against the running-process list. Returns an
     * empty string when the list is null or no entry matches, and the main-process check in
     * onCreate then fails, so the database is not opened.
     */
    private String getProcessName(final Context context) {
        final android.app.ActivityManager activityManager = (android.app.ActivityManager) context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList == null) return "";

        final int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo proc : procList) {
            if (proc.pid == myPid) {
                return proc.processName;
            }
        }

        return "";
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate and
        // before any class from them is used.
        MultiDex.install(base);

    }

    @Override
    public void onCreate() {
        // Installed before super.onCreate and the init calls below, so exceptions thrown during
        // that setup reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();
        AccessControl.setContext(this);
        AppPreferences.init(this);

        // The database is only opened in the main process
        if (getProcessName(getApplicationContext()).equals(getPackageName())) {
            DatabaseHolder.init(this);
        }
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closed unconditionally, including in processes where init was skipped.
        DatabaseHolder.close();
    }
}
