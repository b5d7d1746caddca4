/*
 * Checks which images of one group are already stored in the app's private playtime folder, and
 * starts a download of the whole group through Global when one is missing. The type passed to the
 * constructor picks the group: 0 is kids coloring pictures plus stamps, 1 is drawing pictures plus
 * stamps, 2 is puzzle pictures. The constructor loads the lists and runs the check immediately, so
 * getMaxValue, getPStatus and getCurrentImagesList hold results once it returns. cancel stops the
 * group by the same name.
 */
package com.almevex.playtimecoloring;

import android.content.Context;
import android.util.Log;

import com.almevex.playtimecoloring.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadImage {
    /**
     * This field is static, so all instances share one progress count; each new instance resets it
     * to 0, and the most recently built one sets it.
     */
    static private int pStatus;
    /**
     * Size of the chosen group; it stays 0 for a type other than 0, 1 or 2.
     */
    private int maxValue = 0;
    private final Context context;
    private final int type;

    private final List<Image> puzzleImageList;
    private final List<Image> currentImagesList = new ArrayList<>();
    private final List<Image> kidsColoringImages = new ArrayList<>();
    private final List<Image> drawingImages = new ArrayList<>();

    public DownloadImage(final Context _context, final int type) {
        context = _context;
        this.type = type;
        pStatus = 0;

        final List<Image> imageList = Global.getImageList(context, "image_list");
        final List<Image> imageList2 = Global.getImageList(context, "drawing_image_list");
        final List<Image> imageStampList1 = Global.getImageList(context, "kids_stamp_list");
        final List<Image> imageStampList2 = Global.getImageList(context, "drawing_stamp_list");

        puzzleImageList = Global.getImageList(context, "puzzle_image_list");

        // Pictures come before stamps, so with 10 pictures and 4 stamps maxValue is 14, and a
        // missing stamp leaves pStatus at 10 or more.
        kidsColoringImages.addAll(imageList);
        kidsColoringImages.addAll(imageStampList1);

        drawingImages.addAll(imageList2);
        drawingImages.addAll(imageStampList2);

        downloadImages();
    }

    private void downloadImages() {

        switch (type) {
            case 0: {
                maxValue = kidsColoringImages.size();
                // Starting at 0, pStatus ends as the count of leading files found; when all exist
                // it already equals maxValue, which the else branch sets again.
                boolean isDownloadEntireImages = isDownloadImages(kidsColoringImages, 0);
                if (!isDownloadEntireImages) {
                    downloadImages(kidsColoringImages, "COLORING_IMAGE_ALL");
                } else {
                    pStatus = maxValue;
                }
                // The current list gets the whole group whether or not a download was started.
                currentImagesList.clear();
                currentImagesList.addAll(kidsColoringImages);
                break;
            }

            case 1: {
                maxValue = drawingImages.size();
                boolean isDownloadEntireImages = isDownloadImages(drawingImages, 0);
                if (!isDownloadEntireImages)
                    downloadImages(drawingImages, "DRAWING_IMAGE_ALL");
                else
                    pStatus = maxValue;
                currentImagesList.clear();
                currentImagesList.addAll(drawingImages);
                break;
            }

            case 2: {
                maxValue = puzzleImageList.size();
                boolean isDownloadEntireImages = isDownloadImages(puzzleImageList, 0);
                if (!isDownloadEntireImages)
                    downloadImages(puzzleImageList, "PUZZLE_IMAGE_ALL");
                else
                    pStatus = maxValue;
                currentImagesList.clear();
                currentImagesList.addAll(puzzleImageList);
                break;
            }
        }
    }

    public void cancel() {
        // These group names match the ones passed to downloadImages, so the cancel reaches the
        // same download; other types do nothing.
        switch (type) {
            case 0:
                Global.cancelImageDownload(context, "COLORING_IMAGE_ALL");
                break;

            case 1:
                Global.cancelImageDownload(context, "DRAWING_IMAGE_ALL");
                break;

            case 2:
                Global.cancelImageDownload(context, "PUZZLE_IMAGE_ALL");
                break;

        }
    }

    /**
     * Counts the files present from start up to the first missing one. For example, with 5 images
     * and the first 3 on disk, pStatus is left at 3 and false is returned. An empty list returns
     * true with pStatus equal to start. A placeholder without a path has no file and counts as done.
     */
    public boolean isDownloadImages(List<Image> images, int start) {
        // getDir creates the folder if it is absent, so on a fresh install the first image with a
        // path counts as missing.
        final File path = context.getDir("playtime", Context.MODE_PRIVATE);
        pStatus = start;
        for (int i = start; i < images.size(); i++) {
            Image imageInfo = images.get(i);
            final File file = new File(path, imageInfo.getId());
            if (imageInfo.getPath() != null && !file.exists()) {
                return false;
            }
            pStatus++;
        }
        return true;
    }

    private void downloadImages(final List<Image> images, final String imageGroupName) {
        // Any exception is logged and dropped, and pStatus then keeps the count found by the
        // check.
        try {
            Global.downloadImages(context, images, true, imageGroupName);
        } catch (Exception e) {
            Log.d("Tag", "Download Exception" + e.getMessage());
        }
    }

    /**
     * The field itself is returned, so changes made by callers alter it.
     */
    public List<Image> getCurrentImagesList() {
        return currentImagesList;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getPStatus() {
        return pStatus;
    }
}
