/*
 * Lists the training centres that the map hands over through DataService's temporary map under
 * "tcList", and can send that same set back to the map as a filter. The list is consumed on
 * creation by replacing it with an empty list, so the screen shows it once. A missing list closes
 * the screen at once.
 */
package com.zalratec.disha.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.adapter.TrainingCenterListViewAdapter;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import java.util.ArrayList;
import java.util.List;

public class ListingTCActivity extends AppCompatActivity {
    /**
     * Any menu item, including the up arrow enabled below, opens a new map screen rather than
     * returning to the previous one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, MapsActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty string rather than a removal: the map treats it as no filter, yet because it is
        // not null, onLocationChanged skips its immediate write of the camera position.
        DataService.getTempData().put("filterTCs", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_tc);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Training Centres");
        ListView lv = findViewById(R.id.tcList);
        final List<TCInfo> tcs = (List<TCInfo>)DataService.getTempData().get("tcList");
        if(tcs == null){
            onBackPressed();
            return;
        }
        // Replacing the list means a recreated screen finds it empty and sets no adapter.
        DataService.getTempData().put("tcList", new ArrayList<TCInfo>());
        if(tcs.size() != 0){
            lv.setAdapter(new TrainingCenterListViewAdapter(tcs, this));
        }

        findViewById(R.id.showOnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tcs.isEmpty()) {
                    // The hand-off was already spent: there is no centre to show.
                    return;
                }
                // The new map screen decodes this JSON once its map is ready, and the filtered
                // flag makes it centre at zoom 7 on the first centre.
                DataService.getTempData().put("filterTCs", new Gson().toJson(tcs));
                DataService.getTempData().put("lat", tcs.get(0).getLatitude());
                DataService.getTempData().put("long", tcs.get(0).getLongitude());
                DataService.getTempData().put("filtered", true);
                Intent intent = new Intent(ListingTCActivity.this, MapsActivity.class);
                startActivity(intent);
            }
        });
    }


}
