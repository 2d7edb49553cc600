/*
 * Fetches a URL off the UI thread, parses the reply as a JSON array of objects with id and name,
 * and builds a map from integer id to name. AsyncTask runs doInBackground on a worker thread, then
 * onPostExecute on the UI thread passes the map and the forWho tag to delegate.
 */
package com.zalratec.disha.locator.service;

import android.os.AsyncTask;

import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AjaxService extends AsyncTask<String, Void, Map<Integer, String>> {

    public String forWho;

    public AjaxResponseHandler delegate = null;

    @Override
    public void onPostExecute(Map<Integer, String> response) {

        // delegate must be assigned before execute, or this call throws.
        delegate.processFinish(response, this.forWho);
    }

    @Override
    protected Map<Integer, String> doInBackground(String... uris) {
        // Only the first URI is used.
        String urlString = uris[0];
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            // An empty body makes Gson return null, so the loop below throws and the catch returns
            // an empty map.
            List outputMaps = new Gson().fromJson(sb.toString(), ArrayList.class);

            // Gson parses numeric ids as doubles, so they are converted back to ints
            Map<Integer, String> output = new HashMap<>();
            for (Object outputMap : outputMaps) {
                Map<String, Object> outputMapTyped = (Map<String, Object>) outputMap;
                // For {"id":7,"name":"x"} Gson yields 7.0, so "7.0" is parsed and cast to 7; a
                // repeated id overwrites the earlier name, and a missing name becomes the text
                // "null".
                output.put((int) Double.parseDouble(String.valueOf(outputMapTyped.get("id"))), String.valueOf(outputMapTyped.get("name")));
            }
            return output;
        } catch(Exception e) {
            Fabric.getLogger().e("error in ajax call", "error", e);
            // Any failure gives the delegate an empty map rather than null.
            return new HashMap<>();
        }
    }
}
