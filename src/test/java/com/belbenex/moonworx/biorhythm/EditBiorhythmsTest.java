package com.belbenex.moonworx.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EditBiorhythmsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;

    @Before
    public void persons() {
        FragmentBiorhythmTest.setZone("UTC");
        app = FragmentBiorhythmTest.threePersons();
    }

    @After
    public void restoreZone() {
        FragmentBiorhythmTest.setZone(zone.getID());
    }

    private String saved() {
        StringBuilder s = new StringBuilder();
        for (BiorhythmObject b : new BioPreferences().getAllBiorhyms(app))
            s.append(b.getName()).append(b.isFavorite() ? "* " : " ");
        return s.toString();
    }

    private static void backToTheBiorhythmScreen(EditBiorhythms edit) {
        edit.onBackPressed();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showBioRhythm", false));
    }

    @Test
    public void listTogglesTheStarDeletesOnASwipeOpensAPersonAndSavesOnBack() {
        EditBiorhythms edit = Robolectric.buildActivity(EditBiorhythms.class).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.bioList);
        assertEquals("Anna|Sat, 01.01.2000|Ben|Thu, 04.07.1985|Cleo|Fri, 31.12.2010|", FragmentBiorhythmTest.texts(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fav_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        edit.simpleCallbackItemTouchHelper.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Biorhythm of Ben delete?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(AddBiorhythm.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("biorhythmID", -1));

        edit.findViewById(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.titleGetFull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Anna* Ben Cleo ", saved());
        backToTheBiorhythmScreen(edit);
        assertEquals("Anna Cleo ", saved());
    }

    @Test
    public void aDragPastSeveralRowsPutsThePersonWhereItWasDropped() {
        EditBiorhythms edit = Robolectric.buildActivity(EditBiorhythms.class).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.bioList);
        RecyclerView.ViewHolder anna = list.findViewHolderForAdapterPosition(0), cleo = list.findViewHolderForAdapterPosition(2);
        // what ItemTouchHelper calls when the dragged row is dropped on a row two places down
        if (edit.simpleCallbackItemTouchHelper.onMove(list, anna, cleo))
            edit.simpleCallbackItemTouchHelper.onMoved(list, anna, 0, cleo, 2, 0, 0);
        backToTheBiorhythmScreen(edit);
        assertEquals("Ben Cleo Anna* ", saved());
    }

    @Test
    public void addBiorhythmSavesTheChangedPersonAndReturnsToTheBiorhythmScreen() {
        AddBiorhythm add = Robolectric.buildActivity(AddBiorhythm.class,
                new Intent(app, AddBiorhythm.class).putExtra("biorhythmID", 2)).setup().get();
        assertEquals(app.getString(R.string.editBiorhythm), add.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, add.findViewById(R.id.btn_delete).getVisibility());
        EditText name = (EditText) add.findViewById(R.id.bioName);
        DatePicker date = (DatePicker) add.findViewById(R.id.bioDate);
        assertEquals("Ben 1985 6 4", name.getText() + " " + date.getYear() + " " + date.getMonth() + " " + date.getDayOfMonth());
        name.setText("Benno");
        date.updateDate(1986, Calendar.FEBRUARY, 3);
        add.findViewById(R.id.is_favorite).performClick();
        add.findViewById(R.id.btn_saveBiorhythm).performClick();

        Intent next = shadowOf(add).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("showBioRhythm", false) && add.isFinishing());
        assertEquals("Anna* Benno* Cleo ", saved());
        BiorhythmObject benno = new BioPreferences().getBiorhythmObject(app, 2);
        assertEquals(FragmentBiorhythmTest.birth(1986, 2, 3), benno.getDate().getTime() / 60000 * 60000);
    }
}
