/*
 * Keeps process-wide static state for screens to share: a cached training-center list, a state
 * map, the last known location and a scratch map. It also wraps reads of training centers and
 * areas from SQLite. Each query method opens a new SQLiteConnectionHelper with the given Context
 * and returns its result directly. Setters replace the stored reference and getters return the
 * field itself, so a caller gets the very list or map last passed to the setter. Changes made to
 * that object are seen by every other caller.
 */
package com.zalratec.disha.locator.service;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataService {

    private static List<TCInfo> trainingCenters = new ArrayList<>();

    /**
     * Boxed so null can mark that no location has been set yet.
     */
    private static Double latitude;

    private static Double longitude;

    private static Map<String, Object> tempData = new HashMap<>();

    private static Map<Integer, String> states = new HashMap<>();

    public static List<TCInfo> getTcs(Context context) {
        SQLiteConnectionHelper sqLiteConnectionHelper = new SQLiteConnectionHelper(context);
        return sqLiteConnectionHelper.getAllTCInfos();
    }

    public static List<TCInfo> getTCByState(Context context, Integer stateId) {
        SQLiteConnectionHelper sqLiteConnectionHelper = new SQLiteConnectionHelper(context);
        return sqLiteConnectionHelper.getTCInfoByState(stateId);
    }

    public static List<TCInfo> getTCByArea(Context context, Integer stateId, Integer districtId, Integer tehsilId) {
        SQLiteConnectionHelper sqLiteConnectionHelper = new SQLiteConnectionHelper(context);
        return sqLiteConnectionHelper.getTCInfoByArea(stateId, districtId, tehsilId);
    }


    public static List<TCInfo> getTrainingCenters() {
        return trainingCenters;
    }

    public static void setTrainingCenters(List<TCInfo> trainingCenters) {
        DataService.trainingCenters = trainingCenters;
    }

    public static Map<Integer, String> getStates() {
        return states;
    }

    public static void setStates(Map<Integer, String> states) {
        DataService.states = states;
    }

    public static void setMyLocation(double latitude, double longitude) {
        DataService.latitude = latitude;
        DataService.longitude = longitude;
    }

    /**
     * Returns null until setMyLocation has been called.
     */
    public static LatLng getLocation() {
        if(DataService.latitude != null && DataService.longitude != null) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

    public static Map<String, Object> getTempData() {
        return tempData;
    }

    public static void setTempData(Map<String, Object> tempData) {
        DataService.tempData = tempData;
    }

    /**
     * Unlike getStates(), which returns the cached map, this overload queries the database on
     * every call.
     */
    public static List<Area> getStates(Context context) {
        SQLiteConnectionHelper sqLiteConnectionHelper = new SQLiteConnectionHelper(context);
        return sqLiteConnectionHelper.getAllAreasForParentAndType(1, -1);
    }
}
