// Stand-in for the message server and the track server that the touch and push SDKs call, on the
// JDK's HTTP server at 127.0.0.1. It answers the touch config from a JSON file, serves the pages in
// that file's folder, and keeps the events and push-test devices it is sent.
package com.growingio.android.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern CONFIG = Pattern.compile("/v2/[^/]+/notifications");
    private static final Pattern PREVIEW = Pattern.compile("/v2/[^/]+/notifications/preview");
    private static final Pattern EVENTS = Pattern.compile("(/.*)?/[^/]+/android/cstm");
    private static final Pattern DEVICE = Pattern.compile("(/.*)?/marketing/projects/[^/]+/device");
    private static final Pattern MESSAGE_ID = Pattern.compile("(^|&)message_id=([^&]*)");

    private final HttpServer mServer;
    private final File mConfigFile;
    private final List<String> mEvents = new ArrayList<>();
    private final List<String> mDevices = new ArrayList<>();
    private final List<String> mConfigQueries = new ArrayList<>();

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param configFile the touch config: an object with "splashs", "popupWindows" and
     *                   "idMappings". A popup "content" without "://" is a page in the file's
     *                   folder and is answered as this server's URL of it. An unreadable file
     *                   makes the config requests fail with 500.
     * @param port       the port, 0 for any free one (see {@link #getPort()})
     */
    public StubServer(File configFile, int port) throws IOException {
        mConfigFile = configFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The base URL, such as http://127.0.0.1:40123, to give as the touch and push message and
     * track hosts.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The bodies posted to {projectId}/android/cstm, decompressed: each a JSON array of events.
     */
    public List<String> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * Waits up to timeoutMs until at least count event bodies have arrived, and returns them all.
     */
    public List<String> waitForEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mEvents) {
            while (mEvents.size() < count && System.currentTimeMillis() < end) {
                mEvents.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * The JSON bodies posted to marketing/projects/{projectId}/device.
     */
    public List<String> getDevices() {
        synchronized (mDevices) {
            return new ArrayList<>(mDevices);
        }
    }

    /**
     * The query strings of the config requests (not the preview ones), in order.
     */
    public List<String> getConfigQueries() {
        synchronized (mConfigQueries) {
            return new ArrayList<>(mConfigQueries);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        boolean isPost = "POST".equals(exchange.getRequestMethod());
        if (isPost && EVENTS.matcher(path).matches()) {
            byte[] body = readAll(exchange.getRequestBody());
            if ("2".equals(exchange.getRequestHeaders().getFirst("X-Compress-Codec"))) {
                body = org.iq80.snappy.Snappy.uncompress(body, 0, body.length);
            }
            keep(mEvents, new String(body, UTF_8));
            respond(exchange, 200, "application/json", "{}".getBytes(UTF_8));
        } else if (isPost && DEVICE.matcher(path).matches()) {
            keep(mDevices, new String(readAll(exchange.getRequestBody()), UTF_8));
            respond(exchange, 200, "application/json", "{}".getBytes(UTF_8));
        } else if (CONFIG.matcher(path).matches()) {
            keep(mConfigQueries, query == null ? "" : query);
            respondConfig(exchange, readConfig());
        } else if (PREVIEW.matcher(path).matches()) {
            Matcher matcher = MESSAGE_ID.matcher(query == null ? "" : query);
            String messageId = matcher.find() ? matcher.group(2) : null;
            JSONObject config = readConfig();
            JSONArray popups = config.getJSONArray("popupWindows");
            JSONArray preview = new JSONArray();
            for (int i = 0; i < popups.length(); i++) {
                if (String.valueOf(popups.getJSONObject(i).opt("id")).equals(messageId)) {
                    preview.put(popups.getJSONObject(i));
                }
            }
            if (preview.length() == 0) {
                respond(exchange, 404, "text/plain", "No such message".getBytes(UTF_8));
            } else {
                respondConfig(exchange, config.put("splashs", new JSONArray()).put("popupWindows", preview));
            }
        } else {
            File file = new File(mConfigFile.getAbsoluteFile().getParentFile(), path);
            if (file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                respond(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                respond(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        }
    }

    /**
     * The config file, with each relative popup content made a URL on this server.
     */
    private JSONObject readConfig() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(mConfigFile.toPath()), UTF_8));
        JSONArray popups = config.getJSONArray("popupWindows");
        for (int i = 0; i < popups.length(); i++) {
            JSONObject popup = popups.getJSONObject(i);
            String content = popup.optString("content");
            if (!content.isEmpty() && !content.contains("://")) {
                popup.put("content", getUrl() + "/" + content.replaceFirst("^/", ""));
            }
        }
        return config;
    }

    private void respondConfig(HttpExchange exchange, JSONObject config) throws IOException {
        exchange.getResponseHeaders().set("X-Date", String.valueOf(System.currentTimeMillis()));
        respond(exchange, 200, "application/json", config.toString().getBytes(UTF_8));
    }

    private static void keep(List<String> list, String body) {
        synchronized (list) {
            list.add(body);
            list.notifyAll();
        }
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
