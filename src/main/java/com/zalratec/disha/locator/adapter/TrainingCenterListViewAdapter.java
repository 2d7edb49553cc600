/*
 * Binds a list of TCInfo training centres to rows of the listing_row_item layout, showing each
 * centre's name, its address and its distance in whole kilometres from the location held by
 * DataService. Each row view takes the centre's id as its view id. A click looks that id up in the
 * adapter's own list, stores the matching centre as JSON under "tcClicked" in DataService's temp
 * data, and then starts MapsActivity.
 */
package com.zalratec.disha.locator.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.activity.MapsActivity;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class TrainingCenterListViewAdapter extends ArrayAdapter<TCInfo> {
    /**
     * The same list handed to ArrayAdapter; the click handler searches it by view id, so it must
     * hold the centres being shown.
     */
    private List<TCInfo> aData;
    private Context aContext;

    /**
     * Caches a row's three TextViews in the view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtAddress;
        TextView txtDistance;
    }

    public TrainingCenterListViewAdapter(List<TCInfo> data, Context context) {
        super(context, R.layout.listing_row_item, data);
        this.aContext = context;
        this.aData = data;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TCInfo dataModel;
        // A null item is swapped for an empty TCInfo, so the getters below have an object to call.
        if (getItem(position) == null) {
            dataModel = new TCInfo();
        } else {
            dataModel = getItem(position);
        }

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listing_row_item, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.address);
            viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.distance);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }


        String name = dataModel != null ? dataModel.getName() : "";
        String address = dataModel != null ? dataModel.getAddress() : "";


        LatLng currLocation = DataService.getLocation();
        String distance="";
        // With no location, the distance text stays empty. computeDistanceBetween gives metres;
        // for example 12,780 m / 1000 = 12.78, which the int cast truncates to 12, giving "12 km".
        if (currLocation != null && dataModel != null) {
            distance = "" + ((int)(Double.valueOf(SphericalUtil.computeDistanceBetween(currLocation, new LatLng(dataModel.getLatitude(), dataModel.getLongitude())) / 1000)).floatValue()) + " km";
        }
        viewHolder.txtName.setText(name);
        viewHolder.txtAddress.setText(address);
        viewHolder.txtDistance.setText(distance);

        // If reading the id throws, the error is logged through Fabric and a recycled row keeps
        // the id from its previous binding.
        try {
            result.setId(dataModel.getId());
        } catch (Exception e) {
            Fabric.getLogger().e("error while getting view", "", e);
        }
        // The listener is replaced on every bind and reads the view id at click time, not the
        // captured dataModel.
        result.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          TCInfo tcClicked = null;
                                          // Get training center info
                                          // The first centre in aData whose id equals the view id
                                          // wins. If none matches, the click does nothing.
                                          for (TCInfo tc : aData) {
                                              if (tc.getId() == view.getId()) {
                                                  tcClicked = tc;
                                                  break;
                                              }
                                          }
                                          if (tcClicked != null) {
                                              Intent myIntent = new Intent(aContext, MapsActivity.class);
                                              // Needed when aContext is not an Activity, because
                                              // starting an activity from any other context
                                              // requires a new task.
                                              myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                              // The clicked centre goes through DataService's temp
                                              // map as JSON, not as an intent extra.
                                              DataService.getTempData().put("tcClicked", new Gson().toJson(tcClicked));
                                              aContext.startActivity(myIntent);
                                          }
                                      }
                                  }
        );

        return result;
    }
}
