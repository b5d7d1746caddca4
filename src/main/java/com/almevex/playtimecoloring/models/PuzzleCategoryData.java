/*
 * Wraps the puzzleCategories list, handed out as getCategories; with no setter, it is filled
 * reflectively.
 */
package com.almevex.playtimecoloring.models;

import java.util.List;

public class PuzzleCategoryData {
    private List<Category> puzzleCategories;

    public List<Category> getCategories() {
        return puzzleCategories;
    }
}
