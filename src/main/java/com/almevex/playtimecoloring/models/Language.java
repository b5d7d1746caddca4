/*
 * Name and value pair; in category languages, value holds the translated name, such as Animales.
 */
package com.almevex.playtimecoloring.models;

public class Language {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
