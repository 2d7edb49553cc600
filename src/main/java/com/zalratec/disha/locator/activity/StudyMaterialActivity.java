/*
 * Shows the study material screen. For each view passed to goToStudyMaterial it logs a view_item
 * analytics event and opens a PDF in a browsable app. Up and Back both lead to MapsActivity
 * instead of finishing this screen.
 */
package com.zalratec.disha.locator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalratec.disha.locator.R;

public class StudyMaterialActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent(StudyMaterialActivity.this, MapsActivity.class);
        startActivity(data);
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent(StudyMaterialActivity.this, MapsActivity.class);
        startActivity(data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(StudyMaterialActivity.this);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.study_material);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void goToStudyMaterial(View view) {
        Bundle params = new Bundle();
        params.putInt("item_location_id", view.getId());
        // getResourceName gives package:type/entry, so split("/")[1] keeps the entry name. A view
        // whose id entry is module1 is logged as module1 and opens material_module1.pdf under the
        // static material path.
        params.putString("item_name", getResources().getResourceName(view.getId()).split("/")[1]);
        mFirebaseAnalytics.logEvent("view_item", params);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("https://cdn.example/" +
                "resources/static/ice-material/material_" + getResources().getResourceName(view.getId()).split("/")[1] + ".pdf"));
        startActivity(intent);
    }

}
