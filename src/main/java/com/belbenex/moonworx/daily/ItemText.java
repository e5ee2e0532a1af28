/*
 * A list row of the text type that carries a headline, a description, a rating, the id of its
 * activity and a favorite flag. Only the favorite flag can change after construction, through
 * setIsFavorite; the other four values stay as passed to the constructor.
 */
package com.belbenex.moonworx.daily;

import com.belbenex.moonworx.calculations.Enums;

/**
 * Item for a normal text
 */
public class ItemText extends Item
{
    private String headline;
    private String description;
    private Enums.RATING rating;
    private int activityId;
    private boolean isFavorite;

    public ItemText( String headline, String description, Enums.RATING rating, int activityId, boolean isFavorite) {
        this.headline = headline;
        this.description = description;
        this.rating = rating;
        this.activityId = activityId;
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite()
    {
        return this.isFavorite;
    }

    public int getActivityId()
    {
        return this.activityId;
    }

    public Enums.RATING getRating() {
        return this.rating;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHeadline() {
        return this.headline;
    }

    public void setIsFavorite( boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}
