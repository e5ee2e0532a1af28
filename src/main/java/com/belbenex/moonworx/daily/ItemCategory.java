/*
 * A header row of the list that holds only the category title, set once at construction.
 */
package com.belbenex.moonworx.daily;

/**
 * Item for the Category title
 */
public class ItemCategory extends Item
{
    private final String category;

    public ItemCategory( String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
