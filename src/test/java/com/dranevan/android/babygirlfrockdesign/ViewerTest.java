/*
 * Covers the full-screen viewer opened from the Home and Saved grids: paging, the swipe counter
 * with its connection check, the save, share and delete buttons, pinch zoom, and the depth page
 * transformer. Each test starts a DesignServer over stubs/designs and stops it afterwards. start()
 * points the app at that server and stores a total of 30, so the viewer counts 40 built-in plus 30
 * online designs without any scroll. Storage permission is granted only in tests that write files.
 */
package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import designserver.DesignServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewerTest extends AppTest {
    /**
     * A path relative to the working directory; files are named by design number, which
     * saveDesigns and the byte comparisons rely on.
     */
    private final File designs = new File("stubs/designs");
    private DesignServer server;
    private ActivityMain activity;

    @Before
    public void startServer() throws Exception {
        server = new DesignServer(designs, "com.dranevan.android.babygirlfrockdesign");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app with the server's 30 designs listed after the 40 built-in ones. */
    private void start(boolean storagePermitted) {
        if (storagePermitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppPaths.serverUrl = server.url();
        // The stored total alone gives the viewer 70 pages, although the grid has loaded no server
        // page.
        AppUtils.saveSetting(activity, "totalOnlineImage", "30");
    }

    private GridView homeGrid() {
        return activity.findViewById(R.id.gridView);
    }

    private GridView savedGrid() {
        // Both tabs use the gridView id, so the Saved grid is found as a sibling of the Saved
        // tab's empty button.
        return ((View) activity.findViewById(R.id.emptyButton).getParent()).findViewById(R.id.gridView);
    }

    @Test
    public void tapOpensTheDesignFullScreenSwipesAreCountedAndBackCloses() throws Exception {
        start(false);
        ViewPager pager = tap(homeGrid(), 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(40 + 30, pager.getAdapter().getCount());
        // Opening the viewer hides the action bar; going back must show it again.
        assertFalse(activity.getSupportActionBar().isShowing());

        // From 28, the next swipe brings the counter to 29 with no toast, and the one after brings
        // it to 30 and raises the offline toast, so the connection check fires at 30.
        AppUtils.saveIntSetting(activity, "numberOfSliding", 28);
        goOffline(activity);
        pager.setCurrentItem(6, false);
        assertEquals(29, AppUtils.loadIntSetting(activity, "numberOfSliding"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(7, false);
        assertEquals("Internet connection Error!", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        until(() -> ActivityMain.fragmentManager.findFragmentById(R.id.frame_container) instanceof TabsFragment);
        until(() -> activity.getSupportActionBar().isShowing());
    }

    @Test
    public void saveDownloadsAServerDesignIntoSavedAndTheSavedTabShowsIt() throws Exception {
        start(true);
        ViewPager pager = tap(homeGrid(), 39);
        // Position 39 is a built-in design, whose page hides the save button; position 40 is the
        // first server design.
        assertEquals(View.GONE, page(pager).findViewById(R.id.savebt).getVisibility());
        pager.setCurrentItem(40, false);
        page(pager).findViewById(R.id.savebt).performClick();
        until(() -> "Saved !".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = savedDir().listFiles();
        assertEquals(1, saved.length);
        // Position 40 is server image 30, so the saved file must match 30.jpg byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(designs, "30.jpg").toPath()), Files.readAllBytes(saved[0].toPath()));
        // FileEdit is set by the save, and the Saved tab clears it when it reloads after going
        // back.
        assertTrue(AppUtils.loadBooleanSetting(activity, "FileEdit"));

        activity.onBackPressed();
        until(() -> activity.findViewById(R.id.emptyButton) != null && savedGrid().getAdapter().getCount() == 1);
        assertEquals("Tap to save more design", ((Button) activity.findViewById(R.id.emptyButton)).getText().toString());
        assertFalse(AppUtils.loadBooleanSetting(activity, "FileEdit"));
    }

    @Test
    public void saveWithoutStoragePermissionOnlyAsksForIt() throws Exception {
        start(false);
        ViewPager pager = tap(homeGrid(), 40);
        page(pager).findViewById(R.id.savebt).performClick();
        // The permission request is made with code 2, and nothing is written.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, savedDir().list().length);
    }

    @Test
    public void saveOfflineShowsTheConnectionError() throws Exception {
        start(true);
        ViewPager pager = tap(homeGrid(), 40);
        goOffline(activity);
        page(pager).findViewById(R.id.savebt).performClick();
        assertEquals("Internet connection Error!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedDir().list().length);
    }

    @Test
    public void saveCutOffMidwayShowsTheFailureAndSavesNothing() throws Exception {
        // A local server that declares a 4096-byte chunk (1000 in hex) but sends only 2000 bytes
        // before closing, so every download breaks partway.
        ServerSocket cut = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                // Each connection reads the request, writes the cut reply and closes; closing the
                // server socket later ends the loop through the IOException.
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[8192]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n" + "x".repeat(2000)).getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        start(true);
        AppPaths.serverUrl = "http://127.0.0.1:" + cut.getLocalPort();
        ViewPager pager = tap(homeGrid(), 39);
        pager.setCurrentItem(40, false);
        page(pager).findViewById(R.id.savebt).performClick();
        until(() -> "Fail to save !".equals(ShadowToast.getTextOfLatestToast()));
        cut.close();
        // A failed download must leave no partial file in Saved.
        assertEquals(0, savedDir().list().length);
    }

    /** The chooser that shareImage opened, and the bytes it shares. */
    private byte[] shared() throws Exception {
        // The chooser starts only after the copy finishes, so it is waited for rather than read at
        // once.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Whatever the source, the design is copied to Share/SharedDesign.jpg and shared through
        // the FileProvider under that name.
        assertEquals("content://com.dranevan.android.babygirlfrockdesign/app/Share/SharedDesign.jpg", uri.toString());
        return Files.readAllBytes(new File(AppPaths.shareDir, "SharedDesign.jpg").toPath());
    }

    @Test
    public void shareSendsBuiltInServerAndSavedDesignsThroughTheFileProvider() throws Exception {
        // The file is written before the app starts so that the Saved tab lists it.
        File savedDesign = new File(savedDir(), "saved.jpg");
        Files.copy(new File(designs, "7.jpg").toPath(), savedDesign.toPath());
        start(true);
        ViewPager pager = tap(homeGrid(), 39);
        page(pager).findViewById(R.id.sharebt).performClick();
        // Only a non-empty copy is checked for the built-in design, since no file here holds its
        // bytes.
        assertTrue(shared().length > 0);

        pager.setCurrentItem(40, false);
        page(pager).findViewById(R.id.sharebt).performClick();
        assertArrayEquals(Files.readAllBytes(new File(designs, "30.jpg").toPath()), shared());

        activity.onBackPressed();
        until(() -> activity.findViewById(R.id.emptyButton) != null);
        pager = tap(savedGrid(), 0);
        page(pager).findViewById(R.id.sharebt).performClick();
        assertArrayEquals(Files.readAllBytes(savedDesign.toPath()), shared());
    }

    /** Puts the server's designs first..last into the Saved folder, as a save would. */
    private void saveDesigns(int first, int last) throws Exception {
        for (int i = first; i <= last; i++) {
            // Files.copy fails if the target already exists; this is safe to rely on because
            // storage is emptied before each test.
            Files.copy(new File(designs, i + ".jpg").toPath(), new File(savedDir(), i + ".jpg").toPath());
        }
    }

    @Test
    public void savedTabListsTheSavedFilesLastListedFirst() throws Exception {
        start(false);
        Button emptyButton = activity.findViewById(R.id.emptyButton);
        assertEquals("Empty ! No Saved Design found\nTap to save design", emptyButton.getText().toString());

        saveDesigns(1, 3);
        // Starting again builds a new activity, whose Saved list is read from the folder.
        start(false);
        File[] listed = savedDir().listFiles();
        assertEquals(3, savedGrid().getAdapter().getCount());
        // The first cell shows the last file listFiles returns, so the grid runs in reverse of
        // that order.
        assertEquals(listed[2].getAbsolutePath(), ((DesignItem) savedGrid().getAdapter().getItem(0)).image);
        assertEquals(3, savedGrid().getNumColumns());
        assertEquals("Tap to save more design", ((Button) activity.findViewById(R.id.emptyButton)).getText().toString());

        saveDesigns(4, 10);
        start(false);
        // With ten saved designs the empty button is hidden altogether.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyButton).getVisibility());
    }

    /** Opens the first of two saved designs and asks to delete it. */
    private AlertDialog askToDelete() throws Exception {
        saveDesigns(1, 2);
        start(true);
        View page = page(tap(savedGrid(), 0));
        // A saved design is already on disk, so its page hides save and offers delete.
        assertEquals(View.GONE, page.findViewById(R.id.savebt).getVisibility());
        page.findViewById(R.id.deletebt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this saved file ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void deleteAnsweredYesRemovesTheFileAndReopensTheShortenedList() throws Exception {
        AlertDialog dialog = askToDelete();
        SlideFragment before = viewer();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting removes one of the two files, then a new viewer opens on the shortened list of
        // one.
        until(() -> savedDir().list().length == 1);
        assertEquals("Deleted !", ShadowToast.getTextOfLatestToast());
        until(() -> viewer() != null && viewer() != before && viewer().getView() != null);
        assertNotSame(before, viewer());
        assertEquals(1, ((ViewPager) viewer().getView().findViewById(R.id.pager)).getAdapter().getCount());
        activity.onBackPressed();
        until(() -> activity.findViewById(R.id.emptyButton) != null);
        assertEquals(1, savedGrid().getAdapter().getCount());
    }

    @Test
    public void deleteAnsweredNoKeepsTheFile() throws Exception {
        AlertDialog dialog = askToDelete();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> !dialog.isShowing());
        // Answering no leaves both files in place.
        assertEquals(2, savedDir().list().length);
    }

    /** Two fingers on the image, spread apart to each span in turn, then lifted. */
    private static void pinch(View image, float... spans) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers sit on y 200, centred on x 160, so the focus and pivot stay at (160, 200)
        // and only the span changes.
        at[0].y = at[1].y = 200;
        for (int i = 0; i < spans.length; i++) {
            at[0].x = 160 - spans[i] / 2;
            at[1].x = 160 + spans[i] / 2;
            // The first step puts the second finger down, pointer index 1 in the action's index
            // bits, after a one-finger ACTION_DOWN; later steps are moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0) image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i + 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Cancel ends the gesture, so the next pinch starts fresh.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_CANCEL, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsTheDesignBetweenOnceAndThreeTimes() throws Exception {
        start(false);
        View image = page(tap(homeGrid(), 0)).findViewById(R.id.image);
        // The step to 250 only starts the gesture, so the factor counted is 500 / 250 = 2, giving
        // zoom 2.
        pinch(image, 200, 250, 500);
        assertEquals(2f, image.getScaleX(), 0.01f);
        pinch(image, 200, 250, 5000);
        // From zoom 2, a factor of 5000 / 250 = 20 gives 40, clamped to MAX_ZOOM 3.
        assertEquals(3f, image.getScaleX(), 0f);
        pinch(image, 3000, 2900, 200);
        // From zoom 3, a factor of 200 / 2900 ≈ 0.069 gives about 0.21, raised to 1.
        assertEquals(1f, image.getScaleY(), 0f);
    }

    @Test
    public void depthPageTransformerHidesOuterPagesAndFadesAndScalesTheRightOne() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        DepthPageTransformer transformer = new DepthPageTransformer();
        // Positions are page widths from the centre: beyond -1 or 1 the page is hidden, and from
        // -1 to 0 it is shown unscaled and fully opaque.
        transformer.transformPage(view, -1.5f);
        assertEquals(0f, view.getAlpha(), 0f);
        transformer.transformPage(view, -0.5f);
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(1f, view.getScaleX(), 0f);
        // At 0.5 on the 100-pixel view, the page is half faded, shifted left by 50 to offset its
        // slide, and scaled to 0.875.
        transformer.transformPage(view, 0.5f);
        assertEquals(0.5f, view.getAlpha(), 1e-6f);
        assertEquals(-50f, view.getTranslationX(), 1e-6f);
        assertEquals(0.875f, view.getScaleY(), 1e-6f);
        transformer.transformPage(view, 1.5f);
        assertEquals(0f, view.getAlpha(), 0f);
    }
}
