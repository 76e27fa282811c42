/*
 * Drives the real launch through AppDriver and checks the interstitial paths. A placement rule
 * string is written into the cached config's deprived21 or deprived22, and the app is launched
 * again. A show is counted from log lines under the network's tag that end in the ad key. Each
 * test starts from cleared InterstitialAds static state, so no preload or counter leaks between
 * tests, and gallery scrolling is simulated by asking the activity's adapter for views.
 */
package com.Renvono.Springbackgroundsimageslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Interstitials of the three networks, the sage pause screen, the scroll interstitial and resume. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private String placement3;
    private String placement4;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetAds();
        AppDriver.launch();
        // The placement names come from stored settings, which exist only after the launch above.
        placement3 = AppDriver.setting("browns");
        placement4 = AppDriver.setting("truck");
    }

    @Test
    public void admobShowsPlacement3ThroughShowLoadedUnderItsDailyShowCap() throws Exception {
        // Rule fields: network from setting varies, key unit3, show cap 1, click cap 5, no free
        // skips, every 1st, limit 1000, offset 0, so this launch shows once.
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.deprived21 = AppDriver.setting("varies") + ",unit3,1,5,0,1,1000,0").get();

        assertEquals(1, AppDriver.shown("AdMob", "unit3"));
        assertEquals(1, InterstitialAds.showsToday(activity, placement3));
        // The single show is counted both under placement3 and under the setting named elvis.
        assertEquals(1, InterstitialAds.showsToday(activity, AppDriver.setting("elvis")));

        // A second launch the same day stays at one show, because the show cap of 1 is used up.
        AppDriver.launch();
        assertEquals(1, AppDriver.shown("AdMob", "unit3"));
    }

    @Test
    public void defaultConfigAsksNoNetwork() throws Exception {
        AppDriver.launch();
        // The default config's rule strings are empty, so PlacementRule never gets eight parts and
        // keeps its network empty.
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertNull(InterstitialAds.loadPlacement);
    }

    @Test
    public void facebookShowsPlacement3FromItsLoadCallback() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.deprived21 = AppDriver.rule("unpleasant", "fb3", 0)).get();

        assertEquals(1, AppDriver.shown("FacebookAds", "fb3"));
        // Unlike the AdMob path above, the Facebook show is expected to leave placement3's
        // showsToday at 0.
        assertEquals(0, InterstitialAds.showsToday(activity, placement3));
    }

    @Test
    public void unityShowsPlacement3AndCountsEachFinishUnderItsOwnPlacement() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> {
            c.deprived21 = AppDriver.rule("trails", "game#video3", 0);
            c.deprived22 = AppDriver.rule("trails", "game#video4", 0);
        }).get();
        // The rule's key is game#video3, yet the UnityAds log is matched on video3.
        assertEquals(1, AppDriver.shown("UnityAds", "video3"));
        assertTrue(InterstitialAds.isPreloadReady(activity));

        // One cell past cellsToInterstitial brings the placement4 show, after which each placement
        // has one click counted.
        buildCells(activity, cellsToInterstitial(activity) + 1);

        assertEquals(1, AppDriver.shown("UnityAds", "video4"));
        assertEquals(1, InterstitialAds.clicksToday(activity, placement3));
        assertEquals(1, InterstitialAds.clicksToday(activity, placement4));
    }

    @Test
    public void destroyingTheActivityDestroysTheFacebookPreload() throws Exception {
        ActivityController<WallpaperActivity> controller = AppDriver.relaunchWith(c -> c.deprived22 = AppDriver.rule("unpleasant", "fb4", 0));
        assertTrue(InterstitialAds.isPreloadReady(controller.get()));

        controller.destroy();
        // Destroy must drop the Facebook preload, so the same activity object no longer reports
        // one.
        assertFalse(InterstitialAds.isPreloadReady(controller.get()));
    }

    @Test
    public void unknownNetworkShowsNoAdButTheDebugToast() throws Exception {
        AppDriver.relaunchWith(c -> {
            c.brit = AppDriver.setting("raymond");
            c.deprived22 = AppDriver.rule("elvis", "x", 0);
        });
        // With brit set to the raymond setting and an unknown network, the expected result is the
        // ruchir toast and no AdMob log.
        assertEquals(AppDriver.setting("ruchir"), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
    }

    @Test
    public void isAdDueSkipsTheFreeCountThenShowsEveryNthBelowTheLimit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // definedp is preset to 5 before the calls.
        AppDriver.prefs().edit().putLong("definedp", 5).apply();
        boolean[] due = new boolean[7];
        for (int i = 0; i < due.length; i++) {
            // Free skips 2, show every 3, limit 6: calls 1 and 2 use up the skips, calls 3 and 6
            // are due, and calls 4, 5 and 7 are not.
            due[i] = InterstitialAds.isAdDue(activity, "p", 2L, 3L, 6L);
        }
        assertEquals("[false, false, true, false, false, true, false]", java.util.Arrays.toString(due));

        AppDriver.prefs().edit().putLong("carlsbadq", 0).putLong("definedq", 6).apply();
        // With definedq already at the limit 6, even no skips and every 1 give false.
        assertFalse(InterstitialAds.isAdDue(activity, "q", 0L, 1L, 6L));
    }

    @Test
    public void anOffsetOpensSageWhichReturnsOkAndTheAdShows() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.deprived21 = AppDriver.rule("varies", "unit3", 1500)).get();

        // Offset 1500 makes the activity start sage for a result, carrying 1500 in finds, instead
        // of showing the ad at once.
        Intent pause = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1500, pause.getLongExtra("finds", 0));
        // Robolectric does not start the recorded activity, so the test builds sage from the
        // captured intent.
        ActivityController<sage> sageScreen = Robolectric.buildActivity(sage.class, pause).setup();
        assertEquals(AppDriver.setting("vauxhall"), ((TextView) sageScreen.get().findViewById(R.id.treasury)).getText().toString());
        assertFalse(sageScreen.get().isFinishing());
        // Advancing the main looper 1500 ms fires sage's delayed runnable, which sets RESULT_OK
        // and finishes; the ad still waits for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(sageScreen.get().isFinishing());
        assertEquals(0, AppDriver.shown("AdMob", "unit3"));

        // Delivering sage's result by hand runs the activity's onActivityResult, which now shows
        // the ad.
        shadowOf(activity).receiveResult(pause, shadowOf(sageScreen.get()).getResultCode(), null);
        assertEquals(1, AppDriver.shown("AdMob", "unit3"));
    }

    @Test
    public void leavingSageWithBackShowsNoAd() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.deprived21 = AppDriver.rule("varies", "unit3", 1500)).get();
        Intent pause = shadowOf(activity).getNextStartedActivityForResult().intent;
        sage sageScreen = Robolectric.buildActivity(sage.class, pause).setup().get();

        // Back finishes sage first with the default cancelled result, so the later runnable sees
        // isFinishing and leaves it cancelled.
        sageScreen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        shadowOf(activity).receiveResult(pause, shadowOf(sageScreen).getResultCode(), null);
        assertEquals(0, AppDriver.shown("AdMob", "unit3"));
    }

    @Test
    public void galleryCellsShowThePlacement4PreloadAfterPyaremohanPlusFive() throws Exception {
        WallpaperActivity activity = AppDriver.relaunchWith(c -> c.deprived22 = AppDriver.rule("varies", "unit4", 0)).get();
        assertTrue(InterstitialAds.isPreloadReady(activity));

        // Exactly cellsToInterstitial cells stop one short, and the next cell shows the preloaded
        // ad.
        buildCells(activity, cellsToInterstitial(activity));
        assertEquals(0, AppDriver.shown("AdMob", "unit4"));
        buildCells(activity, 1);
        assertEquals(1, AppDriver.shown("AdMob", "unit4"));
        assertEquals(1, InterstitialAds.showsToday(activity, placement4));
    }

    @Test
    public void resumeRequestsANewPreloadOnceTheLastWasShown() throws Exception {
        ActivityController<WallpaperActivity> controller = AppDriver.relaunchWith(c -> c.deprived22 = AppDriver.rule("varies", "unit4", 0));
        WallpaperActivity activity = controller.get();
        Object shownAd = InterstitialAds.adMobAd;
        buildCells(activity, cellsToInterstitial(activity) + 1);
        assertEquals(1, AppDriver.shown("AdMob", "unit4"));
        // The show consumes the preload, so none is ready until another is requested.
        assertFalse(InterstitialAds.isPreloadReady(activity));

        // Pause then resume asks for a new preload, and idle runs the posted load.
        controller.pause().resume();
        AppDriver.idle();

        assertNotSame(shownAd, InterstitialAds.adMobAd);
        assertTrue(InterstitialAds.isPreloadReady(activity));
    }

    /** Cells still to build before the one that brings the first interstitial: pyaremohan + 5 in all. */
    private static int cellsToInterstitial(WallpaperActivity activity) {
        // For example, pyaremohan 3 and scrollCount 2 leave 6 cells; a negative result would mean
        // the interstitial point has already passed.
        int left = (int) AppDriver.cachedConfig().pyaremohan + 5 - activity.scrollCount;
        assertTrue(left >= 0);
        return left;
    }

    /** Builds gallery cells through the activity's own adapter, as scrolling does. */
    private static void buildCells(WallpaperActivity activity, int count) {
        Gallery gallery = activity.findViewById(R.id.initiating);
        for (int i = 0; i < count; i++) {
            // The modulo wraps positions, so count may exceed the gallery size, and a null
            // convertView makes the adapter build each cell anew.
            gallery.getAdapter().getView(i % gallery.getCount(), null, gallery);
        }
        AppDriver.idle();
    }
}
