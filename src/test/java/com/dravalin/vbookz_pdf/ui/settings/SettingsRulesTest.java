/*
 * Checks SettingsHelper's stored values and SettingsAdapter's row states under Robolectric, using
 * the application's "SETTINGS" shared preferences. GetSattings appends four values to the list it
 * is given, and SaveSattings stores four values that the getters and a later GetSattings return in
 * the same order: background music, sleep, voice type, magnifying glass.
 */
package com.dravalin.vbookz_pdf.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dravalin.vbookz_pdf.ui.settings.adapter.SettingsAdapter;
import com.dravalin.vbookz_pdf.ui.settings.adapter.view.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsHelper helper = new SettingsHelper(context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE));

    @Test
    public void musicDefaultsOnOthersOffAndSavedValuesComeBackInOrder() {
        ArrayList<Integer> values = new ArrayList<>();
        helper.GetSattings(values);
        values.add(helper.getSpeed());
        // Fresh preferences: background music 1; sleep, voice type, magnifier and speed 0.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0), values);
        helper.SaveSattings(new ArrayList<>(Arrays.asList(5, 6, 7, 8)));
        assertEquals(Arrays.asList(5, 6, 7, 8), Arrays.asList(helper.getBackgroundMusic(), helper.getSleep(),
                helper.getVoiceTipe(), helper.getMagnifyingGlass()));
        // The list still holds the five earlier entries, and GetSattings appends, so it is emptied
        // before reading again.
        values.clear();
        helper.GetSattings(values);
        assertEquals(Arrays.asList(5, 6, 7, 8), values);
    }

    /** Row by row: H a disabled header, x checked, o unchecked, - no checkbox. */
    @Test
    public void pairedRowsAreCheckedOppositeAndHeadersAreDisabled() {
        // With the values 1, 0, 1, 0, each of the three paired groups has exactly one row checked,
        // as the expected string below shows.
        SettingsAdapter adapter = new SettingsAdapter(context, new ArrayList<>(Arrays.asList(1, 0, 1, 0)));
        ListView parent = new ListView(context);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            // Headers are found through isEnabled before any cast, so a header row need not be a
            // CellView.
            if (!adapter.isEnabled(i)) rows.append('H');
            else if (((CellView) row).getCheckBox().getVisibility() != View.VISIBLE) rows.append('-');
            else rows.append(((CellView) row).getCheckBox().isChecked() ? 'x' : 'o');
        }
        // music, sleep | male, female | magnifier, yellow marker | email, about
        assertEquals("HxoHxoHoxH--H", rows.toString());
    }
}
