/*
 * Holds one saved biorhythm entry: a name, a day as epoch milliseconds, a favorite flag, an id and
 * a sort order, plus a comparator that sorts entries by ascending order.
 */
package com.belbenex.moonworx.biorhythm;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class BiorhythmObject {
  private String name;
  private long day;
  private boolean isFavorite;
  private int id;
  private int order;

  public BiorhythmObject(String name, long day, boolean favorite, int order) {
    this.name = name;
    this.day = day;
    this.isFavorite = favorite;
    this.order = order;
  }

  public String getName() {

    return name;
  }

  /**
   * Builds a new Date from the stored milliseconds on each call, so changing the returned Date
   * does not alter the entry.
   */
  public Date getDate() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(day);

    return cal.getTime();
  }

  public boolean isFavorite() {
    return isFavorite;
  }

  public void setFavorite(boolean value) {
    this.isFavorite = value;
   }

  public int getOrder() {
    return order;
  }

  public int getId() {
    return id;
  }


  /**
   * Copies name, day and favorite only; the order argument is not assigned, so order changes go
   * through setOrder.
   */
  public void setValues(String name, long day, boolean favorite, int order) {
    this.name = name;
    this.day = day;
    this.isFavorite = favorite;
  }

  public void setId(int id) {
    this.id = id;

  }

  public void setOrder(int order){this.order= order;}

  public static Comparator<BiorhythmObject> OrderNo = new Comparator<BiorhythmObject>() {
    public int compare(BiorhythmObject bioObject1, BiorhythmObject bioObject2) {

      // ascending by order number
      return bioObject1.getOrder() - bioObject2.getOrder();
    }
  };


}
