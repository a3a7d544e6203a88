/*
 * Fetches the current conditions and the daily forecast for one configured location over HTTP on a
 * background thread, turns each JSON reply into a MatrixCursor whose columns follow NOW_COLUMNS or
 * FORECAST_COLUMNS, and hands both cursors to the list's adapter on the UI thread. onCreate builds
 * the RecyclerView and its adapter before loadWeather starts the thread, so the adapter field is
 * set by the time the posted runnable reads it. A failed request or parse is logged and nothing is
 * swapped in.
 */
package com.privotra.android.sunshine;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The forecast screen: loads the current weather and the daily forecast of City.LOCATION_ID from
 * the weather service, off the main thread, and hands them to the Adapter as cursors.
 */
public class MainActivity extends Activity implements Adapter.ForecastAdapterOnClickHandler {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Base address of the service; each request appends an endpoint name ("weather" or
     * "forecast/daily") and then the shared query.
     */
    private static final String OWM_URL = "http://api.openweathermap.org/data/2.5/";
    // the column orders that Adapter reads
    private static final String[] FORECAST_COLUMNS = {"date", "max", "min", "weather_id",
            "description", "wind_speed", "wind_degrees", "humidity", "pressure"};
    /**
     * Positions must match the values added in toNowCursor's addRow, one for one, just as
     * FORECAST_COLUMNS must match toForecastCursor's row.
     */
    private static final String[] NOW_COLUMNS = {"time", "description", "icon", "temperature",
            "pressure", "humidity", "wind_speed", "wind_degrees", "weather_id", "sunrise", "sunset"};
    /**
     * Assigned once in onCreate and used afterwards only from the UI thread.
     */
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new Adapter(this, this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Runs after the adapter is set because the thread's result is posted straight to it.
        loadWeather();
    }

    @Override
    public void onClick(View v) {
        // A tap is only logged here.
        LogUtils.LOGD(TAG, "Tapped " + v);
    }

    private void loadWeather() {
        // Both requests share this query; units=metric asks for Celsius and m/s, which the
        // formatting in Utils assumes.
        final String query = "?id=" + City.LOCATION_ID + "&units=metric&appid=" + getString(R.string.owm_api_key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current conditions are fetched first; if this throws, the forecast is
                    // never requested.
                    final Cursor now = toNowCursor(new JSONObject(read(OWM_URL + "weather" + query)));
                    final Cursor forecast = toForecastCursor(new JSONObject(read(OWM_URL + "forecast/daily" + query)));
                    // Views and the adapter are touched only on the UI thread, so both results are
                    // posted there together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.swapCursor(forecast);
                            adapter.swapCursorNow(now);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Nothing is retried; the entry goes under TAG, which the tests look for as
                    // "MainActivity".
                    LogUtils.LOGE(TAG, "Weather load failed: " + e);
                }
            }
        }).start();
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    private static Cursor toNowCursor(JSONObject json) throws JSONException {
        // Only the first entry of the weather array is used.
        JSONObject weather = json.getJSONArray("weather").getJSONObject(0);
        JSONObject main = json.getJSONObject("main");
        JSONObject wind = json.getJSONObject("wind");
        JSONObject sys = json.getJSONObject("sys");
        MatrixCursor cursor = new MatrixCursor(NOW_COLUMNS);
        // dt, sunrise and sunset stay in seconds as the service sends them; only forecast dates
        // are converted.
        cursor.addRow(new Object[]{json.getLong("dt"), weather.getString("description"),
                weather.getString("icon"), main.getDouble("temp"), main.getDouble("pressure"),
                main.getDouble("humidity"), wind.getDouble("speed"), wind.getDouble("deg"),
                weather.getInt("id"), sys.getLong("sunrise"), sys.getLong("sunset")});
        return cursor;
    }

    private static Cursor toForecastCursor(JSONObject json) throws JSONException {
        JSONArray list = json.getJSONArray("list");
        MatrixCursor cursor = new MatrixCursor(FORECAST_COLUMNS);
        for (int i = 0; i < list.length(); i++) {
            JSONObject day = list.getJSONObject(i);
            JSONObject temp = day.getJSONObject("temp");
            JSONObject weather = day.getJSONArray("weather").getJSONObject(0);
            // dt is in seconds, so it is scaled to millis before being mapped to the UTC midnight
            // of that day in the city; with a +3 h offset, 22:00 UTC becomes 01:00 the next day
            // and so that next day's midnight.
            cursor.addRow(new Object[]{DateUtils.getCityDayUtcMidnight(day.getLong("dt") * 1000), temp.getDouble("max"), temp.getDouble("min"),
                    weather.getInt("id"), weather.getString("description"), day.getDouble("speed"),
                    day.getDouble("deg"), day.getDouble("humidity"), day.getDouble("pressure")});
        }
        // One row per list entry, in the service's order; an empty list gives an empty cursor.
        return cursor;
    }
}
