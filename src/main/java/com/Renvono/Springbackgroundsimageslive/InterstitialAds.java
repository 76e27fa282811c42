/*
 * Shows full-screen interstitial ads from AdMob, Facebook or Unity, using whichever of three
 * network keys, read by init from the "outbound" preferences, equals the name given to setNetwork,
 * and keeps per-day show and click counters in the same preferences. All state is static: init
 * loads the keys once, and setNetwork picks the network. After that, loadAndShow fetches an ad and
 * shows it as soon as it arrives, or request preloads one that isPreloadReady checks and
 * showPreloaded shows later. showLoaded and showPreloaded count the show, then either call showAd
 * at once or first start sage and wait for the host to forward the result to onActivityResult,
 * which calls showAd. isAdDue is a separate counter-based throttle. Pending callbacks read the
 * shared fields prefs, currentActivity, the placement names and showWhenLoaded when they fire, so
 * each new call changes what they see.
 */
package com.Renvono.Springbackgroundsimageslive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Has no instance state; every field is static, so one set of ad objects, one current activity and
 * one set of placement names serve the whole process.
 */
public class InterstitialAds {

    /**
     * Request code for startActivityForResult when sage is started; init parses it from the
     * "acquiring" preference, and onActivityResult matches against it.
     */
    private static int requestCode;
    private static String networkName;
    private static Activity lastActivity;
    private static Activity currentActivity;
    /**
     * Chooses which ad showAd uses: true after showLoaded, which uses the ad fetched by
     * loadAndShow, and false after showPreloaded, which uses the ad fetched by request.
     */
    private static boolean showWhenLoaded;

    /**
     * Network keys read in init. setNetwork lowercases the name it stores, and equals then
     * compares it to these keys as stored, so a stored key containing capital letters never
     * matches.
     */
    private static String adMobKey;
    private static String facebookKey;
    private static String unityKey;
    private static String numberDefault;
    private static String errorSuffix;
    private static String emptyString;

    /**
     * Counts request and loadAndShow calls in this process; isPreloadReady only checks whether it
     * is still 0.
     */
    private static int loadCount;

    private static Context activityContext;
    private static Context appContext;

    /**
     * Built by request and shown by showAd when showWhenLoaded is false; each request call
     * replaces it with a new object.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobAd;
    /**
     * Built by loadAndShow; its listener shows it through showLoaded once it has loaded.
     */
    private static com.google.android.gms.ads.InterstitialAd adMobLoadedAd;
    /**
     * Facebook counterparts of the two AdMob fields: facebookAd comes from request,
     * pendingFacebookAd from loadAndShow.
     */
    private static com.facebook.ads.InterstitialAd facebookAd;
    private static com.facebook.ads.InterstitialAd pendingFacebookAd;
    private static AdRequest adRequest;
    /**
     * Game id and placement split from a "gameId#placement" key, the first pair by loadAndShow and
     * the preload pair by request. Each call clears its own pair before splitting, so a malformed
     * key leaves that pair empty.
     */
    public static String unityGameId = "";
    public static String unityPlacement = "";
    public static String unityPreloadGameId = "";
    public static String unityPreloadPlacement = "";

    /**
     * loadPlacement and preloadPlacement name the placement under which the listeners of the
     * latest loadAndShow or request count clicks and finishes; lastPlacement is set by both of
     * those methods, and shownPlacement by both show methods.
     */
    public static String loadPlacement;
    public static String preloadPlacement;
    public static String lastPlacement;
    public static String shownPlacement;

    /**
     * Shared handle that many methods and callbacks reassign; showAd and the error handlers use
     * whichever handle was set last.
     */
    private static SharedPreferences prefs;
    /**
     * Set to "-" only in init. Until then, building any day key throws NullPointerException,
     * because String.replace rejects a null target.
     */
    private static String dateSeparator ;

    /**
     * A null network name throws NullPointerException here.
     */
    public static void setNetwork(String network) {
        networkName = network.toLowerCase();
    }

    /**
     * Reads the keys and messages from the "outbound" preferences once per process. getString
     * returns the empty default rather than null for a missing key, so facebookKey is non-null
     * after the first pass and later calls skip the block.
     */
    public static void init(Activity activity) {

        if (facebookKey == null) {
            prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
            loadCount = 0;

            // Must be set before the getString calls below, which use it as their default.
            emptyString = "";
            errorSuffix = prefs.getString("huthayfa", emptyString);

            numberDefault = prefs.getString("alcohol", emptyString);
            facebookKey = prefs.getString("unpleasant", emptyString);
            adMobKey = prefs.getString("varies", emptyString);
            unityKey = prefs.getString("trails", emptyString);
            // Parses the "acquiring" text, falling back to the "alcohol" text. If neither is a
            // whole number, parseInt throws NumberFormatException out of init. facebookKey is
            // already set by then, so later init calls do not retry, and dateSeparator stays null.
            requestCode = Integer.parseInt(prefs.getString("acquiring", numberDefault));

            dateSeparator = "-";
        }
    }

    /**
     * Reads today's "socket" count for a placement. showPreloaded and showLoaded add to it before they show.
     * It returns 0 on a new day or for a placement never counted.
     */
    public static long showsToday(Activity activity, String adPlacement) {

        // java.sql.Date.toString gives the local date as yyyy-mm-dd. With the dashes removed this
        // becomes eight digits, so each key built this way changes at local midnight and its count
        // starts again from 0.
        Date date = new Date(System.currentTimeMillis());
        String displayDate = date.toString();
        // The key is "socket", then the date digits, then the placement, so counts are kept per
        // placement per day; showPreloaded and showLoaded raise the same keys.
        String placementKey = "socket" + displayDate.replace(dateSeparator, emptyString) + adPlacement;

        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
        return prefs.getLong(placementKey, 0);
    }


    /**
     * Uses the same day key as showsToday but with the "tunisia" prefix. The listeners raise it
     * when an AdMob ad leaves the app, when a Facebook ad is clicked, and when a Unity ad finishes
     * as completed or with an error.
     */
    public static long clicksToday(Activity activity, String adPlacement) {

        Date date = new Date(System.currentTimeMillis());
        String displayDate = date.toString();
        String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + adPlacement;

        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
        return prefs.getLong(placementKey, 0);
    }


    // Counts the action and tells whether an ad is due: after the free skips, every showEvery-th time, below the limit
    public static Boolean isAdDue(Activity activity, String placement, Long freeSkipCount, Long showEvery, Long limitTo) {

        // Raises the "carlsbad"+placement action counter on every call, whether or not an ad turns
        // out to be due; this counter is not tied to the day.
        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        String actionKey = "carlsbad" + placement;
        long actionCount = prefs.getLong(actionKey, 0);
        editor.putLong(actionKey, ++actionCount);
        editor.apply();

        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
        // This class only reads the "defined"+placement count. With no stored value it is 0, so
        // any positive limitTo passes that test.
        long limitCount = prefs.getLong("defined" + placement, 0);

        // With freeSkipCount 2 and showEvery 3, counts 1 and 2 are skipped and count 3 gives
        // (3-2-1)%3 = 0, so an ad is due. Counts 4 and 5 give 1 and 2, and count 6 gives 0 again,
        // so ads are due at 3, 6, 9 and so on. A showEvery of 0 throws ArithmeticException, and a
        // null argument throws NullPointerException when it is unboxed.
        if ((actionCount > freeSkipCount) && (((actionCount - freeSkipCount-1) % showEvery) == 0) && (limitCount < limitTo))
            return true;
        else
            return false;
    }

    /**
     * Needs init and setNetwork to have run first. Only failures thrown during setup reach the
     * catch below; load and show errors reported later arrive in the listeners, which print them
     * and optionally toast.
     */
    public static void loadAndShow(String adKey, Activity activity, final Long offset, final String placement) {

        // Fetched before the try so the catch block can read the "shami" flag, which decides
        // whether errors also appear as toasts.
        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

        try {

            // Callbacks read currentActivity when they fire, not the activity passed here. A later
            // loadAndShow or request call in the meantime moves them to the newer activity.
            currentActivity = activity;
            // The listeners' error toasts use activityContext, so they appear on this activity or
            // on a newer one set by a later call.
            activityContext = activity;

            // Both the AdMob and Unity callbacks count under loadPlacement, so it holds this placement
            // until the next loadAndShow call.
            loadPlacement = placement;
            lastPlacement = placement;

            // Counts attempts, even when no network matches. isPreloadReady treats 0 as "nothing requested
            // yet".
            loadCount++;

            // networkName is null until setNetwork runs. Then equals throws, and the catch below
            // turns that into a log line and an optional toast.
            if (networkName.equals(adMobKey)) {

                // Replaces any earlier adMobLoadedAd. If an earlier listener fires later, it still
                // calls showLoaded, and showAd then acts on this newer object.
                adMobLoadedAd = new com.google.android.gms.ads.InterstitialAd(activity);
                adMobLoadedAd.setAdUnitId(adKey);

                // adRequest is shared with request, which overwrites it; each load uses the
                // request built just before it.
                adRequest = new AdRequest.Builder().build();
                adMobLoadedAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() { // Called when an ad is received.
                        if (adMobLoadedAd != null) {
                            // Goes through showLoaded, so this path updates the "socket" counters and
                            // honours offset.
                            InterstitialAds.showLoaded(currentActivity, offset, placement);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) { // Called when an ad request failed.
                        // Prints the numeric error code followed by the "huthayfa" text that init
                        // read into errorSuffix.
                        System.out.println(errorCode + errorSuffix);
                        if (prefs.getBoolean("shami", false))
                            Toast.makeText(activityContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdClosed() {// Called when the user is about to return to the app after tapping on an ad.
                    }


                    @Override
                    public void onAdLeftApplication() {
                        // Called when an ad leaves the app (for example, to go to the browser).
                        SharedPreferences.Editor editor = prefs.edit();

                        Date date = new Date(System.currentTimeMillis());
                        String displayDate = date.toString();
                        // Counts under loadPlacement as it stands when the callback fires, which a
                        // later loadAndShow may have changed.
                        String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + loadPlacement;

                        long followedCount = prefs.getLong(placementKey, 0);
                        editor.putLong(placementKey, ++followedCount);

                        // The second counter uses the "elvis" text as its placement part, which
                        // gives one daily total across placements next to the per-placement count.
                        String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                        followedCount = prefs.getLong(totalKey, 0);
                        editor.putLong(totalKey, ++followedCount);
                        editor.apply();

                        // Points prefs back at currentActivity's preferences for later readers;
                        // both handles name the same "outbound" file.
                        prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdOpened() {// Called when ad is displayed.
                    }
                });
                // Start loading the ad in the background.
                adMobLoadedAd.loadAd(adRequest);

            } else if (networkName.equals(facebookKey)) {

                // Facebook shows straight from onAdLoaded without calling showLoaded. Here no
                // "socket" count is taken and offset is not used.
                pendingFacebookAd = new com.facebook.ads.InterstitialAd(activity, adKey);
                // Mirrors the AdMob listener, except that the click counter lives in onAdClicked
                // rather than in a leave-app callback.
                pendingFacebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {// Ad error callback
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("shami", false))
                            Toast.makeText(activityContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {// Interstitial ad is loaded and ready to be displayed
                        if (pendingFacebookAd != null) {
                            // Show the ad
                            pendingFacebookAd.show();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {// Ad clicked callback
                        SharedPreferences.Editor editor = prefs.edit();

                        Date date = new Date(System.currentTimeMillis());
                        String displayDate = date.toString();
                        String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + loadPlacement;

                        long followedCount = prefs.getLong(placementKey, 0);
                        editor.putLong(placementKey, ++followedCount);

                        String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                        followedCount = prefs.getLong(totalKey, 0);
                        editor.putLong(totalKey, ++followedCount);
                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {// Ad impression logged callback
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }
                });
                // load the ad
                pendingFacebookAd.loadAd();

            } else if (networkName.equals(unityKey)) {

                // adKey must be "gameId#placement". Only a split into exactly two parts proceeds;
                // a key with no "#" or with several goes to the else branch, which only toasts the
                // "ruchir" message.
                String[] unityParts = adKey.split("#");
                unityGameId = "";
                unityPlacement = "";
                if (unityParts.length == 2) {
                    unityGameId = unityParts[0];
                    unityPlacement = unityParts[1];

                    // Initializes Unity with this game id and a listener that shows the placement
                    // once Unity reports it ready; the "shami" flag is passed as the test-mode
                    // argument.
                    UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {
                            // Compares against the static unityPlacement, so after a later
                            // loadAndShow this listener waits for the newer placement instead.
                            if (s.equals(unityPlacement)) {
                                UnityAds.show(currentActivity, unityPlacement);
                            }
                        }

                        @Override
                        public void onUnityAdsStart(String s) {
                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                            // COMPLETED and ERROR both raise the "tunisia" counters; SKIPPED
                            // leaves them unchanged.
                            if (finishState == UnityAds.FinishState.COMPLETED) {

                                SharedPreferences.Editor editor = prefs.edit();

                                Date date = new Date(System.currentTimeMillis());
                                String displayDate = date.toString();

                                String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + loadPlacement;

                                long followedCount = prefs.getLong(placementKey, 0);
                                editor.putLong(placementKey, ++followedCount);

                                String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                                followedCount = prefs.getLong(totalKey, 0);
                                editor.putLong(totalKey, ++followedCount);
                                editor.apply();

                               prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

                            } else if (finishState == UnityAds.FinishState.SKIPPED) {

                            } else if (finishState == UnityAds.FinishState.ERROR) {
                                SharedPreferences.Editor editor = prefs.edit();

                                Date date = new Date(System.currentTimeMillis());
                                String displayDate = date.toString();

                                String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + loadPlacement;

                                long followedCount = prefs.getLong(placementKey, 0);
                                editor.putLong(placementKey, ++followedCount);

                                String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                                followedCount = prefs.getLong(totalKey, 0);
                                editor.putLong(totalKey, ++followedCount);
                                editor.apply();

                                prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                            }
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                            System.out.println(s);
                            if (prefs.getBoolean("shami", false))
                                Toast.makeText(activityContext, s, Toast.LENGTH_LONG).show();
                        }

                    }, prefs.getBoolean("shami", false));

                    // Showing happens in onUnityAdsReady and not through showLoaded, so no
                    // "socket" count is taken and offset is unused on this path.
                    UnityAds.load(unityPlacement);
                } else {
                    // Reached only for a malformed Unity key; a network name that matches no key
                    // falls through the chain and nothing is done.
                    if (prefs.getBoolean("shami", false))
                        Toast.makeText(activityContext, prefs.getString("ruchir", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // The error goes to standard output, and to a toast only when "shami" is true; nothing
            // is rethrown, so the caller cannot tell that loading failed.
            System.out.println(e.getMessage());
            if (prefs.getBoolean("shami", false))
                Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Preloads an ad for a later showPreloaded without showing it. isPreloadReady checks whether
     * it is ready, and showPreloaded or showAd shows it.
     */
    public static void request(String adKey, Activity activity, String placement) {

        // Same fetch before the try as in loadAndShow, so the catch block can read the "shami"
        // flag.
        prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

        try {

            currentActivity = activity;
            activityContext = activity;

            // The AdMob and Facebook click counters and the Unity finish counters here use preloadPlacement.
            preloadPlacement = placement;
            lastPlacement = placement;

            // Raising loadCount is what later lets isPreloadReady ask the network at all.
            loadCount++;

            // Same network chain as loadAndShow, except that no listener shows the ad; it waits in
            // adMobAd, facebookAd or the Unity preload placement until showPreloaded or showAd.
            if (networkName.equals(adMobKey)) {

                // Each request replaces adMobAd with a fresh, unloaded object, so isPreloadReady
                // returns false until this one has loaded.
                adMobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                adMobAd.setAdUnitId(adKey);

                adRequest = new AdRequest.Builder().build();
                adMobAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {// Called when an ad is received.
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {// Called when an ad request failed.
                        // Preload errors go to the log under the "ecard" tag rather than to
                        // standard output.
                        Log.e("ecard", errorCode + errorSuffix);
                        if (prefs.getBoolean("shami", false))
                            Toast.makeText(activityContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdClosed() {// Called when the user is about to return to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Called when an ad leaves the app (for example, to go to the browser).
                        SharedPreferences.Editor editor = prefs.edit();

                        Date date = new Date(System.currentTimeMillis());
                        String displayDate = date.toString();
                        String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + preloadPlacement;

                        long followedCount = prefs.getLong(placementKey, 0);
                        editor.putLong(placementKey, ++followedCount);

                        String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                        followedCount = prefs.getLong(totalKey, 0);
                        editor.putLong(totalKey, ++followedCount);
                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdOpened() {// Called when ad is displayed.
                    }
                });
                // Start loading the ad in the background.
                adMobAd.loadAd(adRequest);

            } else if (networkName.equals(facebookKey)) {

                facebookAd = new com.facebook.ads.InterstitialAd(activity, adKey);
                facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {// Ad error callback
                        Log.e("ecard", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("shami", false))
                            Toast.makeText(activityContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Leaves the loaded ad in facebookAd; isPreloadReady reads isAdLoaded on it.
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {// Ad clicked callback
                        SharedPreferences.Editor editor = prefs.edit();

                        Date date = new Date(System.currentTimeMillis());
                        String displayDate = date.toString();
                        String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + preloadPlacement;

                        long followedCount = prefs.getLong(placementKey, 0);
                        editor.putLong(placementKey, ++followedCount);

                        String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                        followedCount = prefs.getLong(totalKey, 0);
                        editor.putLong(totalKey, ++followedCount);
                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                // load the ad
                facebookAd.loadAd();

            } else if (networkName.equals(unityKey)) {

                // Same "x#y" split as in loadAndShow, but into unityPreloadGameId and
                // unityPreloadPlacement, so a preload and a show-on-load request can hold separate
                // Unity keys.
                String[] unityParts = adKey.split("#");
                unityPreloadGameId = "";
                unityPreloadPlacement = "";
                if (unityParts.length == 2) {
                    unityPreloadGameId = unityParts[0];
                    unityPreloadPlacement = unityParts[1];

                    // This listener takes no action on readiness; isPreloadReady polls it with
                    // UnityAds.isReady instead, and the finish counters here use preloadPlacement.
                    UnityAds.initialize(currentActivity, unityPreloadGameId, new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {
                        }

                        @Override
                        public void onUnityAdsStart(String s) {
                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                            if (finishState == UnityAds.FinishState.COMPLETED) {

                                SharedPreferences.Editor editor = prefs.edit();

                                Date date = new Date(System.currentTimeMillis());
                                String displayDate = date.toString();
                                String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + preloadPlacement;

                                long followedCount = prefs.getLong(placementKey, 0);
                                editor.putLong(placementKey, ++followedCount);

                                String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                                followedCount = prefs.getLong(totalKey, 0);
                                editor.putLong(totalKey, ++followedCount);
                                editor.apply();

                                prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

                            } else if (finishState == UnityAds.FinishState.SKIPPED) {

                            } else if (finishState == UnityAds.FinishState.ERROR) {
                                SharedPreferences.Editor editor = prefs.edit();

                                Date date = new Date(System.currentTimeMillis());
                                String displayDate = date.toString();
                                String placementKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + preloadPlacement;

                                long followedCount = prefs.getLong(placementKey, 0);
                                editor.putLong(placementKey, ++followedCount);

                                String totalKey = "tunisia" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
                                followedCount = prefs.getLong(totalKey, 0);
                                editor.putLong(totalKey, ++followedCount);
                                editor.apply();

                                prefs = currentActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
                            }
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                            System.out.println(s);
                            if (prefs.getBoolean("shami", false))
                                Toast.makeText(activityContext, s, Toast.LENGTH_LONG).show();
                        }

                    }, prefs.getBoolean("shami", false));

                    // A malformed Unity key in request leaves the preload pair empty and shows no
                    // toast.
                    UnityAds.load(unityPreloadPlacement);
                }
            } else {
                // For a network name that matches no key, the "ruchir" message is read from the
                // activity's own preferences, which is the same "outbound" file prefs already
                // points to.
                if (prefs.getBoolean("shami", false))
                    Toast.makeText(activityContext, activityContext.getSharedPreferences("outbound", Context.MODE_PRIVATE).getString("ruchir", emptyString), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // The error is printed and logged but not rethrown.
            Log.e("ecard", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("shami", false))
                Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the last request or loadAndShow came from an activity of the same class and the
     * chosen network reports its preloaded ad as ready. The match is by getLocalClassName, so
     * another instance of the same class also passes.
     */
    public static boolean isPreloadReady(Activity activity) {

        // Null until the first request or loadAndShow call.
        if (currentActivity == null)
            return false;

        if (activity == null)
            return false;
        else {
            prefs = activity.getSharedPreferences("outbound", Context.MODE_PRIVATE);
            // Compares class names, not instances; showPreloaded makes the same check before it
            // shows.
            if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName()))
                return false;
        }

        try {

            // loadCount is reset only in the first init pass. Before any request or loadAndShow
            // call, there is nothing to ask a network about.
            if (loadCount == 0)
                return false;

            // Only the branch whose key equals networkName is asked. A null networkName throws
            // here, is caught below, and gives false.
            if (networkName.equals(adMobKey)) {

                if (adMobAd == null)
                    return false;

                // Reflects only the latest request, since each request replaces adMobAd.
                return adMobAd.isLoaded();

            } else if (networkName.equals(facebookKey)) {

                if (facebookAd == null)
                    return false;

                return facebookAd.isAdLoaded();

            } else if (networkName.equals(unityKey)) {

                // Unity readiness is checked for unityPreloadPlacement, not the placement that
                // loadAndShow uses.
                return UnityAds.isReady(unityPreloadPlacement);

            } else {
                // appContext is set only in showPreloaded.
                if (prefs.getBoolean("shami", false))
                    Toast.makeText(appContext, prefs.getString("ruchir", emptyString), Toast.LENGTH_LONG).show();
            }

            return false;

        } catch (Exception e) {
            Log.e("ecard", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("shami", false))
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Reached after a caught error, so an error and "not ready" both give false.
        return false;
    }

    /**
     * Shows the ad preloaded by request. It sets showWhenLoaded to false before anything can fail,
     * so showAd always picks adMobAd, facebookAd or unityPreloadPlacement after this call.
     */
    public static void showPreloaded(Activity hostActivity, long offset, String placement) {

        // Fetched before the try so the catch block and any later showAd have a prefs handle for
        // this host.
        prefs = hostActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

        // Stays false until showLoaded sets it to true again.
        showWhenLoaded = false;

        try {

            lastActivity = hostActivity;
            appContext = hostActivity.getApplicationContext();

            // Refuses to show, with the "kauai" message, when the host's class differs from the
            // one that last called request or loadAndShow; no count is taken then. A null
            // currentActivity throws here and ends in the catch.
            if (!currentActivity.getLocalClassName().equals(lastActivity.getLocalClassName())) {
                if (prefs.getBoolean("shami", false))
                    Toast.makeText(appContext, prefs.getString("kauai", emptyString), Toast.LENGTH_LONG).show();
                return;
            }

            shownPlacement = placement;
            SharedPreferences.Editor editor = prefs.edit();

            Date date = new Date(System.currentTimeMillis());
            String displayDate = date.toString();

            String placementKey = "socket" + displayDate.replace(dateSeparator, emptyString) + placement;
            long followedCount = prefs.getLong(placementKey, 0);
            // The show is counted before it happens, so the "socket" counters rise even if showAd
            // later finds no ad object or sage returns without RESULT_OK.
            editor.putLong(placementKey, followedCount + 1);

            // The "elvis" text again supplies the placement part of the daily total.
            String totalKey = "socket" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
            followedCount = prefs.getLong(totalKey, 0);
            editor.putLong(totalKey, followedCount + 1);
            editor.apply();

            prefs = hostActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

            // A non-zero offset first opens sage with it as "finds". The ad appears only when sage
            // finishes with RESULT_OK and the host passes its onActivityResult on to this class. With
            // 0, the ad is shown at once.
            if (offset != 0) {
                Intent callerIntent = new Intent(appContext, sage.class);
                callerIntent.putExtra("finds", offset);
                callerIntent.putExtra("treasury", prefs.getString("treasury", emptyString));
                // The result arrives in the host activity, which must pass it to onActivityResult;
                // requestCode is the value init parsed.
                lastActivity.startActivityForResult(callerIntent, requestCode);
            } else {
                showAd();
            }

        } catch (Exception e) {
            Log.e("ecard", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("shami", false))
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The show-on-load path used by loadAndShow. showWhenLoaded set to true makes showAd pick
     * adMobLoadedAd, pendingFacebookAd or unityPlacement.
     */
    public static void showLoaded(Activity hostActivity, long offset, String placement) {

        // Same fetch before the try as in showPreloaded.
        prefs = hostActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

        // Set before anything can fail, so a later showAd, including one from onActivityResult,
        // picks the loadAndShow objects.
        showWhenLoaded = true;

        try {

            // Counts exactly as showPreloaded does, but without the class check against
            // currentActivity.
            shownPlacement = placement;

            SharedPreferences.Editor editor = prefs.edit();

            Date date = new Date(System.currentTimeMillis());
            String displayDate = date.toString();

            String placementKey = "socket" + displayDate.replace(dateSeparator, emptyString) + placement;
            long followedCount = prefs.getLong(placementKey, 0);
            editor.putLong(placementKey, followedCount + 1);

            String totalKey = "socket" + displayDate.replace(dateSeparator, emptyString) + prefs.getString("elvis", emptyString);
            followedCount = prefs.getLong(totalKey, 0);
            editor.putLong(totalKey, followedCount + 1);
            editor.apply();

            prefs = hostActivity.getSharedPreferences("outbound", Context.MODE_PRIVATE);

            if (offset != 0) {
                // "attacked" gets the "sulfate" value while sage is open. showAd overwrites it with
                // the "registers" value right before the ad shows.
                prefs.edit().putString("attacked", prefs.getString("sulfate", emptyString)).apply();
                // Built from activityContext and started from currentActivity, both set by the
                // latest loadAndShow or request, so the result returns to that activity.
                Intent callerIntent = new Intent(activityContext, sage.class);
                callerIntent.putExtra("finds", offset);
                callerIntent.putExtra("treasury", prefs.getString("treasury", emptyString));
                currentActivity.startActivityForResult(callerIntent, requestCode);
            } else {
                showAd();
            }

        } catch (Exception e) {

            // Unlike the other catch blocks, this one neither prints nor logs; it only toasts when
            // "shami" is true.
            if (prefs.getBoolean("shami", false))
                Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops or destroys the ads of the current network; the activity is used only for toasts.
     * Unity keeps no ad object in this class, so its branch does nothing.
     */
    public static void releaseAds(Activity activity) {

        try {

            // With no network chosen there is nothing to release.
            if (networkName != null) {

                if (networkName.equals(adMobKey)) {
                    // AdMob objects are only dereferenced; afterwards isPreloadReady returns false
                    // and showAd skips AdMob until the next load.
                    if (adMobAd != null)
                        adMobAd = null;

                    if (adMobLoadedAd != null)
                        adMobLoadedAd = null;

                } else if (networkName.equals(facebookKey)) {

                    // Destroys both Facebook ads, the preloaded one and the show-on-load one, each
                    // only if it was created.
                    if (facebookAd != null)
                        facebookAd.destroy();

                    if (pendingFacebookAd != null)
                        pendingFacebookAd.destroy();

                } else if (networkName.equals(unityKey)) {

                } else {
                    if (prefs.getBoolean("shami", false))
                        Toast.makeText(activity, prefs.getString("ruchir", emptyString), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            Log.e("ecard", e.getMessage());
            if (prefs.getBoolean("shami", false))
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The host activity's onActivityResult must call this to finish the offset path of showLoaded
     * and showPreloaded. The parameter hides the field, so the field is named through the class.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == InterstitialAds.requestCode) {
            // Any other result, such as a cancelled sage, drops the ad without showing it.
            if (resultCode == Activity.RESULT_OK) {
                showAd();
            }
        }
    }

    /**
     * Uses prefs, networkName and showWhenLoaded as left by the last showPreloaded or showLoaded call, so it
     * must not run before one of them. Each branch writes "attacked" just before show, and only
     * when an ad object exists.
     */
    static void showAd() {

        try {

            // The "registers" text is read once and written to "attacked" only in a branch that
            // actually calls show.
            String key = prefs.getString("registers", emptyString);

            // networkName picks the network and showWhenLoaded picks which of its two ads to show;
            // a missing ad object means nothing is shown and nothing is reported.
            if (networkName.equals(adMobKey)) {

                if (showWhenLoaded) {

                    if (adMobLoadedAd != null) {
                        prefs.edit().putString("attacked", key).apply();
                        adMobLoadedAd.show();
                    }

                } else {

                    if (adMobAd != null) {
                        prefs.edit().putString("attacked", key).apply();
                        adMobAd.show();
                    }
                }

            } else if (networkName.equals(facebookKey)) {

                if (showWhenLoaded) {

                    if (pendingFacebookAd != null) {
                        prefs.edit().putString("attacked", key).apply();
                        pendingFacebookAd.show();
                    }

                } else {

                    if (facebookAd != null) {
                        prefs.edit().putString("attacked", key).apply();
                        facebookAd.show();
                    }
                }

            } else if (networkName.equals(unityKey)) {

                // Unity has no ad object to check, so "attacked" is written and show is called
                // even when the placement is empty or not ready.
                if (showWhenLoaded) {
                    prefs.edit().putString("attacked", key).apply();
                    UnityAds.show(currentActivity, unityPlacement);

                } else {
                    prefs.edit().putString("attacked", key).apply();
                    UnityAds.show(currentActivity, unityPreloadPlacement);
                }

            } else {
                // A network name that matches no key only toasts the "ruchir" message when "shami"
                // is true.
                if (prefs.getBoolean("shami", false))
                    Toast.makeText(appContext, prefs.getString("ruchir", emptyString), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            // Errors, such as the NullPointerException from a null networkName, are logged under
            // "ecard" and not rethrown, so the caller is not told.
            Log.e("ecard", e.getMessage());
            if (prefs.getBoolean("shami", false))
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
