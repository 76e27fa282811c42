/*
 * Drives the wallpaper screen through Robolectric with the second gallery item selected, clicking
 * each action button and checking what lands in the shadow wallpaper manager, shared preferences,
 * the shadow content resolver, the Downloads folder and the cache. The save and share tests grant
 * or deny storage permission by calling onRequestPermissionsResult directly. assertAtlasShows then
 * starts the atlas screen from the intent the activity just launched and reads its text.
 */
package com.Renvono.Springbackgroundsimageslive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Set as wallpaper, save, share and the atlas result screen, on the second wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperActionsTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private WallpaperActivity activity;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetAds();
        activity = AppDriver.launch().get();
        ((Gallery) activity.findViewById(R.id.initiating)).setSelection(1);
        AppDriver.idle();
    }

    @Test
    public void setAsWallpaperSetsTheSelectedImageAndOpensAtlas() throws Exception {
        activity.findViewById(R.id.renewed).performClick();

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(BitmapFactory.decodeResource(activity.getResources(), wallpaperId("spring2")).sameAs(wallpaper));
        // A result code of RESULT_OK shows the activity set its own result as part of the click.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, AppDriver.prefs().getLong("econo", 0));
        assertEquals(1, AppDriver.prefs().getLong("bases", 0));
        assertAtlasShows(AppDriver.setting("suspend"));
    }

    @Test
    public void saveAsksForPermissionThenCopiesTheWallpaperIntoDownloads() throws Exception {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                AppDriver.setting("ilug") + AppDriver.setting("honorary") + "spring2" + AppDriver.setting("lucent"));

        activity.findViewById(R.id.shocking).performClick();
        // The first click only asks for the permission, so the file must still be absent at this
        // point.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        // Granting in the shadow application matters as well, because a later permission check
        // reads that state rather than the callback's result array.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {GRANTED});
        activity.findViewById(R.id.shocking).performClick();

        // Comparing raw bytes, not decoded bitmaps, proves the file is a byte-for-byte copy of the
        // resource and not re-encoded.
        assertArrayEquals(bytes(activity.getResources().openRawResource(wallpaperId("spring2"))), bytes(new FileInputStream(saved)));
        // Index 1 takes the second insert the shadow resolver has recorded since launch, not the
        // first.
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        ContentValues values = row.getContentValues();
        assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/*", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // DATE_ADDED only has to be positive, since its exact value depends on the clock.
        assertTrue(values.getAsLong(MediaStore.MediaColumns.DATE_ADDED) > 0);
        assertEquals(2, AppDriver.prefs().getLong("falguniphalguni", 0));
        assertAtlasShows(AppDriver.setting("insomnia") + AppDriver.setting("ilug") + AppDriver.setting("honorary")
                + "spring2" + AppDriver.setting("lucent"));
    }

    @Test
    public void deniedPermissionSavesNothing() {
        activity.findViewById(R.id.shocking).performClick();
        // No grant is made in the shadow application here, so both the callback and any later
        // check see the permission as missing.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(AppDriver.prefs().contains("kathy"));
    }

    @Test
    public void shareWritesThePngAndSendsItsContentUriThroughAChooser() throws Exception {
        activity.findViewById(R.id.pupil).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {GRANTED});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(AppDriver.setting("fidelity"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Masking with the flag checks that this one bit is set, whatever other flags the intent
        // carries.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.Renvono.Springbackgroundsimageslive", uri.getAuthority());
        // The file is found by joining the cache subfolder with the URI's last segment, which
        // assumes the provider keeps the file name as that segment.
        File png = new File(new File(activity.getCacheDir(), AppDriver.setting("sclerosis")), uri.getLastPathSegment());
        // sameAs compares size, config and pixels, so a lossless PNG written from the drawable
        // must decode to an equal bitmap.
        assertTrue(BitmapFactory.decodeResource(activity.getResources(), wallpaperId("spring2")).sameAs(BitmapFactory.decodeFile(png.getPath())));
    }

    private int wallpaperId(String name) {
        // getIdentifier returns 0 for an unknown name, so a misspelt name makes the later decode
        // or open fail.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private void assertAtlasShows(String text) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(atlas.class.getName(), started.getComponent().getClassName());
        // Building the atlas from the started intent runs it with the same extras the wallpaper
        // screen sent.
        atlas screen = Robolectric.buildActivity(atlas.class, started).setup().get();
        assertEquals(text, ((TextView) screen.findViewById(R.id.kathy)).getText().toString());
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The loop ends when read returns -1 at end of stream; with a non-empty buffer, read
        // otherwise returns at least one byte.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
