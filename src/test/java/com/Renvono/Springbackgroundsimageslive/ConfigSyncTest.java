/*
 * Checks how launch syncs the ad config with a Firebase Realtime Database node at setting races
 * plus setting risky, which holds a RemoteState. It also checks how the preference cache (prior
 * under blog, config JSON under realtime) is applied. Play Services is faked by installing its
 * package in the shadow package manager; without it, or with no network, only the cache is used.
 * Before each test the InterstitialAds static state and FirebaseDatabase's cached instance are
 * cleared.
 */
package com.Renvono.Springbackgroundsimageslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Config sync, apply config and the weaver message screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetAds();
        // Nulls FirebaseDatabase's private static instance field by reflection, so the database
        // object of an earlier test is not reused here.
        java.lang.reflect.Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    @Test
    public void firstLaunchSeedsTheEmptyNodeWithTheDefaults() throws Exception {
        installPlayServices();
        WallpaperActivity activity = AppDriver.launch().get();

        // On an empty node, launch writes prior equal to the exposing threshold together with the
        // default config, whose deprived21 is empty; the same prior lands in remotePrior and blog.
        RemoteState node = read(node(), RemoteState.class);
        long threshold = Long.parseLong(AppDriver.setting("exposing"));
        assertEquals(threshold, node.prior);
        assertEquals(AppDriver.setting("median"), node.never.jeanne);
        assertEquals("", node.never.deprived21);
        assertEquals(threshold, activity.remotePrior.longValue());
        assertEquals(threshold, AppDriver.prefs().getLong("blog", 0));
    }

    @Test
    public void anotherPriorOnTheServerReplacesTheCacheAndOpensWeaver() throws Exception {
        installPlayServices();
        AppDriver.launch();
        RemoteState server = read(node(), RemoteState.class);
        // Raising prior by one makes the server copy differ from the cache, and kerr 1 asks for
        // the weaver screen.
        server.prior += 1;
        server.never.kerr = 1;
        server.never.jeanne = "server";
        node().setValue(server);

        WallpaperActivity activity = AppDriver.launch().get();

        assertEquals(server.prior, AppDriver.prefs().getLong("blog", 0));
        assertEquals("server", AppDriver.cachedConfig().jeanne);
        // The server config replaces the cache, and with kerr 1 the launch starts weaver.
        assertEquals(weaver.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesOrNetworkTheCacheAppliesOnceItsPriorReachedTheThreshold() throws Exception {
        AppDriver.launch();
        AdConfig config = AppDriver.cachedConfig();
        // brit set to the raymond setting is what turns shami true once the cache applies.
        config.brit = AppDriver.setting("raymond");
        AppDriver.cacheConfig(config);

        AppDriver.launch();
        assertTrue(AppDriver.prefs().getBoolean("shami", false));

        long threshold = Long.parseLong(AppDriver.setting("exposing"));
        // One below the threshold, the cache is not applied and shami goes false.
        AppDriver.prefs().edit().putLong("blog", threshold - 1).apply();
        AppDriver.launch();
        assertFalse(AppDriver.prefs().getBoolean("shami", false));

        installPlayServices();
        AppDriver.prefs().edit().putLong("blog", threshold).apply();
        // With Play Services present but no active network, the cache at the threshold still
        // applies, and the node is never written, so it reads null.
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppDriver.launch();
        assertTrue(AppDriver.prefs().getBoolean("shami", false));
        assertNull(read(FirebaseDatabase.getInstance().getReference(AppDriver.setting("races") + AppDriver.setting("risky")), RemoteState.class));
    }

    @Test
    public void competencyStaysOnlyWhileTheLaunchValueIsWithinMention() throws Exception {
        // mention 0 turns competency off, while mention equal to the exposing threshold keeps it
        // on.
        AppDriver.relaunchWith(c -> c.mention = 0);
        assertFalse(AppDriver.prefs().getBoolean("competency", true));

        AppDriver.relaunchWith(c -> c.mention = Long.parseLong(AppDriver.setting("exposing")));
        assertTrue(AppDriver.prefs().getBoolean("competency", false));
    }

    @Test
    public void weaverShowsTheConfigMessageAndOpensItsLink() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.kerr = 1).get();

        // The screen is built from the weaver intent the activity started, and it reads its config
        // from the realtime cache.
        weaver screen = Robolectric.buildActivity(weaver.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(AppDriver.setting("median"), ((TextView) screen.findViewById(R.id.jeanne)).getText().toString());
        assertEquals(AppDriver.setting("sapiens"), ((TextView) screen.findViewById(R.id.lack)).getText().toString());
        screen.findViewById(R.id.porsche).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(AppDriver.setting("maya")), view.getData());
    }

    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        // Only the package name is set, and that is enough for launch to take the Play Services
        // path.
        playServices.packageName = "com.google.android.gms";
        shadowOf(AppDriver.app().getPackageManager()).installPackage(playServices);
    }

    private static DatabaseReference node() {
        return FirebaseDatabase.getInstance().getReference(AppDriver.setting("races") + AppDriver.setting("risky"));
    }

    private static <T> T read(DatabaseReference reference, Class<T> type) {
        // A one-element array lets the anonymous listener hand out its value, since the locals it
        // captures must be effectively final.
        Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling runs the listener before the return; with no data or a cancelled read the result
        // is null.
        AppDriver.idle();
        return type.cast(value[0]);
    }
}
