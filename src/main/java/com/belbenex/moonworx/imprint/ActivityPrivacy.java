/*
 * Shows the privacy text as HTML with tappable links over a background image chosen by the caller.
 * On a configuration change it reapplies the app's language setting to the resources.
 */
package com.belbenex.moonworx.imprint;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.LanguageHelper;

public class ActivityPrivacy extends AppCompatActivity {

    /**
     * Default background, used when the launching intent carries no "background" extra.
     */
    int background = R.mipmap.backwater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        setContentView(R.layout.activity_privacy);
        findViewById(R.id.elementBackground).setBackgroundResource(background);

        TextView txtView = (TextView) findViewById(R.id.txtPrivacy);

        // Html.fromHtml turns the markup in the string resource into styled text, and
        // LinkMovementMethod makes the links in it respond to taps.
        txtView.setText(Html.fromHtml(getString(R.string.privacy)));
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(getApplicationContext());
        // Only the resources are updated here, so the text already set in onCreate keeps its
        // language until it is set again.
        getResources().updateConfiguration(config, null);
    }
}
