/*
 * Copies the bitmap's pixels into an int array once, in the constructor, fills within that array,
 * and writes the whole array back to the bitmap when floodFill ends. floodFill checks the start
 * pixel and fills its horizontal run with LinearFill. It then takes runs from the queue one at a
 * time and starts a new LinearFill wherever an unchecked, matching pixel lies directly above or
 * below the run. prepare recreates pixelsChecked and the queue on each call, but pixels is not
 * reloaded, so a second floodFill works on the result of the first. setTolerance only affects
 * fills started after it.
 */
package com.almevex.playtimecoloring;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Scanline fill, like BoundaryFiller. It spreads over the connected pixels whose colour lies
 * within the tolerance of targetColor in every channel, and paints them with fillColor.
 */
public class FloodFiller {
    //The image to be filled
    protected Bitmap image = null;

    //The width of the image
    protected int width = 0;

    //The height of the image
    protected int height = 0;

    //The pixels of the image
    private int[] pixels = null;

    /**
     * Runs that are already painted but whose rows above and below have not been scanned yet.
     */
    private Queue<FloodFillRange> ranges;
    private final int targetColor;
    private final int fillColor;
    /**
     * Largest allowed difference per channel, 0 to 255; 0 accepts only an exact match with
     * targetColor.
     */
    private int tolerance = 0;
    /**
     * One flag per pixel in row-major order; a set flag means the pixel has been painted and must
     * not be scanned again.
     */
    private boolean[] pixelsChecked;

    public FloodFiller(final Bitmap image, final int targetColor, final int fillColor) {
        useImage(image);
        this.targetColor = targetColor;
        this.fillColor = fillColor;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Fills the horizontal run around the point and queues the filled range.
     */
    private void LinearFill(int x, int y) {

        //find left edge of color area
        int lFillLoc = x;
        int pxIdx = (this.width * y) + x;
        // The do-while paints the start pixel unconditionally, so callers must test it first. The
        // scan then moves left until it reaches the image edge, a checked pixel or a pixel that
        // does not match; lFillLoc ends one past the run and is corrected below.
        do {
            pixels[pxIdx] = fillColor;
            pixelsChecked[pxIdx] = true;
            lFillLoc--;
            pxIdx--;
        } while (lFillLoc >= 0 && !pixelsChecked[pxIdx] && CheckPixel(pxIdx));

        lFillLoc++;

        //find right edge of color area
        int rFillLoc = x;
        pxIdx = (this.width * y) + x;
        // The bounds test comes first, so the index one past the row end is never read as part of
        // this row.
        do {
            pixels[pxIdx] = fillColor;
            pixelsChecked[pxIdx] = true;
            rFillLoc++;
            pxIdx++;
        } while (rFillLoc < width && !pixelsChecked[pxIdx] && CheckPixel(pxIdx));

        rFillLoc--;

        //add range to queue
        ranges.offer(new FloodFillRange(lFillLoc, rFillLoc, y));
    }

    private void prepare() {
        this.pixelsChecked = new boolean[this.pixels.length];
        ranges = new LinkedList<>();
    }

    private void useImage(final Bitmap img) {
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.image = img;
        this.pixels = new int[width * height];

        // A stride of width stores the pixels row-major, so pixel (x, y) sits at width * y + x
        // throughout.
        img.getPixels(this.pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The start point must lie inside the image. Filled pixels are marked checked, so the queue
     * drains even when fillColor itself is within the tolerance.
     */
    public void floodFill(final int x, final int y) {
        prepare();
        // If the start pixel does not match, nothing is written back and the bitmap is unchanged.
        if (!CheckPixel((this.width * y) + x)) {
            return;
        }
        LinearFill(x, y);

        while (ranges.size() > 0) {

            FloodFillRange currentRange = ranges.remove();

            // Both indices start at the run's left end and advance with i. For row 0 the up index
            // is negative, but the y > 0 test runs before it is used.
            int downPxIdx = (this.width * (currentRange.y + 1)) + currentRange.left;
            int upPxIdx = (this.width * (currentRange.y - 1)) + currentRange.left;
            int upY = currentRange.y - 1;
            int downY = currentRange.y + 1;

            // A LinearFill started here marks its pixels, so later values of i in the same run
            // skip them through pixelsChecked.
            for (int i = currentRange.left; i <= currentRange.right; i++) {
                //start fill up
                if (currentRange.y > 0 && !pixelsChecked[upPxIdx] && CheckPixel(upPxIdx))
                    LinearFill(i, upY);

                //start fill down
                if (currentRange.y < (this.height - 1) && !pixelsChecked[downPxIdx] && CheckPixel(downPxIdx))
                    LinearFill(i, downY);

                downPxIdx++;
                upPxIdx++;
            }
        }
        // setPixels requires a mutable Bitmap.
        image.setPixels(this.pixels, 0, width, 0, 0, width, height);
    }

    /**
     * True when each of alpha, red, green and blue differs from targetColor by at most tolerance.
     */
    private boolean CheckPixel(int idx) {
        int pixel = this.pixels[idx];
        // Shifts 0, 8, 16 and 24 select blue, green, red and alpha. Example: with tolerance 10,
        // target 0xFF808080 and pixel 0xFF858080, red differs by 5, so the pixel matches.
        for (int shift = 0; shift < 32; shift += 8) {
            int difference = ((pixel >>> shift) & 0xff) - ((targetColor >>> shift) & 0xff);
            if (Math.abs(difference) > tolerance)
                return false;
        }
        return true;
    }

    //Represents a linear range to be filled and branched from...
    protected class FloodFillRange {

        /**
         * left and right are both inclusive columns of row y.
         */
        int left;
        int right;
        int y;

        FloodFillRange(int left, int right, int y) {
            this.left = left;
            this.right = right;
            this.y = y;
        }
    }
}
