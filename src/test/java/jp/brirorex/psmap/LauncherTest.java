/*
 * Launches the app once and checks that the map screen came up ready: a single file named Home, a
 * loaded marker list, a long-press listener and a visible ad view. It then draws the window into a
 * bitmap and saves it as a PNG.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts PSMap from its launcher intent under Robolectric, waits for the map, and writes a picture
 * of the screen to target/psmap-start.png (job 1).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestBase {
    @Test
    public void startShowsMapScreenWithMapReady() throws Exception {
        MapsActivity maps = start();

        assertEquals(Collections.singletonList("Home"), maps.mFileNames);
        assertNotNull("map ready: markers loaded", maps.mPokeSources);
        assertNotNull("map ready: long press listened to", map(maps).onMapLongClickListener);
        assertTrue(maps.findViewById(R.id.adView).isShown());

        View screen = maps.getWindow().getDecorView();
        // The decor view has a non-zero size because setup() laid the window out, and NATIVE
        // graphics mode makes draw() produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/psmap-start.png").getAbsoluteFile();
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PSMap screen: " + file);
    }
}
