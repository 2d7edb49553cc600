/*
 * Lets the user narrow training centers by a state, district and tehsil chain of spinners plus a
 * typed name, then hands the matches to the listing screen. onCreate fills the state spinner from
 * DataService. Each spinner's selection listener rebuilds the spinner below it from the SQLite
 * helper through handleDistrict and handleTehsil, which replace the shared list and name-array
 * fields. Position p in a spinner shows array[p], and index 0 holds a placeholder, so getStateId,
 * getDistrictId and getTehsilId map a selection back to an area id by name. apply checks the
 * inputs, queries centers, filters them by name, logs the search and opens ListingTCActivity.
 */
package com.zalratec.disha.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * Each *Array holds the sorted names its spinner shows, with a placeholder at index 0, and the
     * matching List holds the Area objects those names came from. The two must be replaced
     * together so that lookups by name stay in step with what the spinner shows.
     */
    private String[] statesArray;
    private List<Area> states;

    private String[] districtsArray;
    private List<Area> districts;

    private String[] tehsilsArray;
    private List<Area> tehsils;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Every menu item, the Up arrow included, opens MapsActivity instead of returning to the
     * previous screen, and the item is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent(SearchActivity.this, MapsActivity.class);
        startActivity(data);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle("FILTER");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView label = (TextView) findViewById(R.id.stateLabel);
        label.requestFocus();

        Spinner statesSpinner = (Spinner) findViewById(R.id.states);
        statesSpinner.setEnabled(true);
        Spinner districtsSpinner = (Spinner) findViewById(R.id.districts);
        Spinner tehsilsSpinner = (Spinner) findViewById(R.id.tehsils);
        states = DataService.getStates(this);
        statesArray = getNameArrayFromAreaList(states);
        // States are sorted ignoring case, so "assam" sorts before "Bihar" as if both were
        // lowercase.
        Arrays.sort(statesArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        // Grows the array by one and shifts every name right. System.arraycopy copies overlapping
        // ranges as if through a temporary copy, so ["Assam","Goa"] becomes ["Assam","Goa",null],
        // then ["Assam","Assam","Goa"], and slot 0 is then overwritten with the placeholder.
        String[] tmp = new String[statesArray.length + 1];
        System.arraycopy(statesArray, 0, tmp, 0, statesArray.length);
        System.arraycopy(tmp, 0, tmp, 1, statesArray.length);
        statesArray = tmp;
        statesArray[0] = "Select State";
        // The district and tehsil spinners start with the placeholder at index 0 and stay disabled
        // until a parent area is chosen.
        districtsArray = new String[100];
        districtsArray[0] = "Select District";
        tehsilsArray = new String[100];
        tehsilsArray[0] = "Select Tehsil";
        ArrayAdapter<String> statesSpinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, statesArray);
        statesSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statesSpinner.setAdapter(statesSpinnerArrayAdapter);

        ArrayAdapter<String> districtsSpinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, districtsArray);
        districtsSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtsSpinner.setEnabled(false);
        districtsSpinner.setAdapter(districtsSpinnerArrayAdapter);

        tehsilsSpinner.setEnabled(false);
        ArrayAdapter<String> tehsilsSpinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tehsilsArray);
        tehsilsSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tehsilsSpinner.setAdapter(tehsilsSpinnerArrayAdapter);

        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any state change, including a return to the placeholder, first empties and
                // disables both lower spinners, so a stale district or tehsil cannot stay
                // selected.
                handleDistrict(new ArrayList<Area>(), true);
                handleTehsil(new ArrayList<Area>(), true);
                // With an ArrayAdapter the item id equals the position, so id 0 is the placeholder
                // and any other id indexes statesArray directly.
                if (id == 0) {
                    return;
                }
                // The name is turned back into an Area by a case-insensitive match. With duplicate
                // names the first area in list order wins, and no match leaves the lower spinners
                // empty.
                String selectedState = statesArray[(int) id];
                Integer selectedStateId = null;
                for (Area a : states) {
                    if (a.getName().equalsIgnoreCase(selectedState)) {
                        selectedStateId = a.getId();
                        break;
                    }
                }
                if (selectedStateId == null) {
                    return;
                }
                SQLiteConnectionHelper helper = new SQLiteConnectionHelper(SearchActivity.this);
                // Areas of type 2 whose parent is the chosen state fill the district spinner,
                // which handleDistrict sorts and enables.
                List<Area> districtList = helper.getAllAreasForParentAndType(2, selectedStateId);
                handleDistrict(districtList, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a district, or its placeholder, resets and disables the tehsil spinner
                // before the new tehsils are loaded.
                handleTehsil(new ArrayList<Area>(), true);
                if (id == 0) {
                    return;
                }
                String selectedDistrict = districtsArray[(int) id];
                Integer selectedDistrictId = null;
                for (Area a : districts) {
                    if (a.getName().equalsIgnoreCase(selectedDistrict)) {
                        selectedDistrictId = a.getId();
                        break;
                    }
                }
                if (selectedDistrictId == null) {
                    return;
                }
                handleTehsil(new ArrayList<Area>(), true);
                SQLiteConnectionHelper helper = new SQLiteConnectionHelper(SearchActivity.this);
                // Areas of type 3 under the chosen district fill the tehsil spinner, which
                // handleTehsil enables.
                List<Area> tehsilList = helper.getAllAreasForParentAndType(3, selectedDistrictId);
                handleTehsil(tehsilList, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tehsilsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener only resolves the id. apply reads the tehsil again from the
                // spinner through getTehsilId.
                if (id == 0) {
                    return;
                }
                String selectedTehsil = tehsilsArray[(int) id];
                Integer selectedTehsilId = null;
                for (Area a : tehsils) {
                    if (a.getName().equalsIgnoreCase(selectedTehsil)) {
                        selectedTehsilId = a.getId();
                        break;
                    }
                }
                if (selectedTehsilId == null) {
                    return;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the names in list order. An empty list gives an empty array, which the callers turn
     * into a spinner holding only the placeholder.
     */
    private String[] getNameArrayFromAreaList(List<Area> areaList) {
        List<String> names = new ArrayList<>();
        for (Area a : areaList) {
            names.add(a.getName());
        }
        return names.toArray(new String[0]);
    }


    /**
     * Replaces tehsils and tehsilsArray together and builds the same sorted, placeholder-first
     * array that onCreate builds for states, then installs a fresh adapter. Passing disable as
     * true leaves the spinner greyed out, as when the district is cleared.
     */
    private void handleTehsil(List<Area> tehsilList, boolean disable) {
        tehsils = tehsilList;
        tehsilsArray = getNameArrayFromAreaList(tehsils);

        Arrays.sort(tehsilsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        String[] tmp = new String[tehsilsArray.length + 1];
        System.arraycopy(tehsilsArray, 0, tmp, 0, tehsilsArray.length);
        System.arraycopy(tmp, 0, tmp, 1, tehsilsArray.length);
        tehsilsArray = tmp;
        tehsilsArray[0] = "Select Tehsil";
        Spinner tehsilsSpinner = (Spinner) findViewById(R.id.tehsils);
        ArrayAdapter<String> tehsilsSpinnerArrayAdapter = new ArrayAdapter<String>(SearchActivity.this,
                android.R.layout.simple_spinner_item, tehsilsArray);
        tehsilsSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        tehsilsSpinner.setAdapter(tehsilsSpinnerArrayAdapter);
        tehsilsSpinner.setEnabled(!disable);
    }

    /**
     * Does the same rebuild as handleTehsil, for districts. The spinner is disabled while its
     * adapter is swapped and is enabled again only when disable is false.
     */
    private void handleDistrict(List<Area> districtList, boolean disable) {
        districts = districtList;
        districtsArray = getNameArrayFromAreaList(districts);

        Arrays.sort(districtsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        String[] tmp = new String[districtsArray.length + 1];
        System.arraycopy(districtsArray, 0, tmp, 0, districtsArray.length);
        System.arraycopy(tmp, 0, tmp, 1, districtsArray.length);
        districtsArray = tmp;
        districtsArray[0] = "Select District";
        Spinner districtsSpinner = (Spinner) findViewById(R.id.districts);
        districtsSpinner.setEnabled(false);
        ArrayAdapter<String> districtsSpinnerArrayAdapter = new ArrayAdapter<String>(SearchActivity.this,
                android.R.layout.simple_spinner_item, districtsArray);
        districtsSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtsSpinner.setAdapter(districtsSpinnerArrayAdapter);
        districtsSpinner.setEnabled(!disable);

    }

    public void apply(View view) {
        EditText search = (EditText) findViewById(R.id.tcDetail);
        String name = search.getText().toString();

        // First check: at least one spinner must resolve to an id, or the name must be 3 or more
        // characters once trimmed. For example, "ab" with nothing selected fails.
        boolean isValid = getStateId() != -1 || getDistrictId() != -1 || getTehsilId() != -1
                || (!(TextUtils.isEmpty(name) || name.trim().equalsIgnoreCase("") || name.trim().length() < 3));
        if (!isValid) {
            Toast.makeText(SearchActivity.this, "Please fill either state or name (not less than 3 chars)"
                    , Toast.LENGTH_LONG).show();
            return;
        }

        // Any non-empty name, even one made only of blanks, also needs both a state and a
        // district. For example, a chosen state plus "abc" with no district stops here.
        if (!TextUtils.isEmpty(name) && (getDistrictId() == -1 || getStateId() == -1)) {
            Toast.makeText(SearchActivity.this, "Please select state and district to search by name"
                    , Toast.LENGTH_LONG).show();
            return;
        }
        List<TCInfo> all = new ArrayList<>();
        int tehsilId = getTehsilId();
        int districtId = getDistrictId();
        int stateId = getStateId();

        // With no area chosen every center is loaded. Otherwise all three ids go to getTCByArea,
        // with -1 for each level left at its placeholder.
        if (tehsilId == -1 && districtId == -1 && stateId == -1) {
            all = DataService.getTcs(this);
        } else {
            all = DataService.getTCByArea(this, stateId, districtId, tehsilId);
        }
        List<TCInfo> filteredTCs = new ArrayList<TCInfo>();
        // Keeps centers whose name contains the typed text, ignoring case and without trimming, so
        // "pur" matches "Jaipur Centre".
        if (!name.isEmpty()) {
            for (TCInfo tc : all) {
                if (tc.getName().toLowerCase().contains(name.toLowerCase())) {
                    filteredTCs.add(tc);
                }
            }
            all = filteredTCs;
        }

        // The search is logged with the three ids (-1 when unset) and the typed text before the
        // result count is checked, so searches that find nothing are logged too.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SearchActivity.this);
        Bundle params = new Bundle();

        params.putInt("STATE", getStateId());
        params.putInt("DISTRICT", getDistrictId());
        params.putInt("THESIL", getTehsilId());
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, name);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);

        if (all.size() == 0) {
            Toast.makeText(SearchActivity.this, "No Training Center Found."
                    , Toast.LENGTH_LONG).show();
            return;
        }
        // Results pass to the listing screen through DataService's shared temp map under two keys:
        // once as the list and once as its Gson JSON text.
        Intent data = new Intent(SearchActivity.this, ListingTCActivity.class);
        DataService.getTempData().put("tcList", all);
        Gson gson = new Gson();

        DataService.getTempData().put("filterTCs", gson.toJson(all));
        startActivity(data);
    }

    /**
     * Returns -1 for the placeholder, or when the shown name matches no area in states. Otherwise
     * it returns the first area with that name, ignoring case. getDistrictId and getTehsilId work
     * the same way over their own pair of fields, so all three depend on those fields matching
     * what the spinner shows.
     */
    private int getStateId() {
        Spinner spinner = (Spinner) findViewById(R.id.states);
        if (spinner.getSelectedItemId() == 0) {
            return -1;
        }
        String state = statesArray[(int) spinner.getSelectedItemId()];
        Integer stateId = null;
        for (Area a : states) {
            if (a.getName().equalsIgnoreCase(state)) {
                stateId = a.getId();
                break;
            }
        }
        if (stateId == null) {
            return -1;
        }
        return stateId;
    }

    private int getDistrictId() {
        Spinner spinner = (Spinner) findViewById(R.id.districts);
        if (spinner.getSelectedItemId() == 0) {
            return -1;
        }
        String district = districtsArray[(int) spinner.getSelectedItemId()];
        Integer districtId = null;
        for (Area a : districts) {
            if (a.getName().equalsIgnoreCase(district)) {
                districtId = a.getId();
                break;
            }
        }
        if (districtId == null) {
            return -1;
        }
        return districtId;
    }

    private int getTehsilId() {
        Spinner spinner = (Spinner) findViewById(R.id.tehsils);
        if (spinner.getSelectedItemId() == 0) {
            return -1;
        }
        String tehsil = tehsilsArray[(int) spinner.getSelectedItemId()];
        Integer tehsilId = null;
        for (Area a : tehsils) {
            if (a.getName().equalsIgnoreCase(tehsil)) {
                tehsilId = a.getId();
                break;
            }
        }
        if (tehsilId == null) {
            return -1;
        }
        return tehsilId;
    }

}
