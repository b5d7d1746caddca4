package com.almevex.playtimecoloring;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Scanline fill. Each horizontal run found on a row is queued, then the rows above and below it
 * are scanned for pixels that can seed new runs. Pixels of bColor or fillColor stop the spread.
 */
public class BoundaryFiller {
    //The image to be filled
    protected Bitmap image = null;

    //The width of the image
    protected int width = 0;

    //The height of the image
    protected int height = 0;

    //The pixels of the image
    private int[] pixels = null;

    protected int[] dimensions = {0, 0, 0};

    private Queue<BoundaryFillRange> ranges;
    private int bColor;
    private int fillColor;
    private boolean[] pixelsChecked;

    public BoundaryFiller(final Bitmap image, final int bColor, final int fillColor) {
        useImage(image);
        this.bColor = bColor;
        this.fillColor = fillColor;
    }

    /// <summary>
    /// Fills the horizontal run around the specified point with the fill color
    /// and queues the filled range.
    /// </summary>
    /// <param name="x">The x coordinate.</param>
    /// <param name="y">The y coordinate.</param>
    private void LinearFill(int x, int y) {

        //find left edge of color area
        int lFillLoc = x; //the location to check/fill on the left
        // Row-major index. For example, width 10, x 3 and y 2 give 23.
        int pxIdx = (this.width * y) + x;
        // The start pixel is filled without a check, even if it has bColor, so x and y must lie
        // inside the image. The bound test runs before the array reads, so at column 0 no pixel of
        // the previous row or index -1 is read.
        do {

            pixels[pxIdx] = fillColor;
            pixelsChecked[pxIdx] = true;
            lFillLoc--;     //de-increment counter
            pxIdx--;        //de-increment pixel index


        } while (lFillLoc >= 0 && !pixelsChecked[pxIdx] && CheckPixel(pxIdx));

        // The loop steps one past the last filled pixel; this restores the inclusive left edge.
        lFillLoc++;

        //find right edge of color area
        int rFillLoc = x; //the location to check/fill on the right
        pxIdx = (this.width * y) + x;
        do {
            // fill with the color
            pixels[pxIdx] = fillColor;
            pixelsChecked[pxIdx] = true;
            // increment counter
            rFillLoc++;
            // increment pixel index
            pxIdx++;

        } while (rFillLoc < width && !pixelsChecked[pxIdx] && CheckPixel(pxIdx));

        // Same overshoot as on the left; the right edge becomes inclusive again.
        rFillLoc--;

        //add range to queue
        BoundaryFillRange r = new BoundaryFillRange(lFillLoc, rFillLoc, y);
        // The queued range covers left to right inclusive.
        ranges.offer(r);

    }

    /**
     * Each fill gets fresh checked flags and a new queue, so a second fill on the same instance
     * ignores marks from the first.
     */
    private void prepare() {
        //The outstanding ranges of bitmap.
        this.pixelsChecked = new boolean[this.pixels.length];
        ranges = new LinkedList<>();
    }

    private void useImage(final Bitmap img) {
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.image = img;
        // Edits go to this copy; the Bitmap changes only when boundaryFill writes it back.
        this.pixels = new int[width * height];

        img.getPixels(this.pixels, 0, width, 0, 0, width, height);

    }

    /**
     * @param x The x coordinate.
     * @param y The y coordinate.
     */
    public void boundaryFill(final int x, final int y) {
        prepare();
        LinearFill(x, y);

        // Every filled pixel is marked checked and is never seeded again, so the queue always
        // drains.
        while (ranges.size() > 0) {

            BoundaryFillRange currentRange = ranges.remove();

            int downPxIdx = (this.width * (currentRange.y + 1)) + currentRange.left;

            int upPxIdx = (this.width * (currentRange.y - 1)) + currentRange.left;

            int upY = currentRange.y - 1;

            int downY = currentRange.y + 1;

            // The y guards run before the array reads, so the out-of-range up or down index on the
            // first or last row is never touched. Both indexes advance in step with i.
            for(int i = currentRange.left; i <= currentRange.right; i++)
            {
                //start fill up
                if(currentRange.y > 0 && !pixelsChecked[upPxIdx] && CheckPixel(upPxIdx))
                    LinearFill(i, upY);

                //start fill down
                if(currentRange.y < (this.height - 1) && !pixelsChecked[downPxIdx] && CheckPixel(downPxIdx))
                    LinearFill(i, downY);

                downPxIdx++;
                upPxIdx++;
            }//end for that checks up/down for a range

        }
        // setPixels requires a mutable Bitmap.
        image.setPixels(this.pixels, 0, width, 0, 0, width, height);

    }//end boundaryFill

    /**
     * A pixel already holding fillColor counts as a stop. If the start area already has fillColor,
     * only the start pixel is filled.
     */
    private boolean CheckPixel(int idx) {
        int pixel = this.pixels[idx];

        if (pixel == bColor || pixel == fillColor)
            return false;
        return true;
    }


    public Bitmap getImage() {
        return image;
    }

    //Represents a linear range to be filled and branched from...
    protected class BoundaryFillRange {

        int left;
        int right;
        int y;


        BoundaryFillRange(int left, int right, int y) {
            this.left = left;
            this.right = right;
            this.y = y;
        }
    }
}
