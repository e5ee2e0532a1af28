/*
 * A list row of the activity type, holding an activity label and its numeric id, both fixed at
 * construction.
 */
package com.belbenex.moonworx.daily;

/**
 * Item for an activity
 */
public class ItemActivity extends Item
{
    private final String activity;
    private final int id;

    public ItemActivity( String activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    public String getActivity() {
        return this.activity;
    }

    public int getId() {
        return this.id;
    }

    @Override
    public int getType() {
        return TYPE_ACTIVITY;
    }
}
