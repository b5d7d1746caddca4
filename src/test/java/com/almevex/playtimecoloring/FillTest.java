/*
 * Calls FloodFiller, BoundaryFiller and DownloadImage directly. page builds a fresh writable 5 x 3
 * bitmap for each case, and pixels reads it back in row order, so expected lists read left to
 * right, top to bottom. The download test serves images from a local ContentServer on a free port,
 * stores two image lists through Global, seeds one file, then polls until the download reports it
 * is finished.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.almevex.playtimecoloring.models.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

/** The fills and the download progress, called the way their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class FillTest {
    /**
     * Inside this class R names the red constant, not the app's resource class.
     */
    private static final int W = Color.WHITE, K = Color.BLACK, R = Color.RED, N = 0xfff0f0f0, F = 0xffe0e0e0;

    /** A 5x3 page: a black wall in column 2; N differs from white by 15 per channel, F by 31. */
    private static Bitmap page() {
        // A bitmap made from an int array cannot be changed, so a mutable copy is returned for the
        // fillers to paint.
        return Bitmap.createBitmap(new int[]{
                W, W, K, W, W,
                W, N, K, W, W,
                F, W, K, W, W}, 5, 3, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static List<Integer> pixels(Bitmap b) {
        int[] p = new int[15];
        // Stride 5 reads whole rows, so pixel (x, y) lands at index y * 5 + x.
        b.getPixels(p, 0, 5, 0, 0, 5, 3);
        List<Integer> list = new ArrayList<>();
        for (int c : p) {
            list.add(c);
        }
        return list;
    }

    @Test
    public void floodFillTakesTheConnectedPixelsWithinTheToleranceAndStopsAtTheEdges() {
        Bitmap b = page();
        // With tolerance 20, N (15 away from white) joins the fill and F (31 away) does not. The
        // black column stops it, so only the left two columns fill, apart from F.
        FloodFiller f = new FloodFiller(b, W, R);
        f.setTolerance(20);
        f.floodFill(0, 0);
        assertEquals(Arrays.asList(R, R, K, W, W, R, R, K, W, W, F, R, K, W, W), pixels(b));

        // from the right edge: the right side fills and nothing wraps round into the next row
        b = page();
        // Without a tolerance the right two columns fill. The fill never continues from column 4
        // into column 0 of the next row.
        new FloodFiller(b, W, R).floodFill(4, 2);
        assertEquals(Arrays.asList(W, W, K, R, R, W, N, K, R, R, F, W, K, R, R), pixels(b));

        // exact match without a tolerance, a start outside the target, and a fill colour inside the tolerance
        b = page();
        // Exact matching leaves N. (1, 2) stays white, because N, F and the wall cut it off from
        // the start.
        new FloodFiller(b, W, R).floodFill(0, 0);
        assertEquals(Arrays.asList(R, R, K, W, W, R, N, K, W, W, F, W, K, W, W), pixels(b));
        // The start pixel is black, not the target colour, so nothing changes.
        new FloodFiller(b, W, R).floodFill(2, 1);
        assertEquals(K, b.getPixel(2, 1));
        // The fill colour is only 5 away from white, inside the tolerance, yet the fill still
        // reaches (3, 2).
        f = new FloodFiller(b, W, 0xfffafafa);
        f.setTolerance(20);
        f.floodFill(4, 0);
        assertEquals(0xfffafafa, b.getPixel(3, 2));
    }

    @Test
    public void boundaryFillPaintsAnyColourUpToTheBoundaryOrTheFillColour() {
        int U = Color.BLUE;
        Bitmap b = page();
        // Fills every colour reachable from (0, 0) until it meets black or blue. The blue at (0,
        // 1) and the black at (1, 2) enclose F at (0, 2), so F keeps its colour.
        b.setPixel(0, 1, U);
        b.setPixel(1, 2, K);
        new BoundaryFiller(b, K, U).boundaryFill(0, 0);
        assertEquals(Arrays.asList(U, U, K, W, W, U, U, K, W, W, F, K, K, W, W), pixels(b));
    }

    @Test
    public void downloadProgressCountsTheFilesThereUpToTheFirstMissingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, which getPort then reports.
        ContentServer server = ContentServer.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getPort() + "/images/";
            List<Image> list = new ArrayList<>();
            for (String id : new String[]{"102", "103", "301"}) {
                Image image = new Image();
                image.setId(id);
                image.setPath(url + id + ".png");
                list.add(image);
            }
            // The maximum counts both lists: two images plus one stamp make 3.
            Global.setImageList(app, list.subList(0, 2), "image_list");
            Global.setImageList(app, list.subList(2, 3), "kids_stamp_list");
            File dir = app.getDir("playtime", 0);
            // Files are stored under their id with no extension. 102 is present and 103 is
            // missing, so the status starts at 1.
            Files.copy(new File("stubs/contentserver/catalogue/102.png").toPath(), new File(dir, "102").toPath());

            DownloadImage download = new DownloadImage(app, 0);
            assertEquals(3, download.getMaxValue());
            assertEquals(1, download.getPStatus());
            assertEquals(3, download.getCurrentImagesList().size());
            // Polls at most 50 times, 100 ms apart, so the wait is bounded at about 5 seconds.
            for (int i = 0; i < 50 && !download.isDownloadImages(download.getCurrentImagesList(), download.getPStatus()); i++) {
                Thread.sleep(100);
            }
            assertEquals(3, download.getPStatus());
            assertTrue(new File(dir, "301").exists());
            // With every file present, a new DownloadImage reports full progress at once.
            assertEquals("all there: full at once", 3, new DownloadImage(app, 0).getPStatus());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
