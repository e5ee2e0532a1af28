/*
 * Shows stored biorhythms as rows of name and formatted birth date, and reports a tapped row to
 * the caller's Callback. The constructor keeps a GMT copy of the date format. onBindViewHolder
 * gives each holder its item and the callback. The holder's click handler passes back the item
 * stored in the row's tag, together with its current adapter position.
 */
package com.belbenex.moonworx.biorhythm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AdapterBiorhythmDialogList extends RecyclerView.Adapter<AdapterBiorhythmDialogList.RecyclerViewHolder> {
	private List<BiorhythmObject> objects;
	private final SimpleDateFormat sdf;
	private final Context context;
	private final int background;
	private final LayoutInflater inflater;
	private Callback callback;

	public AdapterBiorhythmDialogList(Context context, List<BiorhythmObject> objects, SimpleDateFormat sdf, int backgroundResource, Callback callback) {
		this.objects = objects;
		// Birth dates are stored as GMT midnight, so they are shown in GMT.
		this.sdf = (SimpleDateFormat) sdf.clone();
		this.sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
		background = backgroundResource;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_item_biorhythm, parent, false);
		return new RecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
		holder.bindValues(objects.get(position));
		// The callback is set on every bind, so a recycled holder always carries this adapter's
		// callback.
		holder.callback = callback;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView name;
		public TextView date;
		public View itemView;
		protected Callback callback;

		public RecyclerViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			name = (TextView) itemView.findViewById(R.id.name);
			date = (TextView) itemView.findViewById(R.id.date);
			this.itemView.setOnClickListener(this);
			// Rows here are only for picking, so the favorite and delete controls of the shared
			// row layout are hidden.
			itemView.findViewById(R.id.fav_icon).setVisibility(View.GONE);
			itemView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			final int adapterPosition = getAdapterPosition();
			// NO_POSITION means the holder is no longer bound to an item, for example while a row
			// is being removed; such clicks are dropped, as are clicks when no callback was given.
			if(adapterPosition!= RecyclerView.NO_POSITION && callback!=null){
				BiorhythmObject item = (BiorhythmObject) v.getTag();
				callback.onItemClick(item, adapterPosition);
			}
		}

		public void bindValues(BiorhythmObject values) {
			name.setText(values.getName());
			date.setText(sdf.format(values.getDate().getTime()));
			// The tag carries the bound object, so onClick can hand it over without indexing the
			// list.
			itemView.setTag(values);
			itemView.setOnClickListener(this);
		}
	}

	public interface Callback {
		void onItemClick(BiorhythmObject itemData, int position);
	}
}
