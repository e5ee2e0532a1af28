/*
 * Holds one colour setting: its COLOR_KEY, its title, and a colour that DefaultItem also receives
 * as the icon value, which setIcon can later replace.
 */
package com.belbenex.moonworx.settings;

import com.belbenex.moonworx.objects.DefaultItem;

public class ItemColor extends DefaultItem {

    private final int color;
    private final Keys.COLOR_KEY key;

    public ItemColor(Keys.COLOR_KEY key, String title, int color) {
        super(title, color);
        this.key = key;
        this.color = color;
    }

    public Keys.COLOR_KEY getKey() {
        return key;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int[] getColorAsARGB () {
        // The shown colour, which setIcon changes after a pick, so the picker opens on it.
        int color = icon;
        // Splits the packed int into four 8-bit channels by shifting and masking; for example,
        // 0x80FF0000 gives {128, 255, 0, 0}.
        int alpha = (color >> 24) & 0xff;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        return new int[] {alpha, red, green, blue};
    }

}
