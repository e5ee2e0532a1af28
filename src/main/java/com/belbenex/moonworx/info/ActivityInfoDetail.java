/*
 * Detail screen for one info topic. The caller passes the topic's Keys.Items ordinal and a
 * background resource, and setContent inflates that topic's layout, applies the background and
 * fills the views that need code. The zodiac topic gets a RecyclerView with one column in portrait
 * and two otherwise. Other topics set HTML strings, and two of them load inline images through
 * getDrawable, which scales each image to fit the screen. On a configuration change the language
 * is reapplied and setContent runs again, so the layout follows the new orientation and language.
 */
package com.belbenex.moonworx.info;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.calculations.LanguageHelper;

/**
 * Zeigt Details für das Infoelement an, das in FragmentInfo ausgewählt wurde
 */


public class ActivityInfoDetail extends AppCompatActivity implements Html.ImageGetter {

    /**
     * Background resource id, taken from the "background" extra or the backwater default.
     */
    private int background;
    /**
     * Topic shown; set once in onCreate and reused by every setContent call.
     */
    private Keys.Items item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, ordinal 0 selects the first constant, AboutTheMoon.
        int detail = 0;

        if (getIntent().hasExtra("info_detail")) {
            detail = getIntent().getIntExtra("info_detail", 0);
        }

        if (getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        } else {
            background = R.mipmap.backwater;
        }

        // Turns the ordinal back into the enum; a value outside 0..9, the ten Items constants,
        // throws ArrayIndexOutOfBoundsException.
        item = Keys.Items.values()[detail];
        setContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        // Rebuilding the whole content view picks up the new orientation for the column count and
        // the new language for the strings.
        setContent();
    }

    private void setContent() {
        // setContentView replaces the previous view tree, so every view below is looked up again
        // in the new one.
        setContentView(item.getLayout());
        findViewById(R.id.elementBackground).setBackgroundResource(background);

        // Topics without a case (MoonPhases, AscAndDescMoon, Elements, Qualities, ImageMap) show
        // their layout as inflated.
        switch (item) {
            case Signs:
                AdapterInfoZodiac adapterInfoZodiac = new AdapterInfoZodiac(ActivityInfoDetail.this);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.zodiacRecyclerView);

                int columns;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columns = 1;
                } else {
                    columns = 2;
                }

                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), columns));
                recyclerView.setAdapter(adapterInfoZodiac);
                break;

            case AboutTheMoon:
                TextView infoGeneral = (TextView) findViewById(R.id.info_general);
                infoGeneral.setText(Html.fromHtml(getString(R.string.info_general)));
                break;

            case Biorhythm:
                ((TextView) findViewById(R.id.info_bio)).setText(Html.fromHtml(getString(R.string.info_bio)));
                ((TextView) findViewById(R.id.info_bioguide)).setText(Html.fromHtml(getString(R.string.info_bioguide), this, null));
                break;

            case CurveMode:
                ((TextView) findViewById(R.id.desc_bio_mode)).setText(Html.fromHtml(getString(R.string.desc_bio_mode), this, null));
                break;

            case VoidOfCourse:
                ((TextView) findViewById(R.id.info_voc)).setText(Html.fromHtml(getString(R.string.info_voc)));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Takes an img source name as a mipmap resource name, then sets bounds that fit the screen
     * minus a 20 dp margin while keeping the aspect ratio. On a 1080x1920 px screen at density 3
     * the limits are 1020 and 1860, so a 2040x1000 image is scaled by 0.5 to 1020x500, which
     * already fits the height.
     */
    @Override
    public Drawable getDrawable(String s) {
        int drawableId = Functions.getResource(getApplicationContext(), s, "mipmap");

        try {
            Drawable drawable = getResources().getDrawable(drawableId);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The margin of 20 dp is converted to pixels and truncated to an int before it is
            // subtracted.
            float maxHeight = metrics.heightPixels - (int) (20 * metrics.density);
            float maxWidth = metrics.widthPixels - (int) (20 * metrics.density);

            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();

            if (drawableWidth > maxWidth) {
                float scale = maxWidth / drawableWidth;
                drawableWidth = drawableWidth * scale;
                drawableHeight = scale * drawableHeight;
            }

            // Scale the width-fitted size further so it also fits the screen height
            if (drawableHeight > maxHeight) {
                float scale = maxHeight / drawableHeight;
                drawableWidth = drawableWidth * scale;
                drawableHeight = drawableHeight * scale;
            }

            // Html draws the image at these bounds; the casts drop fractional pixels.
            drawable.setBounds(0, 0, (int) drawableWidth, (int) drawableHeight);
            return drawable;
        } catch (Resources.NotFoundException e) {
            // A missing resource falls back to the launcher icon, shown at its intrinsic size.
            Drawable icon = getResources().getDrawable(R.mipmap.ic_launcher);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            return icon;
        }
    }

}
