/*
 * Wraps the category list held in the categories field.
 */
package com.almevex.playtimecoloring.models;

import java.util.List;

public class CategoryData {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
