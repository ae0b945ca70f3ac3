// Stand-in for the outside servers the app calls: its backend, the IPTV panel's player API and stream links, the Firebase node, the public-IP, IP-location, weather and time-zone services and the APK/media hosts, answering from stubs/server/standin-data.json (the Stalker portal is PortalHandler).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
    static final String DATA_FILE = "stubs/server/standin-data.json";
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    static final DateTimeFormatter EPG_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIMESHIFT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    static final double NEAR_KM = 100;
    // exchange attributes are shared by the whole context, so parsed parameters are kept here
    private static final Map<HttpExchange, Map<String, String>> PARAMS = new WeakHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final JSONObject data;
    private final PortalHandler portal;

    private StandInServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = readData(DATA_FILE, base);
        server.createContext("/", this::route);
        portal = new PortalHandler(this);
        server.createContext("/stalker_portal/", portal);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
    }

    /** The port that tests and the start program use: -Dstandin.port=..., else 18080. */
    public static final int PORT = Integer.getInteger("standin.port", 18080);

    /** Starts the server on 127.0.0.1:port (0 picks a free port), data from DATA_FILE under the working directory. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data; tests may change it (lock on it while doing so). */
    public JSONObject data() {
        return data;
    }

    /** The portal part, e.g. for the play/stop logs the boxes sent. */
    public PortalHandler portal() {
        return portal;
    }

    public String base() {
        return base;
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on " + s.base());
    }

    /** A data file, with "{server}" replaced by the server's base URL. */
    static JSONObject readData(String file, String base) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).replace("{server}", base));
    }

    /** The query parameters and the url-encoded form body, read once per exchange. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        synchronized (PARAMS) {
            Map<String, String> p = PARAMS.get(ex);
            if (p == null) {
                p = new HashMap<>();
                decode(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                }
                PARAMS.put(ex, p);
            }
            return p;
        }
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            synchronized (data) {
                if (path.startsWith("/backend/")) {
                    backend(ex, path.substring("/backend/".length()), p);
                } else if (path.equals("/player_api.php")) {
                    playerApi(ex, p);
                } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/timeshift/")) {
                    stream(ex, path);
                } else if (path.startsWith("/firebase/") && path.endsWith(".json")) {
                    firebase(ex, path.substring("/firebase/".length(), path.length() - ".json".length()));
                } else if (path.equals("/ip/first") || path.equals("/ip/second")) {
                    // the address the request came from; the second source ends it with a line break
                    String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                    send(ex, 200, TEXT, path.endsWith("second") ? ip + "\n" : ip);
                } else if (path.startsWith("/geo/")) {
                    geo(ex, path.substring("/geo/".length()));
                } else if (path.equals("/weather")) {
                    weather(ex, p);
                } else if (path.equals("/timezone")) {
                    timezone(ex, p);
                } else if (path.startsWith("/files/")) {
                    file(ex, path.substring("/files/".length()));
                } else if (path.startsWith("/media/")) {
                    media(ex, path.substring("/media/".length()));
                } else {
                    send(ex, 404, TEXT, "Not Found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, "Internal Server Error: " + e);
        }
    }

    // ---- backend -------------------------------------------------------------------------------

    private void backend(HttpExchange ex, String name, Map<String, String> p) throws Exception {
        JSONObject contact = data.getJSONObject("contact");
        switch (name) {
            case "send_user_info": {
                String mac = p.get("macid");
                if (mac == null || mac.trim().isEmpty() || mac.equals("null")) {
                    send(ex, 400, JSON, "{\"error\":\"macid is required\"}");
                    return;
                }
                JSONObject dev = device(mac);
                if (dev == null && !data.optBoolean("register_new", true)) {
                    // a backend that takes no new boxes has no record of this one
                    send(ex, 200, JSON, "null");
                    return;
                }
                if (dev == null) {
                    dev = new JSONObject().put("blocked", false).put("status", "active")
                            .put("expiry", LocalDate.now().plusDays(data.getInt("new_device_days")).toString())
                            .put("portal", data.getString("default_portal"));
                    data.getJSONObject("devices").put(mac.toUpperCase(Locale.ROOT), dev);
                }
                dev.put("orgmacid", p.getOrDefault("orgmacid", "")).put("deviceinfo", p.getOrDefault("deviceinfo", ""))
                        .put("last_date", p.getOrDefault("date", "")).put("last_time", p.getOrDefault("time", ""));
                JSONObject portal = data.getJSONObject("portals").optJSONObject(dev.optString("portal"));
                boolean active = dev.optString("status").equals("active") && !expired(dev) && portal != null;
                send(ex, 200, JSON, new JSONObject().put("blocked", String.valueOf(dev.optBoolean("blocked")))
                        .put("status", String.valueOf(active))
                        .put("current_portal", portal == null ? "" : portal.getString("url"))
                        .put("portal_name", portal == null ? "" : portal.getString("name")).toString());
                return;
            }
            case "device_info": {
                JSONObject dev = device(p.getOrDefault("macid", ""));
                if (dev == null) {
                    send(ex, 404, JSON, "{\"status\":\"unknown device\"}");
                    return;
                }
                dev.put("deviceinfo", p.getOrDefault("deviceinfo", "")).put("last_date", p.getOrDefault("date", ""))
                        .put("last_time", p.getOrDefault("time", ""));
                send(ex, 200, JSON, "{\"status\":\"ok\"}");
                return;
            }
            case "backup":
                send(ex, 200, JSON, new JSONObject().put("url", data.getString("backup_url")).toString());
                return;
            case "splash_info":
                send(ex, 200, JSON, new JSONObject().put("email", contact.getString("email")).put("phone", contact.getString("phone")).toString());
                return;
            case "notify_info":
                send(ex, 200, JSON, new JSONObject(data.getJSONObject("notify").toString())
                        .put("email", contact.getString("email")).put("phone", contact.getString("phone")).toString());
                return;
            case "contact_us":
                send(ex, 200, JSON, new JSONObject().put("msg", contact.getString("msg")).toString());
                return;
            case "update":
            case "update_two": {
                String version = p.get("version");
                if (version == null || version.isEmpty()) {
                    send(ex, 400, JSON, "{\"error\":\"version is required\"}");
                    return;
                }
                JSONObject update = data.getJSONObject("update");
                boolean newer = compareVersions(update.getString("version"), version) > 0;
                send(ex, 200, JSON, newer ? new JSONObject().put("file", update.getString("file")).toString() : "[]");
                return;
            }
            case "update_single": {
                JSONObject dev = device(p.getOrDefault("mac", ""));
                String file = dev == null ? "" : dev.optString("update_file");
                send(ex, 200, JSON, file.isEmpty() ? "[]" : new JSONObject().put("file", file).toString());
                return;
            }
            case "pop_apps":
                send(ex, 200, JSON, data.getJSONArray("apps").toString());
                return;
            default:
                send(ex, 404, TEXT, "Not Found");
        }
    }

    private JSONObject device(String mac) throws Exception {
        JSONObject devices = data.getJSONObject("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equalsIgnoreCase(mac.trim())) {
                return devices.getJSONObject(key);
            }
        }
        return null;
    }

    private static boolean expired(JSONObject withExpiry) throws Exception {
        String expiry = withExpiry.optString(withExpiry.has("exp_date") ? "exp_date" : "expiry");
        return !expiry.isEmpty() && LocalDate.parse(expiry).isBefore(LocalDate.now());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- player API and stream links ---------------------------------------------------------

    private JSONObject line(String user, String pass) throws Exception {
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            if (l.getString("username").equals(user) && l.getString("password").equals(pass)) {
                return l;
            }
        }
        return null;
    }

    /** "Active", or why the line may not play: its stored status (e.g. "Banned") or "Expired". */
    private static String lineStatus(JSONObject l) throws Exception {
        String status = l.optString("status", "Active");
        return status.equals("Active") && expired(l) ? "Expired" : status;
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private void playerApi(HttpExchange ex, Map<String, String> p) throws Exception {
        JSONObject l = line(p.get("username"), p.get("password"));
        if (l == null || !lineStatus(l).equals("Active")) {
            send(ex, l == null ? 401 : 403, JSON, new JSONObject().put("error", l == null ? "unknown line" : lineStatus(l)).toString());
            return;
        }
        ZoneId zone = ZoneId.of(data.getString("timezone"));
        long now = System.currentTimeMillis() / 1000;
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "get_live_categories":
                send(ex, 200, JSON, data.getJSONArray("live_categories").toString());
                return;
            case "get_live_streams": {
                JSONArray out = new JSONArray();
                // A category_id parameter is ignored here, and every channel comes back, whereas
                // the panel's API narrows the list to that category.
                JSONArray channels = data.getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject c = channels.getJSONObject(i);
                    out.put(new JSONObject().put("num", c.getInt("num")).put("name", c.getString("name"))
                            .put("stream_id", c.getInt("stream_id")).put("stream_icon", c.optString("icon"))
                            .put("category_id", c.getString("category_id")).put("tv_archive", c.optInt("tv_archive"))
                            .put("tv_archive_duration", c.optInt("tv_archive_duration")));
                }
                send(ex, 200, JSON, out.toString());
                return;
            }
            case "get_short_epg":
            case "get_simple_data_table": {
                JSONObject c = find("channels", "stream_id", p.getOrDefault("stream_id", ""));
                boolean table = action.equals("get_simple_data_table");
                int limit = table ? Integer.MAX_VALUE : parseInt(p.get("limit"), 4);
                send(ex, 200, JSON, new JSONObject().put("epg_listings", listings(c, table, limit, now, zone)).toString());
                return;
            }
            case "get_vod_info": {
                JSONObject v = find("vod", "stream_id", p.getOrDefault("vod_id", ""));
                if (v == null) {
                    send(ex, 404, JSON, "{\"error\":\"unknown vod_id\"}");
                    return;
                }
                JSONObject movie = new JSONObject().put("stream_id", v.getInt("stream_id")).put("name", v.getString("name"))
                        .put("container_extension", v.getString("container_extension"));
                send(ex, 200, JSON, new JSONObject().put("info", v.getJSONObject("info")).put("movie_data", movie).toString());
                return;
            }
            default:
                // Any action other than these four, or none at all, gets a 400. The panel's API
                // answers a call with no action with the line's account and server info, and it
                // also lists VOD and series streams.
                send(ex, 400, JSON, "{\"error\":\"unknown action\"}");
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * The channel's programmes with their minute offsets resolved against the start of the current
     * hour. The short EPG holds those not yet ended (first limit); the data table holds all.
     */
    private JSONArray listings(JSONObject channel, boolean table, int limit, long now, ZoneId zone) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray progs = channel == null ? null : data.getJSONObject("programmes").optJSONArray(channel.optString("epg"));
        if (progs == null) {
            return out;
        }
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < progs.length(); i++) {
            sorted.add(progs.getJSONObject(i));
        }
        sorted.sort(Comparator.comparingInt(o -> o.optInt("start")));
        long anchor = now - now % 3600;
        Base64.Encoder b64 = Base64.getEncoder();
        for (JSONObject pr : sorted) {
            long start = anchor + pr.getInt("start") * 60L, end = anchor + pr.getInt("end") * 60L;
            if ((!table && end <= now) || out.length() >= limit) {
                continue;
            }
            out.put(new JSONObject().put("title", b64.encodeToString(pr.getString("title").getBytes(StandardCharsets.UTF_8)))
                    .put("description", b64.encodeToString(pr.optString("desc").getBytes(StandardCharsets.UTF_8)))
                    .put("start", EPG_FORMAT.format(Instant.ofEpochSecond(start).atZone(zone)))
                    .put("end", EPG_FORMAT.format(Instant.ofEpochSecond(end).atZone(zone))));
        }
        return out;
    }

    /**
     * /live/user/pass/id[.ext], /timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.ts and /movie/user/pass/id.ext:
     * checks the line (and for a timeshift, that the start lies within the channel's archive days) and
     * redirects to the media file (live by path on this host).
     */
    private void stream(HttpExchange ex, String path) throws Exception {
        String[] s = path.split("/");
        boolean timeshift = s[1].equals("timeshift");
        if (s.length != (timeshift ? 7 : 5)) {
            send(ex, 404, TEXT, "Not Found");
            return;
        }
        JSONObject l = line(s[2], s[3]);
        if (l == null || !lineStatus(l).equals("Active")) {
            send(ex, l == null ? 401 : 403, TEXT, l == null ? "Unauthorized" : "Forbidden");
            return;
        }
        String last = s[s.length - 1];
        int dot = last.lastIndexOf('.');
        String id = dot < 0 ? last : last.substring(0, dot), ext = dot < 0 ? "" : last.substring(dot + 1);
        JSONObject item;
        if (!s[1].equals("movie")) {
            item = find("channels", "stream_id", id);
            if (item != null && timeshift) {
                long start = LocalDateTime.parse(s[5], TIMESHIFT_FORMAT).atZone(ZoneId.of(data.getString("timezone"))).toEpochSecond();
                long now = System.currentTimeMillis() / 1000;
                if (item.optInt("tv_archive") != 1 || start > now || start < now - item.optInt("tv_archive_duration") * 86400L) {
                    item = null;
                }
            }
        } else {
            item = find("vod", "stream_id", id);
            if (item != null && !item.getString("container_extension").equals(ext)) {
                item = null;
            }
        }
        if (item == null) {
            send(ex, 404, TEXT, "Not Found");
            return;
        }
        ex.getResponseHeaders().set("Location", (s[1].equals("movie") ? base : "") + "/media/" + item.getString("media"));
        send(ex, 302, TEXT, "");
    }

    // ---- Firebase node, IP location, weather, time zone --------------------------------------

    private void firebase(HttpExchange ex, String path) throws Exception {
        Object node = data.getJSONObject("firebase");
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            }
        }
        // The request method is never checked, so a PUT, PATCH or DELETE only reads the node here
        // and changes nothing. The Realtime Database REST API would write or remove it.
        send(ex, 200, JSON, node == null ? "null" : node instanceof String ? JSONObject.quote((String) node) : node.toString());
    }

    private void geo(HttpExchange ex, String ip) throws Exception {
        JSONObject loc = find("locations", "ip", ip);
        if (loc == null) {
            send(ex, 404, JSON, new JSONObject().put("status", "fail").put("message", "no location for this address").put("query", ip).toString());
            return;
        }
        // Only lat and lon come back, and only for addresses listed in the data. A real
        // IP-location service answers for any public address and adds country, city and other
        // fields.
        send(ex, 200, JSON, new JSONObject().put("lat", loc.getDouble("lat")).put("lon", loc.getDouble("lon")).toString());
    }

    /** The data's location nearest to lat/lon within NEAR_KM, or null. */
    private JSONObject near(double lat, double lon) throws Exception {
        JSONArray locs = data.getJSONArray("locations");
        JSONObject best = null;
        double bestKm = NEAR_KM;
        for (int i = 0; i < locs.length(); i++) {
            JSONObject l = locs.getJSONObject(i);
            double dLat = Math.toRadians(l.getDouble("lat") - lat), dLon = Math.toRadians(l.getDouble("lon") - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(l.getDouble("lat"))) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(a));
            if (km <= bestKm) {
                best = l;
                bestKm = km;
            }
        }
        return best;
    }

    private void weather(HttpExchange ex, Map<String, String> p) throws Exception {
        if (!data.getJSONObject("keys").getString("weather").equals(p.get("APPID"))) {
            send(ex, 401, JSON, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
        } catch (Exception e) {
            send(ex, 400, JSON, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        JSONObject loc = near(lat, lon);
        if (loc == null) {
            // Coordinates more than NEAR_KM from every listed location give "city not found",
            // whereas the real weather service answers for any point on Earth.
            send(ex, 404, JSON, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        JSONObject w = loc.getJSONObject("weather");
        ZoneId zone = ZoneId.of(loc.getString("timezone"));
        long now = System.currentTimeMillis() / 1000;
        int hour = Instant.ofEpochSecond(now).atZone(zone).getHour();
        // temperatures in kelvin, as the service gives them without a units parameter
        JSONObject main = new JSONObject();
        for (String k : new String[]{"temp", "feels_like", "temp_min", "temp_max"}) {
            main.put(k, Math.round((w.getDouble(k) + 273.15) * 100) / 100.0);
        }
        // Day or night is chosen by a fixed 06:00–18:00 window of local time, not by the place's
        // sunrise and sunset. The answer holds only the icon, the four temperatures and the city
        // name.
        JSONObject weather = new JSONObject().put("icon", w.getString("icon") + (hour >= 6 && hour < 18 ? "d" : "n"));
        send(ex, 200, JSON, new JSONObject().put("weather", new JSONArray().put(weather)).put("main", main)
                .put("name", loc.getString("city")).toString());
    }

    private void timezone(HttpExchange ex, Map<String, String> p) throws Exception {
        if (!data.getJSONObject("keys").getString("timezone").equals(p.get("key"))) {
            send(ex, 200, JSON, "{\"errorMessage\":\"The provided API key is invalid.\",\"status\":\"REQUEST_DENIED\"}");
            return;
        }
        JSONObject loc;
        try {
            String[] ll = p.get("location").split(",");
            loc = near(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        } catch (Exception e) {
            send(ex, 200, JSON, "{\"status\":\"INVALID_REQUEST\"}");
            return;
        }
        if (loc == null) {
            // Any point farther than NEAR_KM from a listed location gives ZERO_RESULTS here, where
            // the real service resolves any point on land.
            send(ex, 200, JSON, "{\"status\":\"ZERO_RESULTS\"}");
            return;
        }
        // A timestamp parameter is ignored. The answer holds only timeZoneId, without the
        // rawOffset, dstOffset and timeZoneName a real time-zone answer includes.
        send(ex, 200, JSON, new JSONObject().put("status", "OK").put("timeZoneId", loc.getString("timezone")).toString());
    }

    // ---- APK and media files ---------------------------------------------------------------

    private static byte[] payload(String name, int size) {
        byte[] b = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (seed + i * 31);
        }
        return b;
    }

    private void file(HttpExchange ex, String name) throws Exception {
        JSONObject files = data.getJSONObject("files");
        if (!name.endsWith(".apk") || !files.has(name)) {
            send(ex, 404, TEXT, "Not Found");
            return;
        }
        // The body is a byte pattern of the listed size derived from the name, not a package
        // archive, so it cannot be installed as an app.
        send(ex, 200, "application/vnd.android.package-archive", payload(name, files.getInt(name)));
    }

    /** Images are real PNGs of the given size and colour; other media are small payloads with their playback headers. */
    private void media(HttpExchange ex, String name) throws Exception {
        JSONObject m = data.getJSONObject("media").optJSONObject(name);
        if (m == null) {
            send(ex, 404, TEXT, "Not Found");
            return;
        }
        String type = m.getString("type");
        if (type.startsWith("image/")) {
            BufferedImage img = new BufferedImage(m.getInt("width"), m.getInt("height"), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(m.getString("color")).getRGB();
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        String[][] headers = {{"duration_ms", "X-Duration-Ms"}, {"video_size", "X-Video-Size"},
                {"audio", "X-Audio-Tracks"}, {"subtitles", "X-Subtitle-Tracks"}};
        for (String[] h : headers) {
            if (m.has(h[0])) {
                ex.getResponseHeaders().set(h[1], m.get(h[0]).toString());
            }
        }
        // The body is a filler byte pattern, not playable audio or video. The X- headers set above
        // carry the duration, picture size and tracks that real media would hold in its own data.
        send(ex, 200, type, payload(name, m.getInt("bytes")));
    }
}
