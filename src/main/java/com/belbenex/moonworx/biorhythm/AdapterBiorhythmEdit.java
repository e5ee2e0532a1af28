/*
 * Lists stored biorhythms for editing: each row shows the name, the GMT birth date, a favorite
 * toggle and, in the PRO build, a delete button. Tapping the name or date opens AddBiorhythm with
 * the entry's id and the background resource. The favorite icon flips the flag on the in-memory
 * object and rebinds. Delete asks for confirmation, then removes the entry from BioPreferences and
 * from the list. The list passed in is changed in place, so the caller sees these changes.
 */
package com.belbenex.moonworx.biorhythm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AdapterBiorhythmEdit extends RecyclerView.Adapter<AdapterBiorhythmEdit.RecyclerViewHolder> {
	private List<BiorhythmObject> objects;
	private final SimpleDateFormat sdf;
	private final Context context;
	private final int background;
	private final LayoutInflater inflater;

	public AdapterBiorhythmEdit(Context context, List<BiorhythmObject> objects, SimpleDateFormat sdf, int backgroundResource) {
		this.objects = objects;
		// Birth dates are stored as GMT midnight, so they are shown in GMT.
		this.sdf = (SimpleDateFormat) sdf.clone();
		this.sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
		background = backgroundResource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_item_biorhythm, parent, false);
		return new RecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
		holder.name.setText(objects.get(position).getName());
		holder.date.setText(sdf.format(objects.get(position).getDate().getTime()));
		// The icon is set from the current flag on every bind, so the row shows the new state
		// after the favorite toggle calls notifyDataSetChanged.
		holder.setFavoriteIcon(objects.get(position).isFavorite());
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
		public ImageView favIcon;
		public ImageView btnDelete;
		public View itemView;

		public RecyclerViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			name = (TextView) itemView.findViewById(R.id.name);
			name.setOnClickListener(this);
			date = (TextView) itemView.findViewById(R.id.date);
			date.setOnClickListener(this);
			favIcon = (ImageView) itemView.findViewById(R.id.fav_icon);
			favIcon.setOnClickListener(this);
			btnDelete = (ImageView) itemView.findViewById(R.id.btn_delete);
			// In other builds the button is hidden and gets no listener, so the btn_delete case
			// below is reached only in PRO.
			if (Constants.VERSION == Constants.TYPE.PRO) {
				btnDelete.setOnClickListener(this);
			} else {
				btnDelete.setVisibility(View.GONE);
			}
		}

		private void setFavoriteIcon(boolean favorite) {
			if (favorite) {
				favIcon.setImageResource(R.drawable.btn_tinted_favorite);
			} else {
				favIcon.setImageResource(R.drawable.btn_tinted_unfavorite);
			}
		}

		@Override
		public void onClick(View v) {
			// pos is read once at click time and is also used by the dialog listeners below;
			// NO_POSITION means the row is no longer bound to an item.
			final int pos = getAdapterPosition();
			if(pos!= RecyclerView.NO_POSITION){
				switch (v.getId()){
					case R.id.name:
					case R.id.date:
						Intent intent = new Intent(context,AddBiorhythm.class);
						intent.putExtra("background",background);
						intent.putExtra("biorhythmID", objects.get(pos).getId());
						context.startActivity(intent);
						break;
					case R.id.fav_icon:
						boolean isFavorite = !objects.get(pos).isFavorite();
						// Only the object in the list changes here; this adapter writes nothing to
						// BioPreferences for the favorite flag.
						objects.get(pos).setFavorite(isFavorite);
						notifyDataSetChanged();
						break;
					case R.id.btn_delete:
						// The message is the biorhythm_of text formatted with the entry's name, a
						// space, the delete text and a question mark.
						String message = context.getString(R.string.biorhythm_of, objects.get(pos).getName())+ " " + context.getString(R.string.delete)+"?";
						new AlertDialog.Builder(context)
								.setTitle(R.string.confirm)
								.setMessage(message)
								.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										notifyDataSetChanged();
									}
								})
								.setNeutralButton(R.string.YES, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The entry is removed from storage first, while
										// objects.get(pos) still returns it, and only then from
										// the list; pos is the position captured when delete was
										// tapped.
										new BioPreferences().removeBiorhythm(context, objects.get(pos));
										objects.remove(pos);
										notifyDataSetChanged();
									}
								}).show();
						break;
				}
			}
		}
	}
}
