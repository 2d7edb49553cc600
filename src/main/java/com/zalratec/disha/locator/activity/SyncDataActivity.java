/*
 * Downloads area and training-center CSV data and replaces the local SQLite tables with it,
 * following the choices SyncPreferenceActivity left in DataService's temp map. onCreate calls
 * sync, which starts a SyncingAsyncService tagged "areas" or "tcs". The service reports back
 * through processFinish, which routes the rows by that tag. When both are chosen, areas go first
 * and handleAreaSyncing starts the center download through the isSyncTCs field. Each handler then
 * hides the progress view, shows the synced text and logs the time since syncStartTime.
 */
package com.zalratec.disha.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalratec.disha.locator.BuildConfig;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;
import com.zalratec.disha.locator.service.SyncAjaxResponseHandler;
import com.zalratec.disha.locator.service.SyncingAsyncService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SyncDataActivity extends AppCompatActivity implements SyncAjaxResponseHandler {


  /**
   * Set when each download starts and read by the matching handler to time that stage.
   */
  private long syncStartTime;
  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Up, any other menu item and Back all open MapsActivity instead of closing this screen.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent data = new Intent(SyncDataActivity.this, MapsActivity.class);
    startActivity(data);
    return true;
  }

  @Override
  public void onBackPressed() {
    Intent data = new Intent(SyncDataActivity.this, MapsActivity.class);
    startActivity(data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(SyncDataActivity.this);
    setContentView(R.layout.activity_sync_data);
    setTitle(R.string.TRAINING_CENTERS);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    sync();
  }

  @Override
  public void processFinish(List<Map<Integer, Object>> output, String who) {
    // who is the forWho tag given to the service. Tags other than "areas" and "tcs" are ignored.
    if (who.equalsIgnoreCase("areas")){
      handleAreaSyncing(output);
    } else if (who.equalsIgnoreCase("tcs")){
      handleTCSyncing(output);
    }
  }

  private void syncAreas(){
    syncStartTime = System.currentTimeMillis();
    String url = BuildConfig.AREA_CSV_URL;
    SyncingAsyncService syncingAsyncService = new SyncingAsyncService();
    // delegate and forWho are set before execute so that the rows come back to processFinish under
    // the "areas" tag.
    syncingAsyncService.delegate = this;
    syncingAsyncService.forWho = "areas";
    syncingAsyncService.execute(url);
  }

  /**
   * When rows arrived, clears all centers first, then inserts batches of about 2000 rows on a
   * 10-thread pool. Rows lacking latitude (column 1) or longitude (column 2) are skipped. A row
   * that fails to parse is logged and dropped on its own.
   */
  private void handleTCSyncing(final List<Map<Integer, Object>> output){
    SQLiteConnectionHelper helper = new SQLiteConnectionHelper(SyncDataActivity.this);
    int size = output.size();
    // The loop below runs down to -1, so it submits batches + 2 tasks. With 4500 rows, batches = 2 +
    // 1 = 3, giving 5 tasks over 0–2000, 2001–4001, 4002–6002 and so on; tasks past the end find
    // no rows.
    int batches = size / 2000;
    // How many batches you need?
    batches = batches + 1;
    // Batch bounds are inclusive: each task takes rows start through end, and the next start is
    // end + 1.
    Integer start=0;
    Integer end=2000;
    if (output.size() > 0) {
      // Delete table
      helper.deleteAllTCInfos();
      // Each task gathers its usable rows into a local list and writes them with one addTCInfo
      // call. Column 0 is the name and column 3 the address; columns 4 to 6 are the state,
      // district and tehsil ids, parsed as integers.
      class TCTask implements Runnable {
        Integer start;
        Integer end;

        TCTask(Integer start, Integer end){
          this.start=start;
          this.end=end;
        }

        @Override
        public void run() {
          List<TCInfo> tcInfoList = new ArrayList<>();
          // The size check stops a task whose range lies past the last row from reading, so such a
          // task writes an empty list.
          for (int i = start; (i <= end) && (output.size() > i); i++) {
            if (output.get(i).get(2) == null || output.get(i).get(2).toString().isEmpty() || output.get(i).get(1) == null || output.get(i).get(1).toString().isEmpty()) {
              continue;
            }
            try {
              TCInfo tcInfo = new TCInfo();
              String latitudeString = output.get(i).get(1).toString();
              String longitudeString = output.get(i).get(2).toString();
              tcInfo.setName(output.get(i).get(0).toString());
              tcInfo.setLatitude(Double.parseDouble(latitudeString));
              tcInfo.setLongitude(Double.parseDouble(longitudeString));
              tcInfo.setAddress(output.get(i).get(3).toString());
              tcInfo.setState(Integer.parseInt(output.get(i).get(4).toString()));
              tcInfo.setDistrict(Integer.parseInt(output.get(i).get(5).toString()));
              tcInfo.setTehsil(Integer.parseInt(output.get(i).get(6).toString()));
              tcInfoList.add(tcInfo);
            } catch (Exception e) {
              Fabric.getLogger().e("error syncing tcinfo", "error in loading tcinfo", e);
            }
          }
          helper.addTCInfo(tcInfoList);
          tcInfoList.clear();
        }
      }

      // Up to 10 batches insert at the same time; the rest wait in the pool's queue.
      final ExecutorService executor = Executors.newFixedThreadPool(10);
      while (batches >= -1) {
        Runnable worker = new TCTask(start, end);
        executor.submit(worker);
        start = end + 1;
        end = start + 2000;
        batches--;
      }
      // shutdown lets queued tasks finish but accepts no new ones, and awaitTermination below
      // returns only after they all end.
      executor.shutdown();
      // The wait runs off the main thread, so the progress view is hidden only after all inserts
      // end while the screen stays responsive.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                findViewById(R.id.myProgress).setVisibility(View.GONE);
                TextView view = (TextView) findViewById(R.id.syncText);
                view.setText(R.string.Synced_Text);
              }
            });
          } catch (InterruptedException e) {
            Fabric.getLogger().e("error syncing tcinfo", "error in loading tcinfo", e);
          }
        }
      }).start();
    } else {
      // An empty result is reported as a network problem. The old center table stays in place,
      // because the delete runs only when rows arrived.
      Toast.makeText(SyncDataActivity.this, "Network issue occurred while syncing."
          , Toast.LENGTH_LONG).show();
      findViewById(R.id.myProgress).setVisibility(View.GONE);
      TextView view = (TextView) findViewById(R.id.syncText);
      view.setText(R.string.Synced_Text);
    }
    // syncTCs resets syncStartTime, so this covers only the center download and the start of the
    // inserts.
    long syncTime = System.currentTimeMillis() - syncStartTime;
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "TCSyncTime");
    params.putLong(FirebaseAnalytics.Param.VALUE, syncTime);

    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
  }

  private  void syncTCs(){
    syncStartTime = System.currentTimeMillis();
    SyncingAsyncService syncingAsyncService = new SyncingAsyncService();
    syncingAsyncService.delegate = this;
    // Tagged "tcs" so that processFinish sends the rows to handleTCSyncing.
    syncingAsyncService.forWho = "tcs";
    String url = BuildConfig.TC_CSV_URL;
    syncingAsyncService.execute(url);
  }

  /**
   * Read by handleAreaSyncing to decide whether to start the center download next. sync sets it
   * from the temp map before any download starts.
   */
  private boolean isSyncTCs = true;

  private void handleAreaSyncing(List<Map<Integer, Object>> allArea) {
    List<Area> finalList = new ArrayList<>();
    SQLiteConnectionHelper helper = new SQLiteConnectionHelper(SyncDataActivity.this);
    int counter = 0;
    int size = allArea.size();
    if (allArea.size() > 0) {
      //Re-Initialize all records
      helper.deleteAllAreas();
      for (Map<Integer, Object> map : allArea) {
        // counter and size move before parsing, so a row that fails still counts toward the 5000
        // and toward the last-row check.
        counter++;
        size--;
        try {
          // Columns are 0 code, 1 name, 2 type and 3 parent code. Commas and double quotes are
          // stripped from the numeric columns before parsing, and a blank parent becomes -1.
          String code = map.get(0).toString();
          String type = map.get(2).toString();
          code = code.replace(",", "").replace("\"", "");
          Integer parentId = -1;
          type = type.replace(",", "").replace("\"", "");
          if (map.get(3) != null && !map.get(3).toString().trim().equals("")) {
            parentId = Integer.parseInt(map.get(3).toString().replace(",", "").replace("\"", ""));
          }
          Area area = new Area(Integer.parseInt(code), map.get(1).toString(), Integer.parseInt(type), parentId);
          finalList.add(area);
          // Writes every 5000 rows and at the last row, so 12000 rows give writes of 5000, 5000
          // and 2000.
          if (counter == 5000 || size == 0) {
            counter = 0;
            helper.addArea(finalList);
            finalList.clear();
          }
        } catch (Exception e) {
          Fabric.getLogger().e("Unable to sync area", e.getMessage(), e);
        }
      }
      // A last row that fails to parse skips the write above: what is left is written here.
      helper.addArea(finalList);
    
      findViewById(R.id.myProgress).setVisibility(View.GONE);
      TextView view = (TextView) findViewById(R.id.syncText);
      view.setText(R.string.Synced_Text);
    } else {
      Toast.makeText(SyncDataActivity.this, "Network issue occurred while syncing."
          , Toast.LENGTH_LONG).show();
    }

    helper.close();
    long syncTime = System.currentTimeMillis() - syncStartTime;
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "AreaSyncTime");
    params.putLong(FirebaseAnalytics.Param.VALUE, syncTime);
 
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    // Centers are synced next even when the area download came back empty.
    if (isSyncTCs) {
        syncTCs();
    }
  }


  /**
   * Reads the choices left by SyncPreferenceActivity. A missing key, as when the screen is
   * recreated, counts as false. They are removed so they apply to this run only.
   */
  public void sync() {
      Object o = DataService.getTempData().get("isSyncAreas");
      boolean isSyncAreas = Boolean.parseBoolean(String.valueOf(o));
      o = DataService.getTempData().get("isSyncTCs");
      isSyncTCs = Boolean.parseBoolean(String.valueOf(o));
      DataService.getTempData().remove("isSyncAreas");
      DataService.getTempData().remove("isSyncTCs");
      // When areas are chosen, the center download waits until handleAreaSyncing has finished.
      if (isSyncAreas) {
        syncAreas();
      } else {
        if (isSyncTCs) {
            syncTCs();
        }
      }
  }
}
