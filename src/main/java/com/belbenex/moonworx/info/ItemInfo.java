/*
 * Wraps one Keys.Items for AdapterInfoItem and takes its title and icon from the enum; the
 * DefaultItem fields it inherits are given null and 0.
 */
package com.belbenex.moonworx.info;

import android.content.Context;

import com.belbenex.moonworx.objects.DefaultItem;

public class ItemInfo extends DefaultItem {

    private Keys.Items key;

    public ItemInfo(Keys.Items key) {
        super(null, 0);
        this.key = key;
    }

    public String getTitle(Context context) {
        return key.getTitle(context);
    }

    public Keys.Items getKey() {
        return key;
    }

    @Override
    public int getIcon() {
        return key.getIcon();
    }

}
