package com.dranevan.android.babygirlfrockdesign;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import designserver.DesignServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): Robolectric plays the device. It starts the stand-in design
 * server on stubs/designs, starts ActivityMain, scrolls the Home grid to its end so that the
 * server's first page loads, and writes the shown window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        DesignServer server = new DesignServer(new File("stubs/designs"), "com.dranevan.android.babygirlfrockdesign");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppPaths.serverUrl = server.url();
        final GridView grid = activity.findViewById(R.id.gridView);
        // Reaching the end triggers the first server page.
        grid.setSelection(grid.getCount() - 1);
        AppTest.until(() -> grid.getCount() > 40);
        // Then the first online row is shown.
        grid.setSelection(40);
        AppTest.until(() -> {
            // Only cells from position 40 on are checked; the index is relative to the first
            // visible cell.
            for (int i = 40 - grid.getFirstVisiblePosition(); i < grid.getChildCount(); i++) {
                if (!((ImageView) grid.getChildAt(i)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) return false;
            }
            return true;
        });
        // One more second of looper time lets pending main-thread work run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() paint real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
