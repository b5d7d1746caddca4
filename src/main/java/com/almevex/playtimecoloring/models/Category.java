/*
 * Holds a category's name, sort order, sub-categories and languages. Only the name and
 * sub-categories have setters, so order and languages are filled only through the fields
 * themselves.
 */
package com.almevex.playtimecoloring.models;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private String category;
    private int order;
    private ArrayList<SubCategory> subCategories;
    private List<Language> languages;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getOrder() {
        return order;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
