/*
 * Wraps a list of removed Image entries; there is no setter.
 */
package com.almevex.playtimecoloring.models;

import java.util.List;

public class RemovedImages {
    private List<Image> images;

    public List<Image> getImages() {
        return images;
    }
}
