/*
 * Builds the seven-cell week strip shown by the medium widget and loads its days from a week query
 * at the current time in the default zone.
 */
package com.belbenex.moonworx.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.objects.Day;
import com.belbenex.moonworx.objects.Moon;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

    public class WidgetWeekGrid {

        /**
         * Reads indices 0 to 6, so the list needs at least seven days. Each cell shows the short
         * weekday name ("E" pattern) and the sign icon.
         */
        public static void setWeekGrid(RemoteViews views, Context context, ArrayList<Day> gridDays) {

            for (int i = 0; i < 7; i++) {

                RemoteViews grid = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);

                grid.setTextViewText(R.id.dayNumber, gridDays.get(i).getToday().toString("E"));

                // highlight today
                if(i == 3) {
                    grid.setInt(R.id.widgetGridItem, "setBackgroundColor", Color.BLACK);
                    grid.setImageViewResource(R.id.signIcon, gridDays.get(i).getImgSignNow());

                } else {

                    grid.setImageViewResource(R.id.signIcon, gridDays.get(i).getImgSignNow());
                    grid.setTextColor(R.id.dayNumber, Color.GRAY);

                }

                views.addView(R.id.gridWeek, grid);

            }
        }

        public static ArrayList<Day> getDays(Context context) {
            Moon moon = new Moon(context);
            // Callers read index 3 as today, matching the cell highlighted above.
            return moon.getDaysForOneWeek(DateTime.now().withZone(DateTimeZone.getDefault()));
        }
    }
