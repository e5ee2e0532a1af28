/*
 * Opens the guide from the drawer and, for each row of its three cards, follows the started intent
 * into ActivityInfoDetail and checks that the page shows the expected text. A second test checks
 * the zodiac page's landscape grid and which page opens without an extra. texts walks the view
 * tree depth first, collecting each TextView's text and checking the bounds of inline images.
 */
package com.belbenex.moonworx.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.OpenFromDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest {

    // one text of each Keys.Items page, in their order
    private static final int[] TEXTS = {R.string.info_general, R.string.newmoon, R.string.ascending,
            R.string.info_voc, R.string.desc_AR, R.string.fruits_fire, R.string.food_fire,
            R.string.rating_positive, R.string.info_bioguide, R.string.desc_bio_mode};

    @Test
    public void eachGuideRowOpensItsPageWithItsText() {
        ActivityMain main = OpenFromDrawer.open(R.id.nav_guide, 0);

        int row = 0;
        for (int card = 0; card < 3; card++) {
            // The third child of each card is its list of rows.
            RecyclerView list = (RecyclerView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.layout)).getChildAt(card)).getChildAt(2);
            // row keeps counting across cards, so the second card's rows continue where the first
            // card's ended.
            for (int i = 0; i < list.getChildCount(); i++, row++) {
                list.getChildAt(i).performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(row, intent.getIntExtra("info_detail", -1));
                assertEquals(ActivityMain.BACKGROUND, intent.getIntExtra("background", 0));
                ActivityInfoDetail detail = Robolectric.buildActivity(ActivityInfoDetail.class, intent).setup().get();
                StringBuilder shown = new StringBuilder();
                texts(detail.findViewById(R.id.elementBackground), shown);
                // Html.fromHtml drops the markup, so the plain text can be found inside the
                // rendered page.
                assertTrue(shown.toString().contains(Html.fromHtml(main.getString(TEXTS[row])).toString()));
            }
        }
        // Ten rows in all, one for each entry of TEXTS; any row that isn't laid out would make
        // this fail.
        assertEquals(10, row);
    }

    /** Collects the texts and checks that each <img> of an HTML text got its mipmap with bounds. */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            b.append(t).append('|');
            // A zero-width bound would mean the image's drawable was never sized.
            if (t instanceof Spanned)
                for (ImageSpan s : ((Spanned) t).getSpans(0, t.length(), ImageSpan.class))
                    assertTrue(s.getDrawable().getBounds().width() > 0);
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void zodiacSignsTakeTwoColumnsInLandscapeAndNoExtraOpensTheFirstPage() {
        // Set before the activity is built so the landscape grid is used.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityInfoDetail signs = Robolectric.buildActivity(ActivityInfoDetail.class,
                new Intent().putExtra("info_detail", Keys.Items.Signs.ordinal())).setup().get();
        RecyclerView grid = (RecyclerView) signs.findViewById(R.id.zodiacRecyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Twelve zodiac signs.
        assertEquals(12, grid.getAdapter().getItemCount());

        // Built without an info_detail extra; the first page is expected, recognized by its
        // info_general view.
        ActivityInfoDetail first = Robolectric.buildActivity(ActivityInfoDetail.class).setup().get();
        assertTrue(first.findViewById(R.id.info_general) != null);
    }
}
