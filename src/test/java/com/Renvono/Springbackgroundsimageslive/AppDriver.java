package com.Renvono.Springbackgroundsimageslive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

/** Starts the app as its launcher does and reaches its stored state, for the tests. */
final class AppDriver {

    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("outbound", Application.MODE_PRIVATE);
    }

    /** Runs ImageLoadTask's decodes when the test lets them run. */
    static PausedExecutorService decodes;

    static String setting(String key) {
        return prefs().getString(key, "");
    }

    /** Launches the activity that the manifest's launcher intent names and runs what it posted. */
    static ActivityController<WallpaperActivity> launch() throws Exception {
        decodes = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(decodes);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<WallpaperActivity> controller =
                Robolectric.buildActivity((Class<WallpaperActivity>) activity, launch).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        decodes.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches once so that the settings and the default config are stored, edits that config, launches again. */
    static ActivityController<WallpaperActivity> relaunchWith(Consumer<AdConfig> edit) throws Exception {
        launch();
        AdConfig config = cachedConfig();
        edit.accept(config);
        cacheConfig(config);
        return launch();
    }

    /** A placement rule string as class PlacementRule reads it, with free daily caps and no limit. */
    static String rule(String networkSetting, String adKey, long offset) {
        return setting(networkSetting) + "," + adKey + ",5,5,0,1,1000," + offset;
    }

    static int shown(String tag, String adKey) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.endsWith(": " + adKey) ? 1 : 0;
        }
        return count;
    }

    static AdConfig cachedConfig() {
        return new Gson().fromJson(setting("realtime"), AdConfig.class);
    }

    static void cacheConfig(AdConfig config) {
        prefs().edit().putString("realtime", new Gson().toJson(config)).apply();
    }

    /** Clears the process-wide state of InterstitialAds, as a new process would have it. */
    static void resetAds() throws Exception {
        for (Field field : InterstitialAds.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
        }
    }
}
