/*
 * Shows a gallery of images bundled as resources and lets the user set one as wallpaper, save it
 * to Downloads or share it, while deciding when to request or show interstitial ads. onCreate
 * first copies settings from a raw resource into the "outbound" preferences and reads them into
 * fields. It then resets per-launch counters, builds the gallery and reconciles a JSON config
 * stored locally under "realtime" (version in "blog") with a "prior" version in Firebase. Finally
 * it calls applyConfig. The config is parsed into currentConfig again by applyConfig,
 * showInterstitialIfNeeded and the adapter's getView, and onResume reads the stored object. prefs
 * and editor are shared fields that many methods reassign.
 */
package com.Renvono.Springbackgroundsimageslive;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as both the gallery's selection listener and the click listener for the three buttons wired
 * in setupViews.
 */
public class WallpaperActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    /**
     * Combined with REVERSED_PACKAGE by xorHex to build the key that loadSettings passes to
     * xorDecode.
     */
    private static final String PACKAGE_KEY = "com.Renvono.Springbackgroundsimageslivegoogle";
    private static final String REVERSED_PACKAGE = "evilsegamisdnuorgkcabgnirpS.repapllawgnirpS.moc";

    /**
     * Counts onResume calls since onCreate; the first resume does nothing and later ones run the
     * placement4 request path.
     */
    long resumeCount;
    /**
     * Interstitial triggers counted by getView: while 0 the pyaremohan threshold applies,
     * afterwards the albania threshold.
     */
    long adCount;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Default for every preference read, and the marker onCreate uses to detect that no config
     * JSON is stored yet.
     */
    String emptyValue;
    /**
     * Fallback text for the numeric "exposing" and "output" reads in onCreate.
     */
    String numberDefault;
    String unusedValue1;
    String unusedValue2;
    String unusedValue3;
    String unusedValue4;
    String unusedValue5;
    String unusedValue6;
    String unusedValue7;
    String attackedCompare1;
    String attackedCompare2;
    String attackedValue;
    /**
     * Placement names read from settings; each gets a random "defined"+name entry per launch, and
     * placement3 and placement4 name the ad placements used below.
     */
    String placement1;
    String placement2;
    String placement3;
    String placement4;
    String placement5;
    String placement6;
    String placement7;
    String placement8;
    /**
     * Prefixed to the "risky" setting to form the Firebase path of this app's remote config node.
     */
    String firebasePathPrefix;
    String debugMarker;
    String defaultBrit;
    String imageType;
    String shareDirName;
    String fileNamePart;
    String pathPart;
    String pathSeparator;
    String fileExtension;
    String fileSuffix;
    String dataKeySuffix;
    String dateKey;
    String mimeKey;
    String resourceType;
    String shareTitle;
    String imageName;
    /**
     * Parsed from "exposing"; it is the version written by saveLocalConfig and pushRemoteConfig
     * and the minimum localPrior needed to apply the config without the server.
     */
    long threshold;
    long unusedNumber;
    /**
     * Also parsed from "exposing", so it holds the same number as threshold; it bounds the random
     * draws and is passed as the PNG quality in shareImage.
     */
    int upperBound;
    /**
     * Drawn once per launch in 1..upperBound and compared with the config's mention value in
     * applyConfig.
     */
    long randomValue;
    /**
     * Version read from <path>/prior in Firebase; null until the listener fires or when the node
     * is absent.
     */
    Long remotePrior;
    /**
     * Version of the locally stored config ("blog"), or threshold after a first-run save.
     */
    Long localPrior;
    RemoteState state;
    RemoteState fetched;
    boolean remoteLoaded;
    DatabaseReference priorRef;
    FirebaseDatabase database;
    AdConfig builtConfig;
    AdConfig currentConfig;
    /**
     * Bitmap currently shown in preview; ImageLoadTask recycles it when a newer one replaces it.
     */
    private Bitmap cachedBitmap;
    private ImageLoadTask loadTask;
    /**
     * Gallery thumbnails from R.array.reminds; imageIds holds the full images from
     * R.array.norwich. The gallery position indexes imageIds and the norwich names, so both arrays
     * must list matching images in the same order and every name must resolve.
     */
    private ArrayList<Integer> resourceIds;
    private ArrayList<Integer> imageIds;
    Gallery gallery;
    private ImageView preview;
    /**
     * Remembers which action waits for the permission result: 1 is save, 2 is share.
     */
    int pendingAction;
    int permissionRequestCode;
    /**
     * When true, onItemSelected only cancels the running load and starts none.
     */
    boolean suppressLoad;
    /**
     * Number of getView calls since the last ad trigger or reset.
     */
    int scrollCount = 0;




    @Override
    public void onCreate(Bundle instancedata)
    {
        super.onCreate(instancedata);
        resumeCount = 0;
        adCount = 0;

        // All of this activity's state lives in the "outbound" file; it is reopened after each
        // apply so prefs sees the new values.
        prefs  = getSharedPreferences("outbound", MODE_PRIVATE);

        editor= prefs.edit();

        // Must run first: every getString below reads a key that loadSettings writes, and would
        // otherwise get "".
        loadSettings();

        emptyValue="";
        numberDefault=prefs.getString("alcohol" ,emptyValue);
        unusedValue1=prefs.getString("rural" ,emptyValue);
        attackedCompare1=prefs.getString("bowman" ,emptyValue);
        placement1=prefs.getString("killed" ,emptyValue);
        placement2=prefs.getString("sung" ,emptyValue);
        attackedValue=prefs.getString("definately" ,emptyValue);
        placement3=prefs.getString("browns" ,emptyValue);
        placement4=prefs.getString("truck" ,emptyValue);
        unusedValue2=prefs.getString("trade" ,emptyValue);
        placement5=prefs.getString("executive" ,emptyValue);
        placement6=prefs.getString("brilliant" ,emptyValue);
        unusedValue3=prefs.getString("galaxies" ,emptyValue);
        placement7=prefs.getString("consumer" ,emptyValue);
        placement8=prefs.getString("mandar" ,emptyValue);
        firebasePathPrefix=prefs.getString("races" ,emptyValue);
        unusedValue4=prefs.getString("registers" ,emptyValue);
        attackedCompare2=prefs.getString("sulfate" ,emptyValue);
        debugMarker=prefs.getString("raymond" ,emptyValue);
        defaultBrit=prefs.getString("printed" ,emptyValue);
        unusedValue5=prefs.getString("huthayfa" ,emptyValue);
        imageType=prefs.getString("balan" ,emptyValue);
        shareDirName=prefs.getString("sclerosis" ,emptyValue);
        fileNamePart=prefs.getString("averages" ,emptyValue);
        pathPart=prefs.getString("honorary" ,emptyValue);
        unusedValue6=prefs.getString("someshwar" ,emptyValue);
        pathSeparator=prefs.getString("source" ,emptyValue);
        fileExtension=prefs.getString("full" ,emptyValue);
        fileSuffix=prefs.getString("lucent" ,emptyValue);
        dataKeySuffix=prefs.getString("larson" ,emptyValue);
        dateKey=prefs.getString("gagan" ,emptyValue);
        mimeKey=prefs.getString("lead" ,emptyValue);
        unusedValue7=prefs.getString("escaped" ,emptyValue);
        resourceType=prefs.getString("baggage" ,emptyValue);
        shareTitle=prefs.getString("fidelity" ,emptyValue);


        // parseLong and parseInt throw NumberFormatException unless "exposing" (or, when absent,
        // "alcohol") holds a number, which would end onCreate here.
        threshold=Long.parseLong(prefs.getString("exposing",numberDefault));
        unusedNumber=Long.parseLong(prefs.getString("output",numberDefault));
        upperBound=Integer.parseInt(prefs.getString("exposing",numberDefault));

        int version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
           version = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        scrollCount = 0;
        // Initialises the ad helper before any ad calls in applyConfig, getView or onResume.
        InterstitialAds.init(this );

        // nextInt(upperBound) gives 0..upperBound-1, so adding 1 gives 1..upperBound; with
        // upperBound 100 the range is 1..100. nextInt throws if upperBound is not positive.
        randomValue = new Random().nextInt(upperBound) + 1;

        // This editor batches all per-launch writes, committed by the single apply below.
        editor= prefs.edit();
        int number;
        editor.putString("attacked",attackedValue);

        // "becker" grows by one each launch, while "econo", "reuters" and "angamuthu" restart at
        // 0, so the counters incremented in recordWallpaperSet and recordSaved count only this
        // launch.
        editor.putLong("becker",prefs.getLong("becker",0)+1);
        editor.putLong("econo",0);
        editor.putLong("reuters",0);
        editor.putLong("angamuthu",0);


        // Each placement gets its own draw in 1..upperBound; if two placement names are equal, the
        // later put wins.
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement1,number);

        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement2,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement3,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement4,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement5,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement6,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement7,number);
        number = new Random().nextInt(upperBound) + 1;
        editor.putLong("defined"+placement8,number);


        // Ads start enabled each launch and applyConfig may turn them off; "shami", which gates
        // the error toasts, starts false until applyConfig sees the debug marker.
        editor.putBoolean("competency",true);
        editor.putBoolean("shami",false);
        editor.putString("treasury",prefs.getString("vauxhall",emptyValue));
        editor.apply();



        prefs  = getSharedPreferences("outbound", MODE_PRIVATE);

        // Builds the gallery before the config sync; getView skips ads while "realtime" is empty
        // because the parsed config is then null.
        setupViews();



        // state.never carries the stored AdConfig and state.prior its version from "blog".
        Gson gson= new Gson();
        String json=prefs.getString("realtime",emptyValue);
        state=new RemoteState();
        localPrior=0L;
        if(!json.equals(emptyValue))   {
            state.never = gson.fromJson(json, AdConfig.class);
            localPrior=prefs.getLong("blog",0);
            state.prior=localPrior;
        }

        // No stored version (empty JSON, or "blog" missing or 0): build a default config from
        // settings, store it with version threshold and treat the local version as threshold.
        if ((localPrior==0))    {
            saveLocalConfig();
            localPrior=threshold;
        }



        // Every fallback path (offline, no Play services, any exception, a cancelled read) applies
        // the local config only when localPrior is at least threshold.
        if(isNetworkAvailable())    {

            try
            {
                if(isPlayServicesAvailable(WallpaperActivity.this)) {
                    remotePrior=null;
                    database = FirebaseDatabase.getInstance();

                    priorRef = database.getReference(firebasePathPrefix+prefs.getString("risky",emptyValue)).child("prior");


                    remoteLoaded=false;

                    // Reads only <path>/prior once. If absent, local defaults are pushed and
                    // threshold is used. If it equals localPrior, or is 999 while localPrior is at
                    // least threshold, the local config is applied; otherwise the whole node is
                    // fetched. Example: threshold 3, local 5, remote 999 applies local; local 5,
                    // remote 7 fetches.
                    database.getReference(firebasePathPrefix+prefs.getString("risky",emptyValue)).child("prior").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            remoteLoaded=true;

                            remotePrior= dataSnapshot.getValue(Long.class);

                            // getValue returns null when the node holds no value.
                            if(remotePrior==null)   {
                                pushRemoteConfig();
                                remotePrior= threshold;
                            }

                            // Both are boxed Long, so the values are compared with longValue; ==
                            // on the objects would compare identity outside the small cached
                            // range.
                            if(remotePrior.longValue()==localPrior.longValue()) {
                                applyConfig();
                            }
                            else if ((remotePrior==999)&&(localPrior>=threshold))   {
                                applyConfig();
                            }
                            else
                            {
                                fetchRemoteState();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError)    {
                            // "shami" was reset to false earlier in onCreate, so this toast
                            // appears only if applyConfig has set it since.
                            remoteLoaded=true;


                            SharedPreferences prefs = getSharedPreferences("outbound", MODE_PRIVATE);


                            if(prefs.getBoolean("shami",false)) {
                                Toast.makeText(WallpaperActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            if(localPrior>=threshold) {
                                applyConfig();
                            }

                        }
                    });
                } else {
                    // Without Play services Firebase is not used; the literal is a fixed toast
                    // text shown only in debug mode.
                    SharedPreferences prefs = getSharedPreferences("outbound", MODE_PRIVATE);


                    if(prefs.getBoolean("shami",false)) {
                        Toast.makeText(WallpaperActivity.this, "lesser", Toast.LENGTH_LONG).show();
                    }

                    if(localPrior>=threshold) {
                        applyConfig();
                    }
                }
            }
            catch (Exception e) {
                // Covers any exception thrown while setting up the Firebase read, with the same
                // debug toast and local fallback.
                SharedPreferences prefs = getSharedPreferences("outbound", MODE_PRIVATE);


                if(prefs.getBoolean("shami",false)) {
                    Toast.makeText(WallpaperActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if(localPrior>=threshold) {
                    applyConfig();
                }

            }
        }
        else {


            // Offline: the local config is used only if it reaches the threshold version.
            if(localPrior>=threshold) {
                applyConfig();
            }

        }


    }
    /**
     * The result arrives in onRequestPermissionsResult, which looks only at the first entry,
     * WRITE_EXTERNAL_STORAGE.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }



    /**
     * Builds the default config from the same settings keys as saveLocalConfig and writes it as
     * {prior: threshold, never: config} to the remote node. It relies on database being set, which
     * holds because it is only called from the Firebase listener. kerr is 0, so this default never
     * starts weaver.
     */
    private void pushRemoteConfig()
    {
        builtConfig = new AdConfig();
        builtConfig.mention = Long.parseLong(prefs.getString("talking",emptyValue));
        builtConfig.kerr = 0;
        builtConfig.pyaremohan = Long.parseLong(prefs.getString("espn",emptyValue));
        builtConfig.albania = Long.parseLong(prefs.getString("satyaki",emptyValue));
        builtConfig.expert = Long.parseLong(prefs.getString("otter",emptyValue));
        builtConfig.jeanne = prefs.getString("median",emptyValue);
        builtConfig.lack = prefs.getString("sapiens",emptyValue);
        builtConfig.porsche = prefs.getString("maya",emptyValue);
        builtConfig.brit= defaultBrit;
        builtConfig.deprived11=emptyValue;
        builtConfig.deprived12=emptyValue;
        builtConfig.deprived21=emptyValue;
        builtConfig.deprived22=emptyValue;
        builtConfig.deprived31=emptyValue;
        builtConfig.deprived32=emptyValue;
        builtConfig.deprived41=emptyValue;
        builtConfig.deprived42=emptyValue;
        // Local variable that shadows the state field; the field is not changed here.
        RemoteState state=new RemoteState();
        state.prior=threshold;
        state.never=builtConfig;
        database.getReference(firebasePathPrefix+prefs.getString("risky",emptyValue)).setValue(state);

    }
    /**
     * Stores the default config as JSON under "realtime" with version threshold under "blog". It
     * reuses the editor created in onCreate, whose earlier puts were already applied, so this
     * apply commits only these new puts.
     */
    private void saveLocalConfig()
    {
        builtConfig = new AdConfig();
        builtConfig.mention = Long.parseLong(prefs.getString("talking",emptyValue));
        builtConfig.kerr = 0;
        builtConfig.pyaremohan = Long.parseLong(prefs.getString("espn",emptyValue));
        builtConfig.albania = Long.parseLong(prefs.getString("satyaki",emptyValue));
        builtConfig.expert = Long.parseLong(prefs.getString("otter",emptyValue));
        builtConfig.jeanne = prefs.getString("median",emptyValue);
        builtConfig.lack = prefs.getString("sapiens",emptyValue);
        builtConfig.porsche = prefs.getString("maya",emptyValue);
        builtConfig.brit= defaultBrit;
        builtConfig.deprived11=emptyValue;
        builtConfig.deprived12=emptyValue;
        builtConfig.deprived21=emptyValue;
        builtConfig.deprived22=emptyValue;
        builtConfig.deprived31=emptyValue;
        builtConfig.deprived32=emptyValue;
        builtConfig.deprived41=emptyValue;
        builtConfig.deprived42=emptyValue;

        Gson gson=new Gson();
        String json=gson.toJson(builtConfig);
        editor.putLong("blog",threshold);
        editor.putString("realtime",json);
        editor.apply();
        prefs=getSharedPreferences("outbound", MODE_PRIVATE );
    }
    /**
     * Reads the whole remote node, stores its config and version locally, then applies it. A null
     * snapshot leaves local data untouched and applies nothing, and a cancelled read only shows a
     * fixed toast.
     */
    private void fetchRemoteState()
    {
        database.getReference(firebasePathPrefix+prefs.getString("risky",emptyValue)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                fetched= dataSnapshot.getValue(RemoteState.class);

                if(fetched!=null)    {
                    editor= prefs.edit();
                    Gson gson=new Gson();
                    String json=gson.toJson(fetched.never);
                    editor.putString("realtime",json);
                    editor.putLong("blog",fetched.prior);
                    editor.apply();
                    prefs=getSharedPreferences("outbound", MODE_PRIVATE );
                    applyConfig();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError)    {
                Toast.makeText(WallpaperActivity.this, "enclosed", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Requires "realtime" to hold a config: Gson returns null for an empty string, and reading
     * mention would then throw.
     */
    private void applyConfig()
    {
        Gson gson=new Gson();
        String json=prefs.getString("realtime",emptyValue);
        currentConfig= gson.fromJson(json, AdConfig.class);





        // mention acts as a cutoff: with upperBound 100 and mention 30, draws 31..100 turn ads off
        // for this launch, so about 30 in 100 launches keep them.
        if(randomValue>currentConfig.mention)  {
            editor.putBoolean("competency",false);
            editor.apply();
            prefs=getSharedPreferences("outbound", MODE_PRIVATE );
        }



        // A brit value equal to the debug marker turns on the error toasts gated by "shami".
        if(currentConfig.brit.equals(debugMarker))  {
            editor.putBoolean("shami",true);
            editor.apply();
            prefs=getSharedPreferences("outbound", MODE_PRIVATE );
        }



        // When kerr is 1, the weaver activity starts instead and neither placement is requested.
        if(currentConfig.kerr==1)    {
            Intent intent = new Intent(WallpaperActivity.this, weaver.class);
            startActivity(intent);
        }
        else    {
            // Null fields are normalized to "" before being handed to PlacementRule.
            if (currentConfig.deprived21 == null) {
                currentConfig.deprived21=emptyValue;
            }
            // The rule is parsed from the config string; its caps, skip and interval values,
            // network, key and offset feed the calls below.
            PlacementRule rule3 = new PlacementRule(currentConfig.deprived21);
            // All of these must hold: showsToday below showCap, clicksToday below clickCap,
            // "performs" below 1, and competency still true.
            if (InterstitialAds.showsToday(WallpaperActivity.this, placement3) < rule3.showCap) {
                if (InterstitialAds.clicksToday(WallpaperActivity.this, placement3) < rule3.clickCap) {
                    if (prefs.getLong("performs", 0) < 1) {
                        if (prefs.getBoolean("competency", false)) {
                            if (InterstitialAds.isAdDue(WallpaperActivity.this, placement3, rule3.freeSkips, rule3.showEvery, rule3.limit)) {
                                // setNetwork comes right before each request so the rule's network
                                // applies to that request.
                                InterstitialAds.setNetwork(rule3.network);
                                InterstitialAds.loadAndShow(rule3.adKey, WallpaperActivity.this, rule3.offset, placement3);
                            }
                        }
                    }
                }
            }



            if (currentConfig.deprived22 == null) {
                currentConfig.deprived22=emptyValue;
            }
            // placement4 gets the same cap checks but no isAdDue test and is only requested here;
            // showInterstitialIfNeeded and onResume decide later whether it is shown.
            PlacementRule rule4 = new PlacementRule(currentConfig.deprived22);
            if (InterstitialAds.showsToday(WallpaperActivity.this, placement4) < rule4.showCap) {
                if (InterstitialAds.clicksToday(WallpaperActivity.this, placement4) < rule4.clickCap) {
                    if (prefs.getLong("performs", 0) < 1) {
                        if (prefs.getBoolean("competency", false)) {
                            InterstitialAds.setNetwork(rule4.network);
                            InterstitialAds.request(rule4.adKey, WallpaperActivity.this, placement4);
                        }
                    }
                }
            }



        }

    }
    /**
     * Only write access is checked; it is the permission that the first grant result refers to.
     */
    public boolean hasStoragePermission() {
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return write == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static setters through which ImageLoadTask updates this activity's private fields.
     */
    static void setCachedBitmap(WallpaperActivity activity, Bitmap bmp)
    {
        activity.cachedBitmap = bmp;
    }
    static void setLoadTask(WallpaperActivity activity, ImageLoadTask task)
    {
        activity.loadTask = task;
    }

    // Set image as wallpaper, set result and record it
    private void applyWallpaper(int position)
    {
        // try-with-resources closes the raw stream; the wallpaper is set from the full image at
        // the gallery position. On IOException the error is logged and nothing is recorded.
        try (InputStream in = getResources().openRawResource(imageIds.get(position))) {
            setWallpaper(in);
            setResult(RESULT_OK);
            recordWallpaperSet();
        } catch (IOException e) {
            Log.e("formulated", e.getMessage());
        }
    }
    /**
     * Called from getView while scrolling. It re-reads the config and applies the placement4 caps
     * plus isAdDue, but only shows an ad that isPreloadReady reports ready and never requests one.
     */
    private void showInterstitialIfNeeded() {
        Gson gson=new Gson();
        String json=prefs.getString("realtime",emptyValue);
        currentConfig= gson.fromJson(json, AdConfig.class);
        if (currentConfig.deprived22 == null) {
            currentConfig.deprived22=emptyValue;
        }
        PlacementRule rule = new PlacementRule(currentConfig.deprived22);
        if (InterstitialAds.showsToday(WallpaperActivity.this, placement4) < rule.showCap) {
            if (InterstitialAds.clicksToday(WallpaperActivity.this, placement4) < rule.clickCap) {
                if (prefs.getLong("performs", 0) < 1) {
                    if (prefs.getBoolean("competency", false)) {
                        if (InterstitialAds.isAdDue(WallpaperActivity.this, placement4, rule.freeSkips, rule.showEvery, rule.limit)) {
                            if (InterstitialAds.isPreloadReady(WallpaperActivity.this)) {
                                InterstitialAds.showPreloaded(WallpaperActivity.this, rule.offset, placement4);
                            }
                        }
                    }
                }
            }
        }
    }

    // Collect the resource ids of the images named in the two string arrays
    private void loadResourceIds(Resources r, String packageName, int id1, int id2)
    {
        // getIdentifier looks the name up under the settings-supplied resource type and returns 0
        // when no such resource exists.
        String[] names = r.getStringArray(id1);
        int resId;

        for (String name: names) {
            resId = r.getIdentifier(name, resourceType, packageName);
            // skip names without a matching resource
            if (resId != 0) {
                imageIds.add(resId);
            }
        }

        names = r.getStringArray(id2);

        for (String name: names) {
            resId = r.getIdentifier(name, resourceType, packageName);
            // skip names without a matching resource
            if (resId != 0) {
                resourceIds.add(resId);
            }
        }


    }

    private void initResources()
    {
        // 24 is only the starting capacity; the lists grow with the arrays.
        resourceIds = new ArrayList<Integer>(24);
        imageIds = new ArrayList<Integer>(24);

        Resources r = getResources();
        String packageName = getApplication().getPackageName();
        // norwich fills imageIds with the full images and reminds fills resourceIds with the
        // gallery entries.
        loadResourceIds(r, packageName, R.array.norwich, R.array.reminds);

    }


    /**
     * Copies "suspend" into "kathy", increments the per-launch "econo" and the never-reset
     * "bases", then starts the atlas activity.
     */
    public void recordWallpaperSet()
    {
        editor= prefs.edit();
        editor.putString("kathy",prefs.getString("suspend",emptyValue));
        editor.putLong("econo",prefs.getLong("econo",0)+1);
        editor.putLong("bases",prefs.getLong("bases",0)+1);
        editor.apply();

        prefs=getSharedPreferences("outbound", MODE_PRIVATE );
        Intent intent = new Intent(WallpaperActivity.this, atlas.class);
        startActivity(intent);
    }
    public void recordSaved()
    {
        editor= prefs.edit();
        // Builds "kathy" from the saved file's name parts; imageName is set by
        // saveImageToDownloads, so this must follow a successful save.
        editor.putString("kathy",prefs.getString("insomnia",emptyValue)+prefs.getString("ilug",emptyValue)+pathPart+imageName+fileNamePart+fileSuffix);
        // "reuters" restarts at 0 each launch, while "falguniphalguni" keeps growing.
        editor.putLong("reuters",prefs.getLong("reuters",0)+1);
        editor.putLong("falguniphalguni",prefs.getLong("falguniphalguni",0)+1);
        editor.apply();
        prefs=getSharedPreferences("outbound", MODE_PRIVATE );
        Intent intent = new Intent(WallpaperActivity.this, atlas.class);
        startActivity(intent);
    }
    @Override
    public void onClick(View v)
    {
        // renewed sets the wallpaper, pupil shares and shocking saves, each acting on the
        // gallery's selected position.
        switch (v.getId()) {
            case R.id.renewed:
                applyWallpaper(gallery.getSelectedItemPosition());
                break;
            case R.id.pupil:
                // From API 23 storage access is a runtime permission; pendingAction records which
                // action to rerun after the user answers.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if(hasStoragePermission()) {
                        shareImage(gallery.getSelectedItemPosition());
                    } else {
                        pendingAction=2;
                        requestStoragePermissions();
                    }
                }
                else {
                    shareImage(gallery.getSelectedItemPosition());
                }

                break;

            case R.id.shocking:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if(hasStoragePermission()) {
                        if (saveImageToDownloads(gallery.getSelectedItemPosition())) {
                            recordSaved();
                        }
                    } else {
                        pendingAction=1;
                        requestStoragePermissions();
                    }
                }
                else {
                    if (saveImageToDownloads(gallery.getSelectedItemPosition())) {
                        recordSaved();
                    }
                }

                break;

        }
    }




    /**
     * Decodes the full image and writes it as PNG to a fixed name in a cache subfolder, replacing
     * the previous share file. PNG is lossless, so the quality argument has no effect. It then
     * exposes the file through FileProvider, whose authority string must match a provider declared
     * for the app.
     */
    private void shareImage(int position) {
        int resId = imageIds.get(position);
        InputStream in = getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(in);

        // Java 9 try-with-resources on an existing variable closes the raw stream once the PNG is
        // written.
        try (in) {
            File cache = new File(getCacheDir(), shareDirName);
            cache.mkdirs();
            try (FileOutputStream outputStream = new FileOutputStream(cache + pathSeparator + imageType + fileNamePart + fileExtension)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, upperBound, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        File imagePath = new File(getCacheDir(), shareDirName);

        Uri contentUri = FileProvider.getUriForFile(this, "com.Renvono.Springbackgroundsimageslive", new File(imagePath, imageType + fileNamePart + fileExtension));


        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the FileProvider and the read grant lets the receiving app
            // open the URI.
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, shareTitle));
        }


    }


    @Override
    protected void onDestroy()
    {
        // releaseAds is called before the base teardown. An unfinished image load is then cancelled so
        // it does not write to this activity's preview afterwards.
        InterstitialAds.releaseAds(WallpaperActivity.this);
        super.onDestroy();

        // Runs after the base teardown; cancelling an unfinished load with interruption lets its
        // thread stop early.
        if(loadTask != null && loadTask.getStatus() != ImageLoadTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id)
    {
        // cancelLoad stops the decode of the previously selected image so only the newest
        // selection fills the preview.
        if(loadTask != null && loadTask.getStatus() != ImageLoadTask.Status.FINISHED) {
            loadTask.cancelLoad();
        }
        if (!suppressLoad) {
            // AsyncTask.execute queues the decode on the default serial background executor.
            loadTask = (ImageLoadTask) new ImageLoadTask(this).execute(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {}

    @Override
    protected void onResume()
    {
        // prefs is reopened to see values written while another activity was in front, such as
        // after atlas or weaver return here.
        super.onResume();
        prefs=getSharedPreferences("outbound", MODE_PRIVATE);
        resumeCount += 1;

        // From the second resume on, skip is set, and the placement4 request runs under the same
        // caps as applyConfig. currentConfig must already be set by applyConfig or getView.
        if (resumeCount>1){boolean skip=false;
            if (resumeCount==2){
                skip=true;
            }
            if (resumeCount>2){skip=true;}
            if(skip){
                if (currentConfig.deprived22 == null) {currentConfig.deprived22=emptyValue;}
                PlacementRule rule = new PlacementRule(currentConfig.deprived22);
                if (InterstitialAds.showsToday(WallpaperActivity.this, placement4) < rule.showCap) {
                    if (InterstitialAds.clicksToday(WallpaperActivity.this, placement4) < rule.clickCap) {
                        if (prefs.getLong("performs", 0) < 1) {
                            if (prefs.getBoolean("competency", false)) {
                                // When isPreloadReady holds, the placement4 request is made only
                                // if preloadPlacement differs from placement4, after releaseAds.
                                // When isPreloadReady does not hold, it is requested directly.
                                if (InterstitialAds.isPreloadReady(WallpaperActivity.this)) {
                                    // preloadPlacement is a static field on InterstitialAds read
                                    // directly here.
                                    if (!(InterstitialAds.preloadPlacement.equals(placement4))) {
                                        InterstitialAds.releaseAds(WallpaperActivity.this);
                                        InterstitialAds.setNetwork(rule.network);
                                        InterstitialAds.request(rule.adKey, WallpaperActivity.this, placement4);
                                    }
                                }
                                else  {
                                    InterstitialAds.setNetwork(rule.network);
                                    InterstitialAds.request(rule.adKey, WallpaperActivity.this, placement4);
                                }
                            }
                        }
                    }
                }



            }
            if(!skip){finish();}

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked, which is the write permission, as the first entry in
        // the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction == 1) {
                if (saveImageToDownloads(gallery.getSelectedItemPosition())) {
                    recordSaved();
                }
            }
            if (pendingAction == 2) {
                shareImage(gallery.getSelectedItemPosition());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       // Forwards every activity result to the ad helper; the base implementation is not called.
       InterstitialAds.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Copies the raw bytes of the named image, not the decoded bitmap, to Downloads as sep + ilug
     * + pathPart + imageName + fileNamePart + fileSuffix. It returns false on IOException so
     * recordSaved is skipped.
     */
    private boolean saveImageToDownloads(int position) {
        int resId = imageIds.get(position);
        InputStream in = getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(in);

        // The position indexes the norwich names directly, so it matches imageIds only while every
        // norwich name resolved in loadResourceIds.
        imageName = getResources().getStringArray(R.array.norwich)[position];
        String path=(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())+pathSeparator+prefs.getString("ilug",emptyValue)+pathPart+imageName+fileNamePart+fileSuffix;
        File out=new File(path);
        InputStream is = getResources().openRawResource(getResources().getIdentifier(imageName,resourceType ,getPackageName()));
        // Closes the first stream; copyStream closes the second one it receives.
        try (in) {
            copyStream(is,out);
            return true;
        }catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Creates parent folders and the file, copies in 1 KB chunks until read reports no more bytes,
     * closes both streams and then registers the file with MediaStore.
     */
    public void copyStream(InputStream in, File file) throws IOException
    {
        final int bufferSize=1024;
        file.getParentFile().mkdirs();
        file.createNewFile();
        try (in; FileOutputStream out=new FileOutputStream(file)) {
            byte[] buffer = new byte[bufferSize];

            int r;
            while ((r = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, r);
            }
        }
        registerMedia(file);
    }
    private void registerMedia(File file)
    {
        ContentValues values=new ContentValues();
        values.put(pathPart+dataKeySuffix,file.getAbsolutePath());
       values.put(mimeKey, imageType+"/*");
        values.put(dateKey,System.currentTimeMillis());
       getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
    }



    /**
     * Returns true when the folder already exists or was created, and false (after logging) when
     * mkdirs fails.
     */
    public static boolean ensureDirectory(String path)
    {
        File f = new File(path);
        if (!f.exists()) {
            final boolean mkDirs = f.mkdirs();
            if (!mkDirs) {
                Log.e("other :: ", "repeating");

                return false;
            }
        }
        return true;
    }
    //<editor-fold>  private class ImageAdapter
    private class ImageAdapter extends BaseAdapter
    {
        WallpaperActivity activity;
        private LayoutInflater inflater;

        /**
         * Holds the activity to read its resourceIds and its layout inflater.
         */
        ImageAdapter(WallpaperActivity act)
        {
            activity = act;
            inflater = activity.getLayoutInflater();
        }


        @Override
        public int getCount()
        {
            // The gallery size is the number of reminds names that resolved to resources.
            return activity.resourceIds.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Every view built counts as a scroll step and the config is re-parsed each time. The
         * first trigger needs more than pyaremohan+5 views, later ones more than albania. Example:
         * pyaremohan 10 triggers on the 16th call (16-5 = 11 > 10); with albania 20 the next
         * triggers 21 calls later. adCount grows even if nothing is shown.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {   scrollCount++;
            Gson gson=new Gson();
            String json=prefs.getString("realtime",emptyValue);
            currentConfig= gson.fromJson(json, AdConfig.class);


            // A null config, when "realtime" is empty, skips the ad logic but still builds the
            // view.
            if(currentConfig!=null)     {
                if(adCount==0) {
                    if((scrollCount-5)>currentConfig.pyaremohan) {
                        activity.showInterstitialIfNeeded();
                        scrollCount=0;
                        adCount++;
                    }
                }
                else {
                    if(scrollCount>currentConfig.albania) {
                        activity.showInterstitialIfNeeded();
                        scrollCount=0;
                        adCount++;
                    }
                }

            }







            ImageView imgView;
            if (convertView == null ) {
                // if it's not recycled, instantiate and initialize
                imgView = (ImageView) inflater.inflate(R.layout.zakir, parent, false);
            } else {
                // Otherwise re-use the converted view
                imgView = (ImageView) convertView;
            }

            // Set the content of the image based on the provided index
            int resId = activity.resourceIds.get(position);
            // Thumbnails come from resourceIds, while the preview and the actions use imageIds.
            imgView.setImageResource(resId);

            Drawable d = imgView.getDrawable();
            if(d != null) {
                d.setDither(true);                  // improve display of gradients
            } else {
                Log.e("prophets", String.format("struts", resId,position));
            }

            return imgView;
        }
    }
    // </editor-fold>


    // <editor-fold> private class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap>
    class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap>
    {
        WallpaperActivity activity;
        BitmapFactory.Options opts;

        ImageLoadTask(WallpaperActivity act)
        {
            activity = act;

            // Decodes at full 32-bit colour without decode-time dithering; dithering is set on the
            // drawable after display.
            opts = new BitmapFactory.Options();
            opts.inDither          = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * requestCancelDecode asks a running decode to stop early and sets opts.mCancel, which
         * onPostExecute checks.
         */
        void cancelLoad()
        {
            opts.requestCancelDecode();
            super.cancel(true);
        }

        @Override
        protected Bitmap doInBackground(Integer... pos)
        {
            // Returns null at once if the task was cancelled before it started.
            if (isCancelled()) return null;
            Bitmap bmp = null;
            try {

                // OutOfMemoryError is caught so a too-large image returns null and leaves the
                // previous preview showing.
                bmp = BitmapFactory.decodeResource(activity.getResources(), activity.imageIds.get(pos[0]), opts);

            } catch (OutOfMemoryError e) {
                // leave the bitmap null
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp)
        {
            // A null result (cancelled, out of memory or undecodable) changes nothing.
            if (bmp == null) return;

            // A result from a cancelled decode is recycled at once instead of being shown.
            if (isCancelled() || opts.mCancel) {
                bmp.recycle();
            }
            else {
                // Runs on the UI thread right before the new bitmap is set, so no frame draws the
                // recycled one.
                if (activity.cachedBitmap != null) {
                    activity.cachedBitmap.recycle();
                }
                activity.preview.setImageBitmap(bmp);
                setCachedBitmap(activity, bmp);

                // postInvalidate makes new image appear
                ImageView view = activity.preview;
                Drawable d = view.getDrawable();
                // Filtering and dithering smooth the scaled preview.
                d.setFilterBitmap(true);
                d.setDither(true);
                view.postInvalidate();
                // Clearing the reference stops onItemSelected and onDestroy from cancelling a task
                // that has finished.
                setLoadTask(activity, null);
            }
        }
    }
    // </editor-fold>
    public boolean isPlayServicesAvailable(Context context)
    {
        // Gates the Firebase path in onCreate; any status other than SUCCESS counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
    // Settings are stored hex-encoded and XOR-masked in a raw resource, one quoted key/value pair per line
    private String loadSettings()
    {

        // Reads the whole resource in one call into a char array sized by available(), which
        // relies on the content being one byte per char.
        BufferedReader inBuffer = null;


        try {
           InputStream inputStream = getResources().openRawResource(R.raw.aged);
            inBuffer= new BufferedReader(new InputStreamReader(inputStream));
            char []cc=new char[inputStream.available()];
            inBuffer.read(cc);
            inBuffer.close();

            // The key is the hex text from xorHex, so each decoded byte is XORed with one
            // character of that hex string.
            String line = xorDecode(new String(cc) ,xorHex(PACKAGE_KEY,REVERSED_PACKAGE));

            editor= prefs.edit();
            // Each line is split on double quotes, so the key sits at index 1 and the value at
            // index 3: "\"a\" = \"b\"" splits into "", a, " = ", b. Lines with fewer than four
            // parts are ignored.
            String[]l=line.split("\n");
            for (int xx=0; xx<l.length; xx++)
            {
                String[] lines = l[xx].split("\"");
                if(lines.length>3)
                {
                    editor.putString(lines[1],lines[3]);
                }
            }
            editor.apply();
            prefs=getSharedPreferences("outbound", MODE_PRIVATE );
            // Always returns "", whether or not reading succeeded.
            return "";

        } catch (IOException e){
            Log.e("ContentValues", e.getMessage());
            return "";

        } finally
        {
            if(inBuffer != null)
            {   try {
                inBuffer.close();
            } catch (IOException e)
            {
                Log.e("ContentValues", e.getMessage());
            }
            }
        }

    }
    /**
     * initResources must run before the adapter is set because getCount reads resourceIds.
     */
    private void setupViews()
    {


        scrollCount = 0;
        setContentView(R.layout.micron);
        initResources();

        setContentView(R.layout.micron);

        // Get gallery and set up its adapter and click handler
        gallery = findViewById(R.id.initiating);

        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // With fling callbacks off, selection is reported only when a fling settles, so one decode
        // runs per stop rather than one per passing item.
        gallery.setCallbackDuringFling(false);

        View button = findViewById(R.id.renewed);
        button.setOnClickListener(this);
        button = findViewById(R.id.shocking);
        button.setOnClickListener(this);
        button = findViewById(R.id.pupil);
        button.setOnClickListener(this);

        // Preview of the selected image
        preview = findViewById(R.id.mikes);



    }



    /**
     * Every two hex digits form one code, XORed with the key character at the pair's index. The
     * key is doubled until it covers half the line length; for example "41" with key char 0x01
     * gives 0x40. An odd length or a non-hex pair throws.
     */
    private static String xorDecode(String line, String key) {
        StringBuilder builder = new StringBuilder();
        while (key.length() < line.length() / 2)
            key = key + key;
        for (int substringIndex = 0; substringIndex < line.length(); substringIndex += 2) {
            int intValue = Integer.parseInt(line.substring(substringIndex, substringIndex + 2), 16);
            builder.append(Character.toString((char) (intValue ^ key.charAt(substringIndex / 2))));
        }
        return builder.toString();
    }
    /**
     * XORs the two strings character by character and writes each result as two lowercase hex
     * digits, for example 0x61 ^ 0x63 = 0x02 as "02". The key repeats to cover a, so the output is
     * twice a's length.
     */
    private static String xorHex(String a, String key) {
        String out = "";
        while (key.length() < a.length())
            key = key + key;
        for (int i = 0; i < a.length(); i++) {
            Character code1 = a.charAt(i);
            Character code2 = key.charAt(i);
            int i1 = Integer.valueOf(code1);
            int i2 = Integer.valueOf(code2);
            int code = i1 ^ i2;
            String h = Integer.toHexString(code);
            // 0 + h concatenates a leading zero so each code always takes two digits.
            if (h.length() < 2)
                h = 0 + h;
            if (i == 0)
                out = h;
            else
                out = out + h;
        }
        return out;
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no default network exists; that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



}
