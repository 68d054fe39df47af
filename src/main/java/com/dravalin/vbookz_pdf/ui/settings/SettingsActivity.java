/*
 * Loads four 0/1 setting values from the SETTINGS preferences, shows them through SettingsAdapter,
 * and maps list positions to changes. Each change to a value is saved, the adapter's rows are
 * rebuilt from the list and the list is refreshed. The mail and About rows start activities and
 * save nothing.
 */
package com.dravalin.vbookz_pdf.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.service.BackgroundSoundService;
import com.dravalin.vbookz_pdf.ui.about.AboutActivity;
import com.dravalin.vbookz_pdf.ui.settings.adapter.SettingsAdapter;

import java.util.ArrayList;

/**
 * Settings screen. Every tap on a checkbox row is saved at once and shown by rebuilding the rows;
 * background music also starts or stops right away.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    private SettingsHelper settingsHelper = null;
    private SettingsAdapter settingsAdapter = null;
    /**
     * In order: background music, sleep, voice type and magnifying glass, each 0 or 1; the adapter
     * was given this same list.
     */
    private ArrayList<Integer> values = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        settingsHelper = new SettingsHelper(getSharedPreferences("SETTINGS", MODE_PRIVATE));
        values = new ArrayList<Integer>();
        settingsHelper.GetSattings(values);

        settingsAdapter = new SettingsAdapter(this, values);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Home while Settings is in front stops the music, as leaving the shelf does; Back to the shelf
     * keeps it.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        stopService(new Intent(this, BackgroundSoundService.class));
    }

    /**
     * Positions follow SettingsAdapter.createItems; headers are disabled and never reach here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            // Rows 1 and 2 flip their value; rows 4 and 5, and rows 7 and 8, are pairs that set
            // one value to 1 or 0, so tapping 4 when it is 0 sets it to 1 and leaves 5 unchecked.
            case 1:
                values.set(0, values.get(0) == 1 ? 0 : 1);
                // Music follows the new value at once: turning it off from 1 to 0 stops the
                // service.
                if (values.get(0) == 1) {
                    startService(new Intent(this, BackgroundSoundService.class));
                } else {
                    stopService(new Intent(this, BackgroundSoundService.class));
                }
                break;
            case 2:
                values.set(1, values.get(1) == 1 ? 0 : 1);
                break;
            case 4:
                values.set(2, 1);
                break;
            case 5:
                values.set(2, 0);
                break;
            case 7:
                values.set(3, 1);
                break;
            case 8:
                values.set(3, 0);
                break;
            case 10:
                sendSupportEmail();
                // Actions return before the save, leaving the preferences untouched.
                return;
            case 11:
                startActivity(new Intent(this, AboutActivity.class));
                return;
            default:
                return;
        }
        // Saving comes first and the rows are rebuilt before notifying, so the list redraws from
        // the new values.
        settingsHelper.SaveSattings(values);
        settingsAdapter.createItems(values);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a mail chooser with the device details in the body; the user enters the address.
     */
    private void sendSupportEmail() {
        // Free space is Environment.getDataDirectory().getFreeSpace() in bytes, appended without
        // units.
        String text = getString(R.string.my_devie_detal) + "\n"
                + getString(R.string.devie_type) + " " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + getString(R.string.os) + " " + Build.VERSION.RELEASE + "\n"
                + getString(R.string.free_disk_space) + " " + Environment.getDataDirectory().getFreeSpace();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without an app that handles message/rfc822 sends, a toast replaces the chooser, so
        // startActivity is never called with nothing to resolve.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
        }
    }
}
