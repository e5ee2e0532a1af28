package com.belbenex.moonworx.objects;

/**
 * Base of the list entries: a title and an icon (a resource id, or a colour for ItemColor).
 */
public class DefaultItem {

    protected String title;
    /**
     * An id or a colour by subclass; nothing in the field says which.
     */
    protected int icon;

    public DefaultItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
