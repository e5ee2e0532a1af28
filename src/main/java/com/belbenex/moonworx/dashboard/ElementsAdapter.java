/*
 * Shows each dashboard element as a row of the edit-list layout, with its title and a checkbox
 * tied to its isDefault flag. The checkboxes are hidden until any row is long-pressed. That press
 * ticks the row and rebinds all rows with their boxes visible, and from then on every tick writes
 * through to the shared enum constant.
 */
package com.belbenex.moonworx.dashboard;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.moonworx.R;

import java.util.ArrayList;

public class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.ElementViewHolder> {

    /**
     * A copy of the given list, so list changes stay local. The enum constants in it are shared,
     * though, and so are their isDefault flags.
     */
    private ArrayList<DashboardElements.ELEMENT> elements;
    /**
     * Nothing here sets it back to false, so the boxes stay visible once shown.
     */
    private boolean showCheckboxes = false;

    public ElementsAdapter(ArrayList<DashboardElements.ELEMENT> elements) {
        this.elements = new ArrayList<>(elements);
    }

    @Override
    public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is.
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_edit_dashboard, parent, false);
        return new ElementViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final ElementViewHolder holder, final int position) {
        holder.title.setText(elements.get(position).getTitle());
        // A recycled holder still carries the previous row's listener, which is dropped first so that
        // this call leaves that row's isDefault alone.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setChecked(elements.get(position).isDefault);
        if (showCheckboxes)
            holder.box.setVisibility(View.VISIBLE);
        else
            holder.box.setVisibility(View.GONE);
        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every row is bound again, so all of them show their checkboxes.
                showCheckboxes = true;
                // The bind has finished, so the checked-change listener set at its end runs and
                // marks this element as default.
                holder.box.setChecked(true);
                notifyDataSetChanged();
                return true;
            }
        });
        holder.box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                elements.get(position).isDefault = isChecked;
            }
        });

    }

    @Override
    public int getItemCount() {
        return elements.size();
    }


    public static class ElementViewHolder extends RecyclerView.ViewHolder
    implements ItemTouchHelperViewHolder{
        public final CheckBox box;
        public final TextView title;
        public final FloatingActionButton addButton;
        public final LinearLayout linearLayout;


        public ElementViewHolder(View v) {
            super(v);
            box = (CheckBox) v.findViewById(R.id.check_element);
            title = (TextView) v.findViewById(R.id.text);
            addButton = (FloatingActionButton) v.findViewById(R.id.btn_add);
            linearLayout = (LinearLayout) v.findViewById(R.id.item);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
