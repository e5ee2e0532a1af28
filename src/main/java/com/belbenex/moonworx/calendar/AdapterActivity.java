package com.belbenex.moonworx.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.daily.Item;
import com.belbenex.moonworx.daily.ItemActivity;
import com.belbenex.moonworx.daily.ItemCategory;

import java.util.ArrayList;

/**
 * The Class AdapterActivity, the recycler view adapter for the activity list.
 */
public class AdapterActivity extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
	implements View.OnClickListener
{
	/** The context. */
	private Context context;

	/** The items to display. */
	private ArrayList<Item> itemsToDisplay;

	/** The last selected row. */
	private View lastSelected = null;

	/** The parent. */
	private FragmentCalendar parent;

	/**
	 * The Class CategoryHolder.
	 */
	public class CategoryHolder extends RecyclerView.ViewHolder {

		/** The category. */
		public TextView category;

		/** The divider. */
		private View divider;

		/**
		 * Instantiates a new category holder.
		 *
		 * @param v the view
		 */
		public CategoryHolder(final View v)
		{
			super(v);
			this.category = (TextView) v.findViewById(R.id.category);
			this.divider = v.findViewById(R.id.divider);
		}

		/**
		 * The bindValues method sets list category default/currently selected values.
		 * @param tit the text to assign as the category title
		 */
		public void bindValues(final String tit)
		{
			this.category.setText(tit);
			this.divider.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * The Class ActivityHolder.
	 */
	public class ActivityHolder extends RecyclerView.ViewHolder {

		/** The activity. */
		public TextView activity;

		/** The item. */
		private final View item;

		/**
		 * Instantiates a new activity holder.
		 *
		 * @param v the view
		 */
		public ActivityHolder(final View v)
		{
			super(v);
			this.item = v;

			this.activity = (TextView) v.findViewById(R.id.textBlock);
		}

		/**
		 * The bindValues method sets list value from activity object.
		 * @param actObj the activity object
		 */
		public void bindValues(final ItemActivity actObj)
		{
			this.activity.setText(actObj.getActivity());
			this.item.setTag(actObj);
		}

	}
	
	/**
	 * Instantiates a new adapter activity.
	 *
	 * @param contT the context
	 * @param items the items to display
	 * @param parent the parent calendar fragment
	 */
	public AdapterActivity(final Context contT, final ArrayList<Item> items, final FragmentCalendar parent)
	{
		this.parent = parent;
		this.context = contT;
		this.itemsToDisplay = items;
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
    public int getItemCount() {
        return this.itemsToDisplay.size();
    }

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(final int position)
	{
		// Type 0 marks a category header; every other type is an activity row, and
		// onCreateViewHolder and onBindViewHolder rely on this split.
		int type = this.itemsToDisplay.get(position).getType();
	    return type;
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		RecyclerView.ViewHolder vh;
		// view type 0 is a category header, anything else an activity row
	    if (viewType == Item.TYPE_HEADER) {
	        View v = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.list_item_category, parent, false);
	        vh = new CategoryHolder(v);
	    } else {
	        View v = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.simple_text_view_medium, parent, false);
	        vh = new ActivityHolder(v);
	    }
	    return vh;
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
	    // The casts hold only if every type-0 item is an ItemCategory and every other item is an
	    // ItemActivity.
	    if (getItemViewType(position) == Item.TYPE_HEADER) {
	        ((CategoryHolder)holder).bindValues(((ItemCategory)(this.itemsToDisplay.get(position))).getCategory());
	    } else {
	        ((ActivityHolder)holder).item.setOnClickListener(this);
	        ((ActivityHolder)holder).bindValues((ItemActivity)(this.itemsToDisplay.get(position)));
	    }

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view)
	{
		// The clicked row's tag must be the ItemActivity placed there by bindValues, or the cast
		// fails.
		if(view != null)
		{
			// The highlight lives in the view, so a recycled view can still carry it until it is
			// cleared here.
			if(this.lastSelected != null)
				this.lastSelected.setBackgroundResource(android.R.color.transparent);
			// The shared selection is set before the month data is prepared and the calendar
			// redrawn, because both read it.
			FragmentCalendar.activity = (ItemActivity) view.getTag();
			FragmentCalendar.lastSelected = view;
			this.parent.prepareMonthAdapter();
			this.parent.drawCalendar();
			this.parent.setActivityText();
			if(this.parent.getDialog() != null)
				this.parent.getDialog().dismiss();

			// The new highlight is applied after the dialog is dismissed and stored so the next
			// click can clear it.
			view.setBackgroundResource(android.R.color.black);
			this.lastSelected = view;
		}
	}

}
