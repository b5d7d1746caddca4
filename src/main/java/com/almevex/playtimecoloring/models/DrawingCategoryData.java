package com.almevex.playtimecoloring.models;

import java.util.List;

/**
 * Same shape as CategoryData, but the list lives in drawingCategories.
 */
public class DrawingCategoryData {
    private List<Category> drawingCategories;

    public List<Category> getCategories() {
        return drawingCategories;
    }
}
