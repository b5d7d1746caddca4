/*
 * Pairs an Image list with a free count; with no setters, only reflection fills it.
 */
package com.almevex.playtimecoloring.models;

import java.util.List;

public class ImageData {
    private int freeCount;
    private List<Image> images;

    public int getFreeCount() {
        return freeCount;
    }

    public List<Image> getImages() {
        return images;
    }
}
