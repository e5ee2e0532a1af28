package com.belbenex.moonworx.daily;

/**
 * Different types of items for the listView:
 */
public abstract class Item
{
    /**
     * These values give each list row type its own view type.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ACTIVITY = 2;

    /**
     * Returns one of the TYPE_ constants above.
     */
    abstract public int getType();
}
