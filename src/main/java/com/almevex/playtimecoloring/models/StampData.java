/*
 * Pairs a free count with stamp groups kept as raw Gson JsonObject values, so readers unpack each
 * group's array themselves.
 */
package com.almevex.playtimecoloring.models;

import com.google.gson.JsonObject;

import java.util.List;

public class StampData {
    private int freeCount;
    // Each element maps a stamp group's name to its array of images.
    private List<JsonObject> images;

    public int getFreeCount() {
        return freeCount;
    }

    public List<JsonObject> getImages() {
        return images;
    }
}
