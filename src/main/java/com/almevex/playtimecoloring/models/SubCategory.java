/*
 * A subcategory's name with its order; ContentTest's tree helper prints these names, as in
 * Animals[Wild, Farm].
 */
package com.almevex.playtimecoloring.models;

public class SubCategory {
    private String subCategory;
    private int order;

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getOrder() {
        return order;
    }
}
