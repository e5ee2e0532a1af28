package com.belbenex.moonworx.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.LanguageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityBiorhythmDetailTest {
    private final TimeZone zone = TimeZone.getDefault();
    private View screen;

    @After
    public void restoreZone() {
        FragmentBiorhythmTest.setZone(zone.getID());
    }

    private String shown(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            TextView v = (TextView) screen.findViewById(id);
            s.append(v.isShown() ? v.getText() : "-").append(' ');
        }
        return s.toString();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void detailSwitchesTheModeAddsCurvesAndComparesWithASecondPerson() {
        FragmentBiorhythmTest.setZone("UTC");
        Context app = FragmentBiorhythmTest.threePersons();
        new LanguageHelper().setLanguage(app); // as ActivityMain did before a row tap opens the detail
        ActivityBiorhythmDetail detail = Robolectric.buildActivity(ActivityBiorhythmDetail.class,
                new Intent(app, ActivityBiorhythmDetail.class).putExtra("biorhythmID", 1)).setup().get();
        screen = detail.getWindow().getDecorView();
        FragmentBiorhythmTest.pickDay(screen, 2024, Calendar.MARCH, 10);
        int[] values = {R.id.txtName1, R.id.txtMainBody1, R.id.txtMainSoul1, R.id.txtMainSpirit1, R.id.txtName2, R.id.txtMainBody2, R.id.txtMental1, R.id.txtAverage1};
        assertEquals("Anna 73 -22 -98  - - - ", shown(values));
        String sineText = shown(R.id.txtBody);
        assertTrue(sineText.length() > 10);

        // asymmetrical: day 8835 is day 13 of 22 (body), 6 of 27 (soul), 3 of 32 (mind)
        tap(R.id.btn_switchBioMode);
        assertEquals(Enums.BioMode.asymmetrical, ((BioRhythm) screen.findViewById(R.id.curvesBiorhythm)).getMode());
        tap(R.id.btn_showAdditionalLines);
        tap(R.id.btn_showAverageLines);
        tap(R.id.btn_compare);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView persons = (RecyclerView) choose.findViewById(R.id.bioList);
        persons.measure(0, 0);
        persons.layout(0, 0, 600, 600);
        persons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Ben, day 14129: day 5 of 22 for the body; mental 47 of 52 days
        assertTrue(shown(values), shown(values).startsWith("Anna -35 72 35 Ben 74 -97 "));
        assertTrue(!sineText.equals(shown(R.id.txtBody)));

        tap(R.id.btn_compare);
        ShadowDialog.getLatestDialog().findViewById(R.id.noSecond).performClick();
        tap(R.id.goToTomorrow);
        assertTrue(shown(values), shown(values).startsWith("Anna -50 80 45  - -98 "));
        assertEquals("Mon, 11.03.2024 ", shown(R.id.date_view));
    }
}
