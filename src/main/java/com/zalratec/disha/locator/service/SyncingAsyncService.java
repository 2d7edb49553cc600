/*
 * Fetches CSV text off the UI thread and turns each line into a map from column index to cell
 * text, keeping the rows in order. onPostExecute then hands the list and the forWho tag to
 * delegate on the UI thread.
 */
package com.zalratec.disha.locator.service;

import android.os.AsyncTask;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncingAsyncService extends AsyncTask<String, Void, List<Map<Integer, Object>>> {

    public String forWho;

    public SyncAjaxResponseHandler delegate = null;

    @Override
    public void onPostExecute(List<Map<Integer, Object>> response) {
        delegate.processFinish(response, this.forWho);
    }

    @Override
    protected List<Map<Integer, Object>> doInBackground(String... uris) {
        String urlString = uris[0];
        List<Map<Integer, Object>> output = new ArrayList<Map<Integer, Object>>();
        try {
            // Going through URI makes a malformed address fail here and fall into the catch.
            URL url = new URI(urlString).toURL();
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();


            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));

            String line;

            // split each CSV line on commas that are not inside quotes
            while ((line = reader.readLine()) != null) {
                // A comma splits only when an even number of quotes follows it to the line's end,
                // so a,"b,c",d gives a, "b,c" and d with the quotes kept. Limit -1 keeps trailing
                // empty cells, so a,, gives three cells.
                String[] row = line.split(",(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*[^\\\"]*$)", -1);
                Map<Integer, Object> rows = new HashMap<>();
                for(int i = 0; i < row.length; i++) {
                    rows.put(i, row[i]);
                }
                output.add(rows);
            }
            reader.close();
            return output;
        } catch(Exception e) {
            Fabric.getLogger().e("error while sync", urlString, e);
            // A failure partway drops the rows already read and returns an empty list.
            return new ArrayList<Map<Integer,Object>>();
        }
    }
}
