// Stand-in for the IPTV middleware portal (Stalker-style): the portal page, its xpcom.common.js naming the ajax loader, and the loader's actions, answering from stubs/server/portal-data.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalHandler implements HttpHandler {
    static final String DATA_FILE = "stubs/server/portal-data.json";
    static final Pattern MEDIA_CMD = Pattern.compile("/media/(file_)?([^/.]+)\\.mpg$");

    private final StandInServer server;
    private final JSONObject data;
    // token -> MAC, and the tokens whose account has logged in with do_auth
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> authorized = new HashSet<>();
    private final Set<String> confirmed = new HashSet<>();
    private final List<String> logs = new ArrayList<>();

    public PortalHandler(StandInServer server) {
        this.server = server;
        try {
            data = StandInServer.readData(DATA_FILE, server.base());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    /** The play/stop logs the boxes sent, oldest first. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** The live data (accounts, categories, events); tests may change it (lock on this handler while doing so). */
    public JSONObject data() {
        return data;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String root = ex.getHttpContext().getPath();
            String path = ex.getRequestURI().getPath().substring(root.length());
            if (path.equals("c/") || path.equals("c/index.html")) {
                StandInServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><script type=\"text/javascript\" src=\"xpcom.common.js\"></script>"
                        + "</head><body>Loading portal...</body></html>");
            } else if (path.equals("c/xpcom.common.js")) {
                StandInServer.send(ex, 200, "application/javascript", "function common_xpcom() {\n    this.ajax_loader = \"" + root + "server/load.php\";\n}\n");
            } else if (path.equals("server/load.php")) {
                synchronized (this) {
                    load(ex);
                }
            } else {
                StandInServer.send(ex, 404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void load(HttpExchange ex) throws Exception {
        Map<String, String> p = StandInServer.params(ex);
        String type = p.getOrDefault("type", "");
        String action = p.getOrDefault("action", "");
        String mac = cookie(ex, "mac");
        JSONObject account = account(mac);
        if (account == null) {
            reply(ex, 401, new JSONObject().put("error", "Unknown MAC " + mac));
            return;
        }
        if (type.equals("stb") && action.equals("handshake")) {
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(token, account.getString("mac"));
            reply(ex, 200, new JSONObject().put("token", token));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!account.getString("mac").equals(sessions.get(token))) {
            reply(ex, 403, new JSONObject().put("error", "Authorization failed"));
            return;
        }
        if (type.equals("stb") && action.equals("get_profile")) {
            // Only the status and the billing date come back, whereas a real portal's get_profile
            // answer carries many more settings of the box.
            reply(ex, 200, new JSONObject().put("status", status(account, token)).put("expire_billing_date", account.optString("expires")));
            return;
        }
        if (type.equals("stb") && action.equals("do_auth")) {
            boolean ok = !account.optString("login").isEmpty() && account.optString("login").equals(p.get("login"))
                    && account.optString("password").equals(p.get("password"));
            if (ok) {
                authorized.add(token);
            }
            reply(ex, 200, ok);
            return;
        }
        if (status(account, token) != 0) {
            reply(ex, 401, new JSONObject().put("error", "Account not active"));
            return;
        }
        // Only the pairs below are answered. Any other action, such as itv/get_all_channels, gets
        // a 404 with its key, although a real portal serves it.
        String key = type + "/" + action;
        switch (key) {
            case "vod/get_categories":
                JSONArray vodCats = new JSONArray().put(new JSONObject().put("id", "*").put("title", "All").put("censored", 0));
                for (JSONObject c : objects(data.getJSONArray("vod_categories"))) {
                    vodCats.put(c);
                }
                reply(ex, 200, vodCats);
                break;
            case "series/get_categories":
                reply(ex, 200, data.getJSONArray("series_categories"));
                break;
            case "vod/get_ordered_list":
                reply(ex, 200, page(items(data.getJSONArray("movies"), p.get("category")), p));
                break;
            case "series/get_ordered_list":
                reply(ex, 200, seriesList(p));
                break;
            case "vod/create_link":
            case "series/create_link":
                reply(ex, 200, createLink(p.getOrDefault("cmd", ""), p.getOrDefault("series", "")));
                break;
            case "itv/set_fav":
                account.put("fav_itv", p.getOrDefault("fav_ch", ""));
                reply(ex, 200, true);
                break;
            case "watchdog/get_events":
                reply(ex, 200, new JSONObject().put("data", events(account.getString("mac"))));
                break;
            case "watchdog/confirm_event":
                boolean known = event(account.getString("mac"), p.getOrDefault("event_active_id", "")) != null;
                if (known) {
                    confirmed.add(account.getString("mac") + "/" + p.get("event_active_id"));
                }
                reply(ex, 200, new JSONObject().put("data", known));
                break;
            case "stb/log":
                // The box's report is kept as one text line rather than acted on, so logs() only
                // shows what the boxes sent.
                logs.add(account.getString("mac") + " " + p.get("real_action") + " " + p.getOrDefault("content_id", "") + " " + p.getOrDefault("param", ""));
                reply(ex, 200, 1);
                break;
            default:
                reply(ex, 404, new JSONObject().put("error", "Unknown action " + key));
        }
    }

    private void reply(HttpExchange ex, int status, Object js) throws Exception {
        StandInServer.send(ex, status, StandInServer.JSON, new JSONObject().put("js", js).toString());
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private JSONObject account(String mac) throws Exception {
        for (JSONObject a : objects(data.getJSONArray("accounts"))) {
            if (a.getString("mac").equalsIgnoreCase(mac)) {
                return a;
            }
        }
        return null;
    }

    /** 0 usable, 1 expired (by status or date), 2 not active until the account logs in. */
    private int status(JSONObject account, String token) throws Exception {
        String expires = account.optString("expires");
        if (account.optString("status").equals("expired")
                || (!expires.isEmpty() && LocalDate.parse(expires).isBefore(LocalDate.now()))) {
            return 1;
        }
        if (account.optString("status").equals("inactive") && !authorized.contains(token)) {
            return 2;
        }
        return 0;
    }

    /** The items of a category ("*" or none: all), as the list gives them, with their cmd. */
    private static List<JSONObject> items(JSONArray all, String category) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : objects(all)) {
            if (category == null || category.equals("*") || category.isEmpty() || item.optString("category_id").equals(category)) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("file");
                copy.remove("seasons");
                copy.remove("category_id");
                copy.put("cmd", "/media/" + item.getString("id") + ".mpg");
                list.add(copy);
            }
        }
        return list;
    }

    /** Page p (from 1) of the list, with the paging figures. */
    private JSONObject page(List<JSONObject> list, Map<String, String> p) throws Exception {
        int size = data.getInt("page_size");
        int page = Math.max(1, StandInServer.parseInt(p.get("p"), 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            items.put(list.get(i));
        }
        // The answer has no cur_page or selected_item, which a real portal's ordered list also
        // sends. The box sees just the total, the page size and the items.
        return new JSONObject().put("total_items", list.size()).put("max_page_items", size).put("data", items);
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** Without movie_id: the series of a category; with it: its seasons; with season_id too: the episode files. */
    private JSONObject seriesList(Map<String, String> p) throws Exception {
        String seriesId = p.getOrDefault("movie_id", "");
        if (seriesId.isEmpty()) {
            return page(items(data.getJSONArray("series"), p.get("category")), p);
        }
        List<JSONObject> list = new ArrayList<>();
        JSONObject series = find(data.getJSONArray("series"), seriesId);
        if (series != null) {
            String seasonId = p.getOrDefault("season_id", "");
            for (JSONObject season : objects(series.getJSONArray("seasons"))) {
                if (seasonId.isEmpty()) {
                    JSONArray numbers = new JSONArray();
                    for (JSONObject e : objects(season.getJSONArray("episodes"))) {
                        numbers.put(e.getInt("series_number"));
                    }
                    list.add(new JSONObject().put("id", season.getString("id")).put("name", season.getString("name"))
                            .put("cmd", "/media/" + season.getString("id") + ".mpg").put("series", numbers));
                } else if (season.getString("id").equals(seasonId)) {
                    for (JSONObject episode : objects(season.getJSONArray("episodes"))) {
                        String episodeId = p.getOrDefault("episode_id", "");
                        if (episodeId.isEmpty() || episode.getString("id").equals(episodeId)) {
                            list.add(new JSONObject().put("id", episode.getString("file_id")).put("name", episode.getString("name"))
                                    .put("series_number", episode.getInt("series_number")));
                        }
                    }
                }
            }
        }
        return page(list, p);
    }

    private static JSONObject find(JSONArray all, String id) throws Exception {
        for (JSONObject o : objects(all)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * cmd "/media/<movie id>.mpg", "/media/<season id>.mpg" with the episode number in series, or
     * "/media/file_<file id>.mpg": the link to the media file, behind the player name.
     */
    private JSONObject createLink(String cmd, String seriesNumber) throws Exception {
        String file = null;
        Matcher m = MEDIA_CMD.matcher(cmd);
        if (m.find()) {
            String id = m.group(2);
            JSONObject movie = m.group(1) == null ? find(data.getJSONArray("movies"), id) : null;
            if (movie != null) {
                file = movie.getString("file");
            }
            for (JSONObject s : objects(data.getJSONArray("series"))) {
                for (JSONObject season : objects(s.getJSONArray("seasons"))) {
                    for (JSONObject episode : objects(season.getJSONArray("episodes"))) {
                        if (m.group(1) != null ? episode.getString("file_id").equals(id)
                                : season.getString("id").equals(id) && String.valueOf(episode.getInt("series_number")).equals(seriesNumber)) {
                            file = episode.getString("file");
                        }
                    }
                }
            }
        }
        if (file == null) {
            return new JSONObject().put("id", "").put("cmd", "").put("error", "nothing_to_play");
        }
        return new JSONObject().put("id", m.group(2)).put("cmd", "ffmpeg " + server.base() + "/media/" + file);
    }

    private JSONObject event(String mac, String id) throws Exception {
        for (JSONObject e : objects(data.getJSONArray("events"))) {
            if (e.getString("mac").equalsIgnoreCase(mac) && e.getString("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The first unconfirmed event of the MAC and how many wait; {"msgs": 0} when none. */
    private JSONObject events(String mac) throws Exception {
        JSONObject first = null;
        int waiting = 0;
        for (JSONObject e : objects(data.getJSONArray("events"))) {
            if (e.getString("mac").equalsIgnoreCase(mac) && !confirmed.contains(mac + "/" + e.getString("id"))) {
                waiting++;
                if (first == null) {
                    first = e;
                }
            }
        }
        JSONObject answer = new JSONObject().put("msgs", waiting);
        if (first != null) {
            answer.put("id", first.getString("id")).put("msg", first.getString("msg"));
        }
        return answer;
    }
}
