package com.belbenex.moonworx.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BioPreferencesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BioPreferences prefs = new BioPreferences();

    private String all() {
        StringBuilder s = new StringBuilder();
        for (BiorhythmObject b : prefs.getAllBiorhyms(app))
            s.append(b.getId()).append(b.getName()).append(b.isFavorite() ? "* " : " ");
        return s.toString();
    }

    @Test
    public void personsAreListedByOrderWithNewIdsAndKeepTheirPlaceOnUpdate() {
        assertNull(prefs.getAllBiorhyms(app));
        prefs.addNewBiorhythm(app, new BiorhythmObject("Cleo", 3000, false, 2));
        prefs.addNewBiorhythm(app, new BiorhythmObject("Anna", 1000, true, 0));
        prefs.addNewBiorhythm(app, new BiorhythmObject("Ben", 2000, false, 1));
        assertEquals("2Anna* 3Ben 1Cleo ", all());

        BiorhythmObject anna = prefs.getBiorhythmObject(app, 2);
        anna.setValues("Annie", 1500, false, 5);
        prefs.updateBiorhythm(app, anna);
        assertEquals("2Annie 3Ben 1Cleo ", all());
        assertNull(prefs.getBiorhythmObject(app, 4));
    }

    @Test
    public void removeMatchesDateAndNameIgnoringCase() {
        prefs.saveBiorhythms(app, Arrays.asList(new BiorhythmObject("Anna", 1000, true, 0),
                new BiorhythmObject("Anna", 2000, false, 1), new BiorhythmObject("Ben", 1000, false, 2)));
        prefs.removeBiorhythm(app, new BiorhythmObject("ANNA", 1000, false, 9));
        assertEquals("0Anna 0Ben ", all());
    }
}
