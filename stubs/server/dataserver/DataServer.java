/*
 * Stand-in for the video data server at https://dataserver.example/, which can't be reached here.
 * Run it on its own:  java stubs/server/dataserver/DataServer.java PORT [CATALOGUE]
 *  - POST /p/{key} with a non-empty form field "package" answers the dataset as JSON (takedown,
 *    categories counted from the videos, videos with urls on the host asked); another key or no
 *    package answers 403.
 *  - GET /v/{id}?img answers a small PNG made for that video.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The fields are set only in the constructor, before the server starts, and the two handlers only
 * read them.
 */
public class DataServer {

    /**
     * A relative path, so it resolves against the working directory; main uses it when no second
     * argument is given.
     */
    public static final String CATALOGUE = "stubs/server/dataserver/catalogue.txt";

    private final HttpServer server;
    /**
     * Holds the value of the last "key " line in the catalogue; dataset answers only when the
     * request path is exactly "/p/" followed by it.
     */
    private String key = "";
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other value
     * leaves this false.
     */
    private boolean takedown;
    /**
     * Each entry is a catalogue line split on '|', read by dataset as id, title, duration and
     * category, so every video line needs at least four fields.
     */
    private final List<String[]> videos = new ArrayList<>();

    /** Reads the catalogue and starts serving on port (0 for any free one). */
    public DataServer(int port, String catalogue) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
            // The tests match by prefix, so "key" and "takedown" need their trailing space, and
            // any other line becomes a video.
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            if (line.startsWith("key ")) key = line.substring(4).trim();
            else if (line.startsWith("takedown ")) takedown = Boolean.parseBoolean(line.substring(9).trim());
            else videos.add(line.split("\\|"));
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        // Contexts match by path prefix, so any "/p/..." path reaches dataset, which checks the
        // full path itself.
        server.createContext("/p/", this::dataset);
        server.createContext("/v/", this::thumbnail);
        server.start();
    }

    public int port() {
        // Reads back the bound port, which is the one the system chose when 0 was passed.
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dataset(HttpExchange ex) throws IOException {
        // Splits the form on '&' and keeps the last "package=" value, URL-decoded; for example
        // "a=1&package=com.x%2Ey" gives "com.x.y".
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String pkg = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("package=")) pkg = URLDecoder.decode(pair.substring(8), "UTF-8");
        }
        // Any one failing check answers 403, including a GET to the right path.
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/p/" + key)
                || pkg.isEmpty()) {
            send(ex, 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v/";
        // A LinkedHashMap keeps categories in first-seen order; for example, videos in categories
        // a, b, a give [{a,2},{b,1}].
        Map<String, Integer> counts = new LinkedHashMap<>();
        StringBuilder list = new StringBuilder();
        for (String[] v : videos) {
            counts.merge(v[3], 1, Integer::sum);
            // A comma goes before every entry but the first, and all four fields, duration
            // included, are sent as JSON strings.
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(quote(v[0]))
                    .append(",\"title\":").append(quote(v[1])).append(",\"duration\":").append(quote(v[2]))
                    .append(",\"category\":").append(quote(v[3])).append(",\"url\":").append(quote(base + v[0]))
                    .append('}');
        }
        StringBuilder cats = new StringBuilder();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            cats.append(cats.length() == 0 ? "" : ",").append("{\"title\":").append(quote(c.getKey()))
                    .append(",\"count\":").append(c.getValue()).append('}');
        }
        String json = "{\"takedown\":" + takedown + ",\"categories\":[" + cats + "],\"videos\":[" + list + "]}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void thumbnail(HttpExchange ex) throws IOException {
        // Dropping the first three characters removes "/v/", so "/v/abc" gives "abc".
        String id = ex.getRequestURI().getPath().substring(3);
        // The query must be exactly "img"; "img=1" or no query gets 404.
        if (!"img".equals(ex.getRequestURI().getQuery())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // One solid colour per video, taken from its id.
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // Multiplication binds before the mask, so the hue is the low 8 bits of hash*47 over 255,
        // always within 0 to 1; a hash of 1 gives 47/255, about 0.18.
        g.setColor(Color.getHSBColor((id.hashCode() * 47 & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is declared before writing; every body sent here is non-empty, since a
        // length of 0 would switch to chunked transfer.
        ex.sendResponseHeaders(status, body.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String s) {
        // Backslashes are escaped first so the ones added for quotes are not doubled.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        // args[0] is required, and 0 picks a free port that port() then reports.
        DataServer server = new DataServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : CATALOGUE);
        System.out.println("Data server on http://localhost:" + server.port() + "/");
    }
}
