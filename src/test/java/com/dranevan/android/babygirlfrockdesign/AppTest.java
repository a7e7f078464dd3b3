package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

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
    private static Path storage;

    @Before
    public void emptyStorage() throws IOException {
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        try (Stream<Path> paths = Files.walk(storage)) {
            paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(storage)).forEach(p -> p.toFile().delete());
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    /** AppPaths.savedDir, made; it can be filled before the app starts. */
    static File savedDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dranevan.android.babygirlfrockdesign/Saved");
        dir.mkdirs();
        return dir;
    }

    /** Lets the main looper and the app's background work run until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
