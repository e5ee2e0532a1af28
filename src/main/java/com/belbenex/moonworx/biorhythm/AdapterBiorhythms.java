/*
 * Shows each stored biorhythm as a card, either DETAIL with the curves view or SIMPLE with text
 * only. Values are computed against a "today" calendar that all rows share. Each bind feeds the
 * birth date to a BioRhythm, writes the soul, mind and body values with their colors, and tags the
 * row with the entry's id. In the PRO build, tapping a row opens ActivityBiorhythmDetail for that
 * id. In DETAIL mode, tapping a value also opens a full-screen dialog with its explanation text.
 * In other builds no click listeners are set.
 */
package com.belbenex.moonworx.biorhythm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

class AdapterBiorhythms extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<BiorhythmObject> objects;
	private Context context;
	private final ViewType type;
	/**
	 * All rows share this calendar; setTodayCalendar moves it, and rows pick up the new date when
	 * they are rebound.
	 */
	private Calendar todayCalendar = Calendar.getInstance();
	private final SimpleDateFormat sdf;
	private int background;

	public AdapterBiorhythms(Context context, ArrayList<BiorhythmObject> objects, SimpleDateFormat sdf, int background, ViewType type) {
		// Birth dates are stored as GMT midnight, so they are shown in GMT.
		this.sdf = (SimpleDateFormat) sdf.clone();
		this.sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.context = context;
		this.objects = objects;
		this.type = type;
		this.background = background;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item;
		// The view type is fixed for the whole adapter, not chosen per row, so every row uses the
		// same layout.
		if (type == ViewType.DETAIL) {
			item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biorhythm, parent, false);
		} else {
			item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biorhythm_simple, parent, false);
		}
		return new BioViewHolder(item);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BiorhythmObject values = objects.get(position);
		final BioViewHolder viewHolder = (BioViewHolder) holder;
		viewHolder.bindValues(values);
		if (type == ViewType.DETAIL && Constants.VERSION == Constants.TYPE.PRO) {
			// A new Dialog is built on every bind of a DETAIL row, and its listeners replace those
			// set on the previous bind.
			setOnClickListeners(viewHolder);
		} else if (type == ViewType.SIMPLE && Constants.VERSION == Constants.TYPE.PRO) {
			viewHolder.bioView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityBiorhythmDetail.class);
					intent.putExtra("background", background);
					// The tag set in bindValues holds the id as an Integer, read at click time, so
					// it is the id of whatever item the holder is bound to then.
					intent.putExtra("biorhythmID", ((Integer) viewHolder.bioView.getTag()).intValue());
					context.startActivity(intent);
				}
			});

		}
	}

	public void setTodayCalendar(long timeMillis) {
		// Only the shared calendar changes here; the adapter has to be notified before the rows
		// recompute.
		todayCalendar.setTimeInMillis(timeMillis);
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	private void setOnClickListeners(final BioViewHolder viewHolder) {
		// One dialog serves all three values of a row; each listener sets its title and text
		// before showing it.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(R.layout.dialog_biorhythm);
		dialog.findViewById(R.id.dialogBackground).setBackgroundResource(background);
		final Toolbar dialogHeadline = (Toolbar) dialog.findViewById(R.id.toolbar);
		final TextView textView = (TextView) dialog.findViewById(R.id.info_text);
		viewHolder.emotional.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHeadline.setTitle(context.getString(R.string.soul));
				textView.setText(viewHolder.bio.getTxtSoul());
				dialog.show();
			}
		});
		viewHolder.intellectual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHeadline.setTitle(context.getString(R.string.mind));
				textView.setText(viewHolder.bio.getTxtSpirit());
				dialog.show();
			}
		});
		viewHolder.physical.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHeadline.setTitle(context.getString(R.string.body));
				textView.setText(viewHolder.bio.getTxtBody());
				dialog.show();
			}
		});
		viewHolder.bioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityBiorhythmDetail.class);
				intent.putExtra("background", background);
				intent.putExtra("biorhythmID", ((Integer) viewHolder.bioView.getTag()).intValue());
				context.startActivity(intent);
			}
		});
	}

	private class BioViewHolder extends RecyclerView.ViewHolder {
		public View bioView;
		public BioRhythm bio;
		public TextView name;
		public TextView date;
		public TextView emotional;
		public TextView intellectual;
		public TextView physical;

		public BioViewHolder(View itemView) {
			super(itemView);
			bioView = itemView;
			// The SIMPLE layout has no curves view, so a BioRhythm that is never attached, built
			// with a null attribute set, is used only to compute the values.
			bio = (type == ViewType.DETAIL) ? (BioRhythm) itemView.findViewById(R.id.curvesBiorhythm) : new BioRhythm(context, null);
			name = (TextView) itemView.findViewById(R.id.txtBiorhythmName);
			date = (TextView) itemView.findViewById(R.id.txtBiorhythmDate);
			emotional = (TextView) itemView.findViewById(R.id.txtEmotional);
			intellectual = (TextView) itemView.findViewById(R.id.txtIntellectual);
			physical = (TextView) itemView.findViewById(R.id.txtPhysical);
		}

		public void bindValues(BiorhythmObject values) {
			// Must run first: the getters below read the values computed here from the birth date
			// and todayCalendar.
			bio.setBioRhythmValues(context, values.getDate().getTime(), todayCalendar, background, true);
			if (type == ViewType.DETAIL) {
				// Hands the three value views and the last, today and next date views to the
				// curves view.
				bio.setTextFields(physical, intellectual, emotional,
						(TextView) itemView.findViewById(R.id.lastBiodate),
						(TextView) itemView.findViewById(R.id.todayBiodate),
						(TextView) itemView.findViewById(R.id.nextBiodate));
				emotional.setText(context.getString(R.string.soul) + ": " + bio.getBioSoul());
				intellectual.setText(context.getString(R.string.mind) + ": " + bio.getBioSpirit());
				physical.setText(context.getString(R.string.body) + " " + bio.getBioBody());
			}
			emotional.setText(context.getString(R.string.soul) + ": " + bio.getBioSoul());
			intellectual.setText(context.getString(R.string.mind) + ": " + bio.getBioSpirit());
			physical.setText(context.getString(R.string.body) + " " + bio.getBioBody());
			bio.setTextFieldColors(physical, intellectual, emotional);
			name.setText(values.getName());
			// The Date itself is formatted in GMT, so a birth date stored as GMT midnight shows
			// its own calendar day.
			date.setText(sdf.format(values.getDate()));
			// The id is kept as the row tag for the click handlers that open the detail screen.
			bioView.setTag(values.getId());
		}
	}

	enum ViewType {DETAIL, SIMPLE}
}
