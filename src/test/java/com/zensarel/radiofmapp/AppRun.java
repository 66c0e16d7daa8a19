/*
 * Loads the first tab, lets pending work settle, then draws the whole decor view into a bitmap and
 * writes it as a PNG.
 */
package com.zensarel.radiofmapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.TestBase;

/**
 * The app's start (README): launches MainActivity under Robolectric against the backend stand-in
 * and saves a screenshot of the window to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppRun extends TestBase {

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        loadedList(tab(activity, 0));
        // The real sleep gives background loads time to finish, and idling the main looper then
        // runs the UI updates they posted, so the drawing shows loaded rows.
        Thread.sleep(1500);
        idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view so the whole window fits.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file.getAbsolutePath());
    }
}
