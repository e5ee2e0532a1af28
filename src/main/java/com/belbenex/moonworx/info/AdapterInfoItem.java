/*
 * Shows the info topics of one group as rows with a title and an icon. Each row stores its
 * Keys.Items in the view tag, and a tap reads the tag back and starts ActivityInfoDetail with the
 * topic's ordinal and the main screen's current background.
 */
package com.belbenex.moonworx.info;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;

import java.util.List;

class AdapterInfoItem extends RecyclerView.Adapter<AdapterInfoItem.ViewHolder>
{
    private List<ItemInfo> objects;
    /**
     * Used both to resolve titles and to start the detail activity.
     */
    private Context context;

    public AdapterInfoItem(Context context, List<ItemInfo> objects)
    {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) 
    {
        holder.bindValues(objects.get(position));
    }

    @Override
    public int getItemCount() 
    {
        return objects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView title;
        public ImageView icon;
        public View itemView;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            icon = (ImageView) v.findViewById(R.id.icon);
            itemView = v;
        }

        public void bindValues(ItemInfo item) 
        {
            // Each bind also resets the click listener and the tag, because a recycled holder can
            // be reused for another position; a tap therefore opens the item currently shown.
            title.setText(item.getTitle(context));
            icon.setImageResource(item.getIcon());

            itemView.setOnClickListener(this);
            itemView.setTag(item.getKey());
        }

        @Override
        public void onClick(View view) 
        {
            // The cast relies on bindValues having stored a Keys.Items as the tag.
            Keys.Items key = (Keys.Items) view.getTag();
            Intent intent = new Intent(context, ActivityInfoDetail.class);
            // ActivityInfoDetail turns this ordinal back into the enum with Keys.Items.values().
            intent.putExtra("info_detail", key.ordinal());
            intent.putExtra("background", ActivityMain.BACKGROUND);
            context.startActivity(intent);
        }
    }
}
