/*
 * Fills the zodiac list in ActivityInfoDetail with one row per Enums.Sign constant, in declaration
 * order. Each row finds its name and description string resources by name, built from the sign's
 * toString(). It also shows the sign's icon with the sign name as content description.
 */
package com.belbenex.moonworx.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;

/**
 * Adapter für die Sternzeichen-Liste in ActivityInfoDetail
 */

public class AdapterInfoZodiac extends RecyclerView.Adapter<AdapterInfoZodiac.ViewHolder> {

    Context context;

    public AdapterInfoZodiac(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_zodiac_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is the sign's ordinal, since getItemCount returns the number of constants.
        holder.bindValues(Enums.Sign.values()[position]);
    }

    @Override
    public int getItemCount() {
        return Enums.Sign.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView zodiacName;
        TextView zodiacDescription;
        ImageView zodiacIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            zodiacName = (TextView) itemView.findViewById(R.id.zodiacName);
            zodiacDescription = (TextView) itemView.findViewById(R.id.zodiacDescription);
            zodiacIcon = (ImageView) itemView.findViewById(R.id.zodiacIcon);
        }

        public void bindValues(Enums.Sign zodiacSign) {
            int stringId;

            // Resource names come from the sign's text: a sign whose toString() were "aries" would
            // use the strings "aries" and "desc_aries".
            stringId = Functions.getResource(context, zodiacSign.toString(), "string");
            zodiacName.setText(stringId);

            stringId = Functions.getResource(context, "desc_" + zodiacSign.toString(), "string");
            zodiacDescription.setText(stringId);

            zodiacIcon.setImageResource(zodiacSign.getSignImg(context));
            zodiacIcon.setContentDescription(zodiacSign.getSignName());
        }
    }
}
