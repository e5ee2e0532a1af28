/*
 * Lists the top-level settings, each row showing a title, the current value and an icon; the date
 * and time format rows show the current time rendered in the stored pattern. Tapping a row opens
 * the screen that edits that key. Date format, location, time format and colors each have their
 * own activity, and the list-type keys share ActivitySettingsDetail. Every such intent passes the
 * title resource id as "settings_key" and ActivityMain.BACKGROUND as "background".
 */
package com.belbenex.moonworx.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;

import java.util.List;

import org.joda.time.DateTime;

class AdapterItem extends RecyclerView.Adapter<AdapterItem.ViewHolder> {
    private List<ItemSettings> objects;
    private Context context;

    /**
     * The intents started on row taps set no new-task flag, so pContext must be an Activity.
     */
    public AdapterItem(Context pContext, List<ItemSettings> pObjectArr){
        this.context = pContext;
        this.objects = pObjectArr;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterItem.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_item, parent, false);

        AdapterItem.ViewHolder vh = new AdapterItem.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bindValues(objects.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView value;
        public ImageView icon;
        public ImageView checked;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.value = (TextView) itemView.findViewById(R.id.value);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.checked = (ImageView) itemView.findViewById(R.id.checked);
            this.itemView = itemView;
        }

        public void bindValues(ItemSettings object)
        {
            title.setText(context.getString(object.getTitleResId()));
            Keys.KEY key = object.getKey();
            if(key == Keys.KEY.time_format || key == Keys.KEY.date_format){
                // show the current time rendered in the chosen format
                String formatString = object.getDefaultValAsString(context);
                // Joda formats now with the stored pattern, so "HH:mm" at five past two in the
                // afternoon shows "14:05". An invalid pattern makes toString throw
                // IllegalArgumentException.
                value.setText(DateTime.now().toString(formatString));
            }else{
                // Other keys show the item's value as the string from getDefaultValAsString.
                value.setText(object.getDefaultValAsString(context));
            }
            icon.setImageResource(object.getIcon());
            itemView.setTag(object);
            itemView.setOnClickListener(this);

            // This list only navigates, so the check mark stays hidden on every row, including
            // recycled ones.
            checked.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            final ItemSettings obj = (ItemSettings) view.getTag();
            Keys.KEY key = obj.getKey();
            PreferenceManager.getDefaultSharedPreferences(context).edit();

            switch (key) {

                case date_format:
                    Intent formatDateIntent = new Intent(context, ActivitySetDateFormat.class);
                    // The title resource id doubles as the key id: the opened screen uses it both
                    // as its toolbar title and to look up the Keys entry.
                    formatDateIntent.putExtra("settings_key", obj.getTitleResId());
                    formatDateIntent.putExtra("background", ActivityMain.BACKGROUND);
                    // NO_HISTORY keeps the editing screen off the back stack once the user leaves
                    // it; ActivitySettingsDetail returns by starting ActivityMain itself.
                    formatDateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(formatDateIntent);
                    break;

                case location:
                    Intent coordIntent = new Intent(context, ActivitySetCoords.class);
                    coordIntent.putExtra("settings_key", obj.getTitleResId());
                    coordIntent.putExtra("background", ActivityMain.BACKGROUND);
                    coordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(coordIntent);
                    break;

                case time_format:
                    Intent formatTimeIntent = new Intent(context, ActivitySetTimeFormat.class);
                    formatTimeIntent.putExtra("settings_key", obj.getTitleResId());
                    formatTimeIntent.putExtra("background", ActivityMain.BACKGROUND);
                    formatTimeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(formatTimeIntent);
                    break;

                case colors:
                    Intent colorIntent = new Intent(context, ActivitySetColors.class);
                    colorIntent.putExtra("settings_key", obj.getTitleResId());
                    colorIntent.putExtra("background", ActivityMain.BACKGROUND);
                    colorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(colorIntent);
                    break;

                // All five keys share one screen; it lists options from getItemsForKey, or the
                // stored biorhythms for bio_for_widget.
                case language:
                case meals:
                case bio_mode:
                case bio_for_widget:
                case start_of_week:
                    Intent intent = new Intent(context, ActivitySettingsDetail.class);
                    intent.putExtra("settings_key", obj.getTitleResId());
                    intent.putExtra("background", ActivityMain.BACKGROUND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    break;

                // Keys without an editing screen do nothing when tapped.
                default:
                    break;
            }

        }
    }
}
