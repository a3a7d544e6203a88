/*
 * Robolectric tests that start MainActivity and check what its list shows. A WeatherServer built
 * on a per-test temporary folder and stubs/weather answers the activity's requests; serve writes
 * that folder's weather.json and forecast.json, launch builds the activity and waits for today's
 * row, and the helpers read views by adapter position. Position 0 is today, 2 holds the map, and
 * forecast rows 1 to 5 sit at positions 1 and 3 to 6. idleUntil mixes real sleeps with main-looper
 * time so the activity's background thread can finish and its posted work can run.
 */
package com.privotra.android.sunshine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import weather.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its launcher starts it, fed by the weather service's stand-in and the remote-config
 * file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    /**
     * Days written by serve; the list then has DAYS + 1 items, the forecast rows plus the map.
     */
    private static final int DAYS = 6;
    /**
     * IDS[i] is the weather id of forecast day i and ART[i] the art that Utils picks for it, e.g.
     * 200 gives art_storm.
     */
    private static final int[] IDS = {800, 200, 300, 500, 600, 701};
    private static final int[] ART = {R.drawable.art_clear, R.drawable.art_storm, R.drawable.art_light_rain,
            R.drawable.art_rain, R.drawable.art_snow, R.drawable.art_fog};
    /**
     * A fresh folder per test, so files written by one test never reach the next.
     */
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private WeatherServer server;
    private RecyclerView list;

    @Before
    public void startServer() throws IOException {
        server = new WeatherServer(data.getRoot(), new File("stubs/weather"));
        // After this, the tests expect the activity's requests to be answered from the folders
        // given above.
        server.useAsProxy();
        // Read by FirebaseRemoteConfig.fetch as the file to load.
        System.setProperty("firebase.remoteconfig.file", "stubs/remoteconfig.properties");
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one can start its own server.
        server.stop();
    }

    /**
     * The README's start command: the screen shows the weather of the server's files.
     */
    @Test
    public void start() throws InterruptedException {
        launch();
        List<String> texts = new ArrayList<>();
        addTexts(list, texts);
        System.out.println("On screen: " + texts);
        // containsAll ignores order and any other texts, so only these values must appear
        // somewhere on screen.
        assertTrue(texts.containsAll(Arrays.asList("6\u00B0", "clear sky", "8\u00B0", "-1\u00B0",
                "7\u00B0", "0\u00B0", "6\u00B0", "2\u00B0", "3\u00B0", "-1\u00B0", "5\u00B0", "-3\u00B0")));
    }

    @Test
    public void aLoadThatFailsIsLoggedAndLeavesTheListEmpty() throws Exception {
        new File(data.getRoot(), "306571").mkdir();
        // A reply of {} makes toNowCursor throw JSONException at "weather", so the forecast is
        // never fetched and nothing is swapped in.
        Files.write(new File(data.getRoot(), "306571/weather.json").toPath(), "{}".getBytes());
        open();
        // Waits on the log rather than the views, since a failed load changes no view.
        idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void today() throws Exception {
        // Sunrise and sunset at 0 seconds.
        serve(0, 0);
        launch();
        // The day 0 maximum is 20.2, which rounds to 20; the current -3.6 rounds to -4.
        assertEquals("20\u00B0", text(0, R.id.high_temperature));
        assertEquals("10\u00B0", text(0, R.id.low_temperature));
        assertEquals("-4\u00B0", text(0, R.id.tempNow));
        assertEquals("broken clouds", text(0, R.id.weather_description));
        View mill = view(0, R.id.mill);
        // Rotation equals the served wind degrees, 270.
        assertEquals(270, mill.getRotation(), 0);
        // Matches Utils: normalize(10) = 10 / 20 = 0.5, and 1000 ms / 0.5 = 2000 ms per turn.
        assertEquals(2000, mill.getAnimation().getDuration());
        // the colour of the service's icon 04d
        idleUntil(() -> pixel(view(0, R.id.weather_icon)) == 0xff5a646e);
    }

    @Test
    public void days() throws Exception {
        serve(0, 0);
        launch();
        // Six forecast rows plus one item for the map.
        assertEquals(DAYS + 1, list.getAdapter().getItemCount());
        assertTrue(view(2, R.id.mapView) instanceof MapView);
        // Visits positions 1, 3, 4, 5 and 6: the step from 1 is 2 so the map at position 2 is
        // skipped.
        for (int position = 1; position <= DAYS; position += position == 1 ? 2 : 1) {
            // Position 1 shows row 1 and later positions show row position - 1, e.g. position 4
            // shows row 3.
            int row = position == 1 ? 1 : position - 1;
            // Counted in the city's zone, matching the city day that DateUtils labels.
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone(City.TIME_ZONE));
            day.add(Calendar.DAY_OF_MONTH, row);
            assertEquals(row == 1 ? "Tomorrow" : day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                    text(position, R.id.dateView));
            // ART[row] is expected because serve gave that day the weather id IDS[row].
            assertEquals(ART[row], shadowOf(((ImageView) view(position, R.id.weather_icon)).getDrawable()).getCreatedFromResId());
            // serve writes a maximum of (20 + row).2, which rounds down to 20 + row.
            assertEquals((20 + row) + "\u00B0", text(position, R.id.high_temperature));
            assertEquals((10 + row) + "\u00B0", text(position, R.id.low_temperature));
        }
    }

    @Test
    public void map() throws Exception {
        serve(0, 0);
        launch();
        MapView mapView = (MapView) view(2, R.id.mapView);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync posts the callback to the main looper, so it runs only once the looper is
        // idled below.
        mapView.getMapAsync(ready -> map[0] = ready);
        idleUntil(() -> map[0] != null);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // Konya
        for (LatLng at : new LatLng[]{map[0].target, map[0].marker.position}) {
            assertEquals(37.87, at.latitude, 0.01);
            assertEquals(32.48, at.longitude, 0.01);
        }
        // Zoom limits the activity sets on the map.
        assertEquals(6, map[0].minZoom, 0);
        assertEquals(14, map[0].maxZoom, 0);
    }

    @Test
    public void sunInsideItsWindow() throws Exception {
        // The device zone is saved and restored in finally so later tests run with it.
        TimeZone device = TimeZone.getDefault();
        // a device away from the city, whose sunrise and sunset still read in the city's time
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Seconds, the unit the service uses for sunrise and sunset.
            long now = System.currentTimeMillis() / 1000;
            // a quarter of the daylight has passed
            serve(now - 2 * 3600, now + 6 * 3600);
            launch();
            assertEquals(View.VISIBLE, view(0, R.id.sunriseLayout).getVisibility());
            // Gives the layout a second of main-looper time before the sun's position is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View sun = view(0, R.id.icon_sun);
            float width = view(0, R.id.horizont).getWidth();
            assertTrue(width > 0);
            // The sun's centre should sit a quarter of the way along the horizon, within 1 % of
            // its width.
            assertEquals(0.25f * width - sun.getWidth() / 2, sun.getX(), 0.01f * width);
            assertEquals(0.305625f * width - sun.getHeight() / 2, sun.getY(), 0.01f * width);
            // Formatted in the city's zone, so the expected times hold whatever the device zone
            // is.
            SimpleDateFormat city = new SimpleDateFormat("HH:mm");
            city.setTimeZone(TimeZone.getTimeZone(City.TIME_ZONE));
            assertEquals(city.format((now - 2 * 3600) * 1000), text(0, R.id.sunriseTextView));
            assertEquals(city.format((now + 6 * 3600) * 1000), text(0, R.id.sunsetTextView));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void sunOutsideItsWindow() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // more than 3 h before sunrise, then more than 1 h after sunset
        for (long sunrise : new long[]{now + 4 * 3600, now - 12 * 3600}) {
            serve(sunrise, sunrise + 8 * 3600);
            // Each pass starts a new activity with the files just served.
            launch();
            assertEquals(View.GONE, view(0, R.id.sunriseLayout).getVisibility());
        }
    }

    @Test
    public void tapOnToday() throws Exception {
        serve(0, 0);
        launch();
        ViewGroup today = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        int children = today.getChildCount();
        today.performClick();
        // Values from serve's weather.json; 270 / 45 = 6 picks W from the eight directions.
        assertEquals("47 %", text(0, R.id.humidity));
        assertEquals("1008 hPa", text(0, R.id.pressure));
        assertEquals("10.0 m/s W", text(0, R.id.wind_measurement));
        today.performClick();
        // The second tap adds one child view, and after 4 s of main-looper time the count is back
        // to what it was.
        assertEquals(children + 1, today.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(children, today.getChildCount());
        // before the current conditions arrive
        ((Adapter) list.getAdapter()).swapCursorNow(null);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("", text(0, R.id.humidity));
    }

    @Test
    public void tapOnADay() throws Exception {
        serve(0, 0);
        launch();
        // position 3 shows row 2
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("52 %", text(3, R.id.humidity));
        assertEquals("1002 hPa", text(3, R.id.pressure));
        assertEquals("4.0 m/s E", text(3, R.id.wind_measurement));
    }

    @Test
    public void webcam() throws Exception {
        serve(0, 0);
        launch();
        // the colour of stubs/weather/webcam.png
        idleUntil(() -> pixel(view(0, R.id.imageWebcamCity)) == 0xff3c783c);
    }

    @Test
    public void webcamWithoutRemoteConfig() throws Exception {
        // a new install, which has fetched nothing, and a remote config that can't be read
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No file by this name can be opened, so fetch fails its task.
        System.setProperty("firebase.remoteconfig.file", "none");
        serve(0, 0);
        launch();
        // Real time for background work, then main-looper time for anything it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view must not show the webcam image's colour.
        assertNotEquals(0xff3c783c, pixel(view(0, R.id.imageWebcamCity)));
    }

    /**
     * Gives the server the current weather and a forecast of DAYS days from today.
     */
    private void serve(long sunrise, long sunset) throws IOException {
        // Now in seconds; day i gets dt now + i × 86400, so day 0 is today in the city.
        long now = System.currentTimeMillis() / 1000;
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAYS; i++)
            days.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"dt\":%d,\"temp\":{\"max\":%d.2,"
                    + "\"min\":%d.2},\"weather\":[{\"id\":%d,\"description\":\"\"}],\"speed\":%d,\"deg\":90,"
                    + "\"humidity\":%d,\"pressure\":%d}", now + i * 86400, 20 + i, 10 + i, IDS[i], 2 + i, 50 + i, 1000 + i));
        new File(data.getRoot(), "306571").mkdir();
        // The forecast reply, wrapping the days in the list array that toForecastCursor reads.
        Files.write(new File(data.getRoot(), "306571/forecast.json").toPath(), ("{\"list\":[" + days + "]}").getBytes());
        // Current conditions: 803, -3.6 degrees, 1008 hPa, 47 % and wind 10 at 270 degrees, which
        // the tests check against.
        Files.write(new File(data.getRoot(), "306571/weather.json").toPath(), String.format(Locale.US,
                "{\"dt\":%d,\"weather\":[{\"id\":803,\"description\":\"broken clouds\",\"icon\":\"04d\"}],"
                        + "\"main\":{\"temp\":-3.6,\"pressure\":1008,\"humidity\":47},\"wind\":{\"speed\":10,"
                        + "\"deg\":270},\"sys\":{\"sunrise\":%d,\"sunset\":%d}}", now, sunrise, sunset).getBytes());
    }

    /**
     * Starts the app and waits until today shows the current conditions.
     */
    private void launch() throws InterruptedException {
        open();
        // Both a bound holder at position 0 and a non-empty tempNow are needed, since the current
        // conditions arrive after the first layout.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) view(0, R.id.tempNow)).length() > 0);
    }

    /**
     * Starts the app as its launcher does.
     */
    private void open() {
        // onCreate sets the RecyclerView as the content view, so it is the first child of the
        // content frame.
        list = (RecyclerView) ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    /**
     * The colour at the top left of the bitmap that the view shows, or 0.
     */
    private static int pixel(View view) {
        // Returns 0 while no bitmap is set, so the polls that compare colours keep waiting.
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable))
            return 0;
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }

    private View view(int position, int id) {
        // The holder at that position must be bound; the class's h2000dp height gives room for all
        // DAYS + 1 items.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 10 ms of main-looper time, about 5 s of
        // waiting.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test when the condition never held within those rounds.
        assertTrue(done.getAsBoolean());
    }

    private static void addTexts(View view, List<String> texts) {
        // Collects depth-first, each view's own text before that of its children.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            addTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
