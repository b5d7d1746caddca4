/*
 * Describes one catalogue picture or stamp entry: its id, where its full picture and thumbnail are
 * fetched from, its position, its category and subcategory, and progress fields. Tests build it
 * either with setters or by Gson from JSON. Fields that have only getters, such as thumbnailPath
 * and category, can only be set the second way. Being Serializable, it travels whole as an Intent
 * extra, as the coloring screen's image extra does.
 */
package com.almevex.playtimecoloring.models;

import java.io.Serializable;
import java.util.List;

public class Image implements Serializable {
    private String id;
    /**
     * Null marks a padding placeholder in a stored stamp list.
     */
    private String path;
    private String thumbnailPath;
    private int order;
    private String category;
    private String subCategory;
    private double completedPer;
    private int splitSize;
    private boolean rotation;
    private List<Integer> collectedPiecesList;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public double getCompletedPer() {
        return completedPer;
    }

    public void setCompletedPer(double completedPer) {
        this.completedPer = completedPer;
    }

    public int getSplitSize() {
        return splitSize;
    }

    public void setSplitSize(int splitSize) {
        this.splitSize = splitSize;
    }

    public boolean isRotation() {
        return rotation;
    }

    public void setRotation(boolean rotation) {
        this.rotation = rotation;
    }

    public List<Integer> getCollectedPiecesList() {
        return collectedPiecesList;
    }

    public void setCollectedPiecesList(List<Integer> collectedPiecesList) {
        this.collectedPiecesList = collectedPiecesList;
    }
}
