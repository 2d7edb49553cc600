/*
 * Lets the user choose area and/or center syncing with two checkboxes, then starts
 * SyncDataActivity with those choices. The Booleans go into DataService's temp map under
 * isSyncAreas and isSyncTCs, where SyncDataActivity.sync reads them as text and removes them. Up
 * leads to MapsActivity.
 */
package com.zalratec.disha.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.service.DataService;

public class SyncPreferenceActivity extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent(SyncPreferenceActivity.this,MapsActivity.class);
        startActivity(data);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_preference);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    public void sync(View view) {
        CheckBox syncAreas = (CheckBox) findViewById(R.id.syncAreas);
        CheckBox syncTcs = (CheckBox)findViewById(R.id.syncTcs);
        Boolean areaSync = syncAreas.isChecked();
        Boolean tcSync = syncTcs.isChecked();
        // With neither box checked, nothing is stored and no screen opens.
        if (!areaSync && !tcSync) {
            return;
        }
        // Both keys are written, the false one included, so they replace any earlier choice left
        // in the map.
        DataService.getTempData().put("isSyncAreas", areaSync);
        DataService.getTempData().put("isSyncTCs", tcSync);
        Intent syncActivity = new Intent(SyncPreferenceActivity.this, SyncDataActivity.class);
        startActivity(syncActivity);

    }
}
