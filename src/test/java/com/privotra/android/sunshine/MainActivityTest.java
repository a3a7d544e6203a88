package com.privotra.android.sunshine;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import weather.WeatherServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its launcher starts it, fed by the weather service's stand-in and the remote-config
 * file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private WeatherServer server;
    private RecyclerView list;

    @Before
    public void startServer() throws IOException {
        server = new WeatherServer(data.getRoot(), new File("stubs/weather"));
        server.useAsProxy();
        System.setProperty("firebase.remoteconfig.file", "stubs/remoteconfig.properties");
    }

    @After
    public void stopServer() {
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
        assertTrue(texts.containsAll(Arrays.asList("6\u00B0", "clear sky", "8\u00B0", "-1\u00B0",
                "7\u00B0", "0\u00B0", "6\u00B0", "2\u00B0", "3\u00B0", "-1\u00B0")));
    }

    private void launch() throws InterruptedException {
        list = (RecyclerView) ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) view(0, R.id.tempNow)).length() > 0);
    }

    private View view(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void addTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            addTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
