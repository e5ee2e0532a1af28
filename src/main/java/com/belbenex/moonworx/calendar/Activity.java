package com.belbenex.moonworx.calendar;

/**
 * The Class Activity holds id and text for each activity.
 */
public class Activity {
	
	/** The activity text. */
	private String activity;

	/** The id. */
	private int id;
	
	/**
	 * Instantiates a new activity.
	 *
	 * @param activityT the activity string text
	 * @param idT the id
	 */
	public Activity(final String activityT, final int idT)
	{
		// Both values are fixed at construction; there are no setters.
		this.activity = activityT;
		this.id = idT;
	}

	/**
	 * The getId method gets the id.
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * The getActivity method gets the activity string.
	 * @return the activity text
	 */
	public String getActivity() {
		return activity;
	}
	
}
