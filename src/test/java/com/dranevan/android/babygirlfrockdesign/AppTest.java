package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tests' device: one external storage folder for the whole run, emptied before each test,
 * since AppPaths builds its folders once and FileProvider keeps its roots once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the whole run shares one folder.
     */
    private static Path storage;

    @Before
    public void emptyStorage() throws IOException {
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        try (Stream<Path> paths = Files.walk(storage)) {
            // Reverse order deletes children before their folders. The root itself stays, so its
            // path keeps pointing at the same place.
            paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(storage)).forEach(p -> p.toFile().delete());
        }
        // Pointed at the folder again before every test.
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    /** AppPaths.savedDir, made; it can be filled before the app starts. */
    static File savedDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dranevan.android.babygirlfrockdesign/Saved");
        dir.mkdirs();
        return dir;
    }

    /** Taps the design at position in the grid and answers the viewer's pager. */
    static ViewPager tap(GridView grid, int position) throws Exception {
        // setSelection only asks to scroll; the cell exists once the looper has run a layout.
        grid.setSelection(position);
        until(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
        SlideFragment before = viewer();
        // The grid holds only its visible cells, so the child index is the position minus the
        // first visible one.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
        // Waits for a SlideFragment other than the one shown before, with its view made.
        until(() -> viewer() != null && viewer() != before && viewer().getView() != null);
        return viewer().getView().findViewById(R.id.pager);
    }

    static SlideFragment viewer() {
        Object shown = ActivityMain.fragmentManager.findFragmentById(R.id.frame_container);
        return shown instanceof SlideFragment ? (SlideFragment) shown : null;
    }

    /** The page on screen. */
    static View page(ViewPager pager) throws Exception {
        View[] found = new View[1];
        until(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) found[0] = pager.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Lets the main looper and the app's background work run until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time. The real 50 ms sleep lets background threads
        // run, 10 s in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Fails the test if the condition still does not hold.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
