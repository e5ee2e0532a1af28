/*
 * Shows the element, quality, plant, food, organ, body zone, yoga and meal information of the Day
 * held by the parent MoonWorx fragment, and opens a detail dialog when one of four icons is
 * tapped. The Context stored in onAttach is used by onCreate, onCreateView and the dialogs, so it
 * must be attached before those run. populateViewForOrientation builds the content inside a
 * FrameLayout and runs again on configuration changes, reading the Day again each time. One
 * full-screen Dialog is created in onCreate and refilled on every tap; without the pro version a
 * purchase prompt appears instead.
 */
package com.belbenex.moonworx.daily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;

/**
 * The Day's quality of elements fragment.
 */
public class FragmentQuality extends Fragment implements View.OnClickListener
{
    /**
     * Taken from the parent on each view build; onClick reads it for the dialog titles, icons and
     * texts.
     */
    private Day day;
    /**
     * Created once and reused: its content view is replaced on each tap, and it is dismissed on
     * detach and on configuration change.
     */
    private Dialog dialog;
    /**
     * Cast from getParentFragment, so this fragment only works as a child of MoonWorx, which its
     * Slider pager adapter sets up through the child fragment manager.
     */
    private MoonWorx parent;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so it is available when
     * the dialog and views are built.
     */
    private Context context;

    /**
     * Scratch references reused for every row; after a build they point to the last views looked
     * up.
     */
    private TextView textView;
    private ImageView imageView;

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        // Built here rather than on tap so that onDetach and onConfigurationChanged can dismiss
        // the same instance.
        this.dialog = new Dialog( this.context, android.R.style.Theme_Black_NoTitleBar);
        this.parent = (MoonWorx) getParentFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A bare FrameLayout serves as the root, so the inner layout can be swapped on rotation
        // without replacing the fragment's view.
        FrameLayout frameLayout = new FrameLayout( this.context);
        populateViewForOrientation( inflater, frameLayout);
        return frameLayout;
    }

    /**
     * Using the inflater to add the layout dynamically, also setting the day's infos for display
     */
    private void populateViewForOrientation( LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the previously inflated layout so that a rebuild does not stack a second copy in
        // the container.
        viewGroup.removeAllViewsInLayout();
        // Passing the container as root attaches the inflated layout to it and returns the
        // container, so the lookups below search inside it.
        View subview = inflater.inflate( R.layout.fragment_quality, viewGroup);

        // Read fresh from the parent, so a rebuild shows whichever Day the parent holds at that
        // moment.
        this.day = this.parent.getDay();

        // Element
        this.textView = (TextView) subview.findViewById( R.id.txtElement);
        this.textView.setText( this.day.getStrElement());
        this.imageView = (ImageView) subview.findViewById( R.id.iconElement);
        this.imageView.setImageResource( this.day.getElementImg());
        // Only the element, quality, plant and food icons get this listener; they are the four ids
        // handled in onClick.
        this.imageView.setOnClickListener( this);

        // Quality
        this.textView = (TextView) subview.findViewById( R.id.txtQuality);
        this.textView.setText( this.day.getStrDayElement());
        this.imageView = (ImageView) subview.findViewById( R.id.icon_quality);
        this.imageView.setImageResource( this.day.getQualityImg());
        this.imageView.setOnClickListener( this);

        // Plants
        this.textView = (TextView) subview.findViewById( R.id.txtPlants);
        this.textView.setText( this.day.getStrPlantElement());
        this.imageView = (ImageView) subview.findViewById( R.id.icon_plant);
        this.imageView.setImageResource( this.day.getFruitsImg());
        this.imageView.setOnClickListener( this);

        // Food
        this.textView = (TextView) subview.findViewById( R.id.txtFood);
        this.textView.setText( this.day.getStrFoodElement());
        this.imageView = (ImageView) subview.findViewById( R.id.icon_food);
        this.imageView.setImageResource( this.day.getFoodImg());
        this.imageView.setOnClickListener( this);

        // Organe
        this.textView = (TextView) subview.findViewById( R.id.txtOrgan);
        this.textView.setText( this.day.getStrOrgans());

        // Bodyzone
        this.textView = (TextView) subview.findViewById( R.id.txtBodyzone);
        this.textView.setText( this.day.getStrSignBodyzones());

        // Body Health
        this.textView = (TextView) subview.findViewById( R.id.txtBodyhealth);
        this.textView.setText( this.day.getBodyzoneDesc());

        // Yoga Health
        this.textView = (TextView) subview.findViewById( R.id.txtYoga);
        // getYogaDesc yields a string resource id whose text is rendered as HTML, and
        // LinkMovementMethod makes its links tappable.
        this.textView.setText( Html.fromHtml( getString( this.day.getYogaDesc())));
        this.textView.setMovementMethod( LinkMovementMethod.getInstance());

        // Bodyzone icon
        this.imageView = (ImageView) subview.findViewById( R.id.icon_bodyzone);
        this.imageView.setImageResource( this.day.getBodyzoneImg());

        // Meal Text
        if( ( ActivityMain.LANG == Enums.Language.DE) && ( Constants.VERSION == Constants.TYPE.PRO)) {
            this.textView = (TextView) subview.findViewById( R.id.txtMeal);
            this.textView.setText( Html.fromHtml( this.day.getTxtMeal()));
            this.textView.setMovementMethod( LinkMovementMethod.getInstance());
        }
        else {
            LinearLayout linearLayout = (LinearLayout) subview.findViewById( R.id.mealLayout);
            linearLayout.setVisibility( View.GONE);
        }
    }

    /**
     * Manage the click on the ImageViews for open the right dialog with informations
     */
    @Override
    public void onClick( View view)
    {
        // Non-pro builds never fill the dialog and show the purchase prompt instead.
        if( Constants.VERSION == Constants.TYPE.PRO)
        {
            // The content view is set anew on every tap, so the views looked up below belong to
            // the layout just inflated.
            this.dialog.setContentView( R.layout.dialog_informations);
            LinearLayout background = (LinearLayout) this.dialog.findViewById( R.id.dialogBackground);
            // The dialog background follows the element of the current moon sign, the same rule
            // MoonWorx uses for its pager and the activity background.
            background.setBackgroundResource( Functions.getBackgroundResource( this.day.geteSignNow().getSignElement()));
            // The favorite control in the shared information layout is hidden for these dialogs.
            background.findViewById( R.id.asFavoriteWrapper).setVisibility( View.GONE);

            Toolbar toolbar = (Toolbar) this.dialog.findViewById( R.id.toolbar);
            TextView infotext = (TextView) this.dialog.findViewById( R.id.info_text);

            // Each case fills the title, navigation icon and text from the matching Day values for
            // the tapped icon.
            switch (view.getId()) {
                case R.id.iconElement:
                    toolbar.setTitle( this.getString( R.string.element));
                    toolbar.setNavigationIcon( this.day.getElementImg());
                    infotext.setText( this.day.getElementDesc());
                    break;
                case R.id.icon_quality:
                    toolbar.setTitle( this.getString( R.string.day_quality));
                    toolbar.setNavigationIcon( this.day.getQualityImg());
                    infotext.setText( this.day.getQualityDesc());
                    break;
                case R.id.icon_plant:
                    toolbar.setTitle( this.getString( R.string.fruits));
                    toolbar.setNavigationIcon( this.day.getFruitsImg());
                    infotext.setText( this.day.getPlantsDesc());
                    break;
                case R.id.icon_food:
                    toolbar.setTitle( this.getString( R.string.food));
                    toolbar.setNavigationIcon( this.day.getFoodImg());
                    infotext.setText( this.day.getFoodDesc());
                    break;
            }
            this.dialog.show();
        }
        else {
            this.showBuyDialog();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The catch covers a dialog that was never created, for example when onCreate did not run.
        try {
            this.dialog.dismiss();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Changes the Layout on orientation change
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged( newConfig);
        // Any open dialog is closed before the content is rebuilt for the new configuration.
        this.dialog.dismiss();
        // getView returns the FrameLayout from onCreateView, so the new layout goes into the same
        // root.
        populateViewForOrientation( LayoutInflater.from( this.context), (ViewGroup) getView());
    }

    /**
     * An information dialog to request for buying full version
     */
    protected void showBuyDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder( this.context);
        adb.setTitle( this.getString( R.string.titleGetFull));
        adb.setMessage( this.getString( R.string.functionDisabledBuyApp));
        // Buy opens the app's store listing through an ACTION_VIEW intent with a market URI.
        adb.setPositiveButton( R.string.button_buy, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton) {
                Intent intent = new Intent( "android.intent.action.VIEW");
                intent.setData( Uri.parse( "market://details?id=com.belbenex.moonworx"));
                startActivity( intent);
            }
        });
        // A null listener means this button only closes the dialog.
        adb.setNeutralButton( R.string.button_close, null);
        adb.create().show();
    }

    @Override
    public void onAttach( Context c) {
        super.onAttach( c);
        this.context = c;
    }
}
