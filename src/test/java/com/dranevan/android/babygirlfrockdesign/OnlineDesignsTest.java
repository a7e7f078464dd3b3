/*
 * Serves a design folder over a local DesignServer and checks how the Home grid adds online
 * designs when scrolled to its end. While a page loads, the linearLayout bar shows; pages are
 * appended after the 40 built-ins and the server total is stored. Loading stops once all designs
 * are in, or when the server answers with a message instead. The last test calls postRequest on a
 * port where nothing listens.
 */
package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import designserver.DesignServer;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OnlineDesignsTest extends AppTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private DesignServer server;
    private ActivityMain activity;
    private GridView grid;

    private void start(File designs) throws Exception {
        server = new DesignServer(designs, "com.dranevan.android.babygirlfrockdesign");
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Setting the URL after setup is enough because a page is only requested once the grid is
        // scrolled to its end.
        AppPaths.serverUrl = server.url();
        grid = activity.findViewById(R.id.gridView);
    }

    /**
     * Measuring and laying the grid out again at its current size makes the jump to the last item
     * take effect at once rather than on a later layout pass.
     */
    private void scrollToEnd() {
        grid.setSelection(grid.getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void scrollingToTheEndLoadsThePagesUntilAllAreIn() throws Exception {
        start(new File("stubs/designs"));
        scrollToEnd();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        // The first page adds 20 designs: 40 + 20 = 60. Item 40 is server image 30, so the server
        // lists its designs from the highest number down.
        until(() -> grid.getCount() == 60);
        assertEquals(server.url() + "/image/30.jpg", ((DesignItem) grid.getAdapter().getItem(40)).image);
        assertEquals("30", AppUtils.loadSetting(activity, "totalOnlineImage", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());

        scrollToEnd();
        // The second page brings the remaining 10 of 30, ending with image 1 at position 69.
        until(() -> grid.getCount() == 70);
        assertEquals(server.url() + "/image/1.jpg", ((DesignItem) grid.getAdapter().getItem(69)).image);
        // With all 30 in, another scroll must neither show the bar nor raise any toast.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void tappingAnOnlineDesignOpensItFullScreenFromTheServer() throws Exception {
        start(new File("stubs/designs"));
        scrollToEnd();
        until(() -> grid.getCount() == 60);
        ViewPager pager = tap(grid, 42);
        assertTrue(pager.getAdapter() instanceof SlidePagerAdapter);
        assertEquals(42, pager.getCurrentItem());
        assertEquals(40 + 30, pager.getAdapter().getCount());
        TouchImageView image = page(pager).findViewById(R.id.image);
        until(() -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void aPagePastTheEndShowsTheServersMessage() throws Exception {
        // An empty folder makes the server answer the first page with its message, so no designs
        // are added.
        start(folder.newFolder("empty"));
        scrollToEnd();
        until(() -> "No more designs on the server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, grid.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void postRequestAnswersEmptyWhenNothingListens() throws Exception {
        start(new File("stubs/designs"));
        int port;
        // Binding port 0 and then closing the socket gives a free port with nothing listening, so
        // the connection is refused and postRequest answers the empty string.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("", AppUtils.postRequest("http://127.0.0.1:" + port + "/getPage?page=1&limit=20"));
    }
}
