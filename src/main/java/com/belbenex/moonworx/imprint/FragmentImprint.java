/*
 * Imprint screen: inflates an HTML about text and four buttons, and routes each button tap through
 * one click handler. The handler opens the privacy activity, opens the website or disclaimer page
 * in a browser, or opens an email chooser prefilled with device and app version details. The two
 * web addresses depend on ActivityMain.LANG: German picks the German page and every other language
 * picks the English one. The context field is set in onAttach and again in onCreate, and it serves
 * the package lookup and the language update on configuration changes.
 */
package com.belbenex.moonworx.imprint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.activities.Start;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.LanguageHelper;
import com.jaredrummler.android.device.DeviceName;

/**
 * Das Impressum mit allgemeiner Seiteninfo sowie Hinweis auf Haftungsaus-
 * schluss und dem Link zur Website
 */

public class FragmentImprint extends Fragment implements View.OnClickListener {

    /**
     * Host activity context; onAttach sets it before onCreate runs.
     */
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // When no activity is attached, the Start activity is launched instead.
        if (context == null) {
            startActivity(new Intent(getActivity(), Start.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_imprint, container, false);

        // Buttons einstellen
        (rootView.findViewById(R.id.openDisclaimer)).setOnClickListener(this);
        (rootView.findViewById(R.id.openWebsite)).setOnClickListener(this);
        (rootView.findViewById(R.id.sendFeedback)).setOnClickListener(this);
        (rootView.findViewById(R.id.openPrivacy)).setOnClickListener(this);

        // Text
        TextView txtView = (TextView) rootView.findViewById(R.id.info_about);

        txtView.setText(Html.fromHtml(getString(R.string.info_about)));
        txtView.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view's id against the four ids registered in onCreateView; any other
        // id is ignored.
        switch (view.getId()) {
            case R.id.openDisclaimer:
                openDisclaimer();
                break;
            case R.id.openWebsite:
                openWebsite();
                break;
            case R.id.sendFeedback:
                sendFeedback();
                break;
            case R.id.openPrivacy:
                openPrivacy();
                break;
        }
    }

    private void openPrivacy() {
        Intent intent = new Intent(getActivity(), ActivityPrivacy.class);
        // Hands over the main screen's current background so the privacy screen matches it;
        // ActivityPrivacy uses its own default when this extra is absent.
        intent.putExtra("background", ActivityMain.BACKGROUND);
        startActivity(intent);
    }

    /**
     * Startet Browser mit Website
     */
    public void openWebsite() {
        String address;
        // Only German selects the German page; every other language falls through to the English
        // page.
        if (ActivityMain.LANG == Enums.Language.DE) {
            address = "https://software.vendor.example/produkte/app-mondkalender/";
        } else {
            address = "https://software.vendor.example/en/products/app-lunar-calendar/";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        startActivity(intent);
    }

    /**
     * Öffnet Email Kontakt Mitteilung
     */
    public void sendFeedback() {
        // Device details in the mail body, e.g. "Android Version: 8.0(API 26)", followed by the
        // device name that DeviceName reports.
        String body = "Geräte-Infos:\nAndroid Version: " + Build.VERSION.RELEASE
                + "(API " + Build.VERSION.SDK_INT + ")"
                + "\nGerät: " + DeviceName.getDeviceName();

        // Stays empty if the package lookup fails, so the subject then ends with the fixed prefix
        // and a trailing space.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/email");
        // EXTRA_EMAIL expects an array of recipients; here it holds the single address from
        // R.string.email.
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback MoonWorx Android " + appVersion);
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // createChooser shows the app picker with the send_feedback title each time instead of
        // using a stored default mail app.
        startActivity(Intent.createChooser(mailIntent, getString(R.string.send_feedback)));
    }

    /**
     * Öffnet Browser der die Rechtsverzichtserklärung anzeigt
     */
    public void openDisclaimer() {
        String address;
        // The same language rule as openWebsite picks between the German and English disclaimer
        // pages.
        if (ActivityMain.LANG == Enums.Language.DE) {
            address = "https://software.vendor.example/produkte/app-mondkalender/app-haftungsausschluss/";
        } else {
            address = "https://software.vendor.example/en/products/app-lunar-calendar/app-disclaimer/";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the field already holds a context when onCreate
        // reassigns it from getActivity().
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper languageHelper = new LanguageHelper();
        // Builds the configuration from the app's language setting and pushes it into the
        // resources, so later getString calls resolve in that language.
        Configuration config = languageHelper.setLanguage(context);
        getResources().updateConfiguration(config, null);
    }
}
