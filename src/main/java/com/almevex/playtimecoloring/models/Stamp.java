/*
 * Describes one stamp by id, full-picture path, thumbnail path and order. Unlike Image, it is not
 * Serializable, and order can be set but has no getter here.
 */
package com.almevex.playtimecoloring.models;

public class Stamp {
    private String id;
    private String path;
    private String thumbnailPath;
    private int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
