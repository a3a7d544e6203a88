/*
 * Stand-in for the weather service and the city's webcam, servers that can't be had here: a small
 * HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so that it keeps the real addresses. It answers from the first of its folders
 * that has the file: <city id>/weather.json for the current weather, <city id>/forecast.json for
 * the daily forecast, and any other path, such as the icons' img/w/<code>.png, as it stands.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    private static final Pattern CITY_ID = Pattern.compile("(^|&)id=(\\d+)");
    private final HttpServer server;

    public WeatherServer(final File... folders) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = fileName(exchange.getRequestURI());
                byte[] body = null;
                for (File folder : folders)
                    if (body == null && new File(folder, name).isFile())
                        body = Files.readAllBytes(new File(folder, name).toPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null)
                    exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    private static String fileName(URI uri) {
        // Only id is read; units, cnt and other parameters are ignored, unlike the real service,
        // which applies them.
        Matcher id = CITY_ID.matcher(String.valueOf(uri.getQuery()));
        if (uri.getPath().equals("/data/2.5/weather") && id.find())
            return id.group(2) + "/weather.json";
        if (uri.getPath().equals("/data/2.5/forecast/daily") && id.find())
            return id.group(2) + "/forecast.json";
        return uri.getPath();
    }

    /**
     * Points the JVM's HTTP proxy at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
