/*
 * Checks the launch screen and the preview switch, drawing with native graphics so the screenshot
 * holds real pixels. The first test writes the launched window to target/screen.png. The second
 * follows the gallery selection through the activity's private loadTask and compares the preview
 * bitmap with the decoded drawable.
 */
package com.Renvono.Springbackgroundsimageslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Launch and preview. Run alone, it is the app's start: the screen goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetAds();
    }

    @Test
    public void launchReadsSettingsAndShowsGalleryPreviewAndButtons() throws Exception {
        WallpaperActivity activity = AppDriver.launch().get();

        // Launch must have stored the settings, including a positive exposing threshold.
        assertFalse(AppDriver.setting("browns").isEmpty());
        assertTrue(Long.parseLong(AppDriver.setting("exposing")) > 0);
        Gallery gallery = activity.findViewById(R.id.initiating);
        // The gallery holds one cell per entry in the reminds array.
        assertEquals(activity.getResources().getStringArray(R.array.reminds).length, gallery.getCount());
        assertEquals(activity.getString(R.string.set_wallpaper), ((Button) activity.findViewById(R.id.renewed)).getText());
        assertEquals(activity.getString(R.string.save), ((Button) activity.findViewById(R.id.shocking)).getText());
        assertEquals(activity.getString(R.string.share), ((Button) activity.findViewById(R.id.pupil)).getText());

        View screen = activity.getWindow().getDecorView();
        // Draws the decor view into an ARGB_8888 bitmap the window's size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist, or FileOutputStream throws; PNG is lossless, so
        // quality 100 does not change the output.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void selectingAnotherItemShowsThatWallpaperInThePreview() throws Exception {
        WallpaperActivity activity = AppDriver.launch().get();
        Gallery gallery = activity.findViewById(R.id.initiating);
        Field loadTask = WallpaperActivity.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);

        gallery.setSelection(1);
        // Only the main looper is idled, so item 1's decode stays queued in the paused executor
        // while selecting item 2 cancels it.
        shadowOf(Looper.getMainLooper()).idle();
        AsyncTask<?, ?, ?> older = (AsyncTask<?, ?, ?>) loadTask.get(activity);
        gallery.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(older.isCancelled());
        // AppDriver.idle now runs item 2's queued decode and delivers its bitmap to the preview.
        AppDriver.idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mikes)).getDrawable()).getBitmap();
        Bitmap third = BitmapFactory.decodeResource(activity.getResources(),
                activity.getResources().getIdentifier("spring3", "drawable", activity.getPackageName()));
        // Item 2 is the third wallpaper, spring3, and sameAs compares size, config and pixels.
        assertTrue(third.sameAs(shown));
    }
}
