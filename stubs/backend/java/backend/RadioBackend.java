// Stand-in for the radio app's backend server: lists, top radios, genres, countries,
// search, podcasts and their RSS feeds, audio streams with ICY now-playing metadata,
// episode files, sign-in, cloud favorites, report and delete account. It serves the
// data file beside it (radios.json); users, favorites and reports live in memory.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every HTTP request in one handler: paths under /api/ get a JSON envelope of status, msg
 * and optional data built from the loaded lists, and other GET paths get media. That media is made
 * on the fly, not read from files, so it carries no real station audio, episode recordings or
 * artwork. Errors come back in the same envelope, with the HTTP status copied into it.
 */
public class RadioBackend implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int META_INT = 8192;
    static final Pattern FEED = Pattern.compile("/podcasts/(\\d{1,18})/feed\\.xml");
    static final Pattern EPISODE = Pattern.compile("/episodes/(\\d{1,18})\\.wav");
    static final Pattern ART = Pattern.compile("/art/[^/]+\\.png");
    static final Pattern STREAM = Pattern.compile("/stream/(\\d{1,18})");
    // MPEG-1 layer III, 128 kbit/s, 44.1 kHz frame header; the zeroed body is silence
    static final byte[] FRAME = Arrays.copyOf(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44}, 417);

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final long startNanos = System.nanoTime();
    final List<JsonObject> radios = new ArrayList<>(), genres = new ArrayList<>(),
            countries = new ArrayList<>(), podcasts = new ArrayList<>(),
            editorChoice = new ArrayList<>(), newReleases = new ArrayList<>();
    final Map<Long, JsonObject> radioById = new HashMap<>(), podcastById = new HashMap<>(),
            episodeById = new HashMap<>();
    final Map<Long, List<String>> nowPlaying = new HashMap<>();
    // mutable state, guarded by this
    final Map<String, JsonObject> users = new HashMap<>();
    final Map<String, LinkedHashSet<Long>> favorites = new HashMap<>();
    final Map<Long, Integer> reportCounts = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();

    RadioBackend(File data) throws IOException {
        JsonObject root;
        try (Reader r = new InputStreamReader(new FileInputStream(data), UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        List<String> tracks = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("tracks")) tracks.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("radios")) {
            JsonObject r = e.getAsJsonObject();
            radios.add(r);
            radioById.put(id(r), r);
            List<String> np = new ArrayList<>();
            for (JsonElement i : r.getAsJsonArray("np")) np.add(tracks.get(i.getAsInt()));
            nowPlaying.put(id(r), np);
        }
        for (JsonElement e : root.getAsJsonArray("editor_choice")) editorChoice.add(radioById.get(e.getAsLong()));
        for (JsonElement e : root.getAsJsonArray("new_release")) newReleases.add(radioById.get(e.getAsLong()));
        for (JsonElement e : root.getAsJsonArray("genres")) genres.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("countries")) countries.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("podcasts")) {
            JsonObject p = e.getAsJsonObject();
            podcasts.add(p);
            podcastById.put(id(p), p);
            for (JsonElement ep : p.getAsJsonArray("episodes")) episodeById.put(id(ep.getAsJsonObject()), ep.getAsJsonObject());
        }
    }

    public static HttpServer start(int port, File data) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new RadioBackend(data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/radios.json");
        HttpServer server = start(port, data);
        System.out.println("RadioBackend listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            String base = "http://" + host;
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                if ("POST".equals(ex.getRequestMethod()))
                    q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                reply(ex, 200, "", api(path.substring(5), ex.getRequestMethod(), q, base));
            } else {
                media(ex, path, base);
            }
        } catch (ApiError e) {
            reply(ex, e.code, e.getMessage(), null);
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e), null);
        } finally {
            ex.close();
        }
    }

    JsonElement api(String p, String method, Map<String, String> q, String base) {
        Function<JsonObject, JsonElement> radio = r -> radioJson(r, base);
        switch (p) {
            case "radios": {
                need(method, "GET");
                Long g = optLong(q, "genre_id"), c = optLong(q, "country_id");
                String s = q.getOrDefault("q", "").trim().toLowerCase();
                return page(filter(radios, r -> (g == null || g == r.get("genre_id").getAsLong())
                        && (c == null || c == r.get("country_id").getAsLong())
                        && str(r, "name").toLowerCase().contains(s)), q, radio);
            }
            case "radios/search": {
                need(method, "GET");
                String s = required(q, "q").toLowerCase();
                return page(filter(radios, r -> str(r, "name").toLowerCase().contains(s)), q, radio);
            }
            case "top": {
                need(method, "GET");
                int limit = intParam(q, "limit", 10, 200);
                JsonObject o = new JsonObject();
                o.add("editor_choice", section(-1, "Editor's Choice", editorChoice, limit, base));
                o.add("new_release", section(-2, "New Releases", newReleases, limit, base));
                return o;
            }
            case "top/editor":
                need(method, "GET");
                return page(editorChoice, q, radio);
            case "top/new_release":
                need(method, "GET");
                return page(newReleases, q, radio);
            case "genres":
                need(method, "GET");
                return page(genres, q, g -> {
                    JsonObject o = copy(g, "id", "name");
                    o.addProperty("art", base + "/art/genre-" + id(g) + ".png");
                    return o;
                });
            case "countries":
                need(method, "GET");
                return page(countries, q, c -> copy(c, "id", "name", "code"));
            case "podcasts": {
                need(method, "GET");
                String s = q.getOrDefault("q", "").trim().toLowerCase();
                List<JsonObject> list = s.isEmpty()
                        ? filter(podcasts, x -> x.get("trending").getAsBoolean())
                        : filter(podcasts, x -> str(x, "name").toLowerCase().contains(s)
                        || str(x, "author").toLowerCase().contains(s));
                return page(list, q, x -> {
                    JsonObject o = copy(x, "id", "name", "author");
                    o.addProperty("art", base + "/art/podcast-" + id(x) + ".png");
                    o.addProperty("feed", base + "/podcasts/" + id(x) + "/feed.xml");
                    o.addProperty("trending", x.get("trending").getAsBoolean());
                    return o;
                });
            }
            case "signin":
                need(method, "POST");
                return signIn(q);
            case "favorites":
                if ("POST".equals(method)) return favorite(q, base);
                need(method, "GET");
                return page(favoritesOf(required(q, "user_id")), q, radio);
            case "report":
                need(method, "POST");
                return report(q);
            case "account/delete": {
                need(method, "POST");
                String uid = required(q, "user_id");
                synchronized (this) {
                    if (users.remove(uid) == null) throw new ApiError(404, "unknown user");
                    favorites.remove(uid);
                }
                return new JsonArray();
            }
            default:
                throw new ApiError(404, "not found");
        }
    }

    JsonObject section(int status, String msg, List<JsonObject> list, int limit, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", page(list, Map.of("limit", String.valueOf(limit)), r -> radioJson(r, base)));
        return o;
    }

    synchronized JsonArray signIn(Map<String, String> q) {
        String id = required(q, "id");
        JsonObject u = users.computeIfAbsent(id, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", k);
            for (String f : new String[]{"name", "email", "avatar"}) o.addProperty(f, "");
            return o;
        });
        for (String f : new String[]{"name", "email", "avatar"})
            if (q.containsKey(f)) u.addProperty(f, q.get(f));
        return single(u.deepCopy());
    }

    JsonArray favorite(Map<String, String> q, String base) {
        String uid = required(q, "user_id");
        long rid = longParam(q, "radio_id");
        if (!"fav".equals(q.get("type"))) throw new ApiError(400, "bad type");
        String value = q.getOrDefault("value", "1").trim();
        if (!value.equals("1") && !value.equals("0")) throw new ApiError(400, "bad value");
        JsonObject r = radioById.get(rid);
        synchronized (this) {
            if (!users.containsKey(uid)) throw new ApiError(404, "unknown user");
            if (r == null) throw new ApiError(404, "unknown radio");
            LinkedHashSet<Long> favs = favorites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
            favs.remove(rid);
            if (value.equals("1")) favs.add(rid);
        }
        return single(radioJson(r, base));
    }

    synchronized List<JsonObject> favoritesOf(String uid) {
        if (!users.containsKey(uid)) throw new ApiError(404, "unknown user");
        List<JsonObject> list = new ArrayList<>();
        for (long id : favorites.getOrDefault(uid, new LinkedHashSet<>())) list.add(0, radioById.get(id));
        return list;
    }

    JsonArray report(Map<String, String> q) {
        long rid = longParam(q, "radio_id");
        if (!radioById.containsKey(rid)) throw new ApiError(404, "unknown radio");
        JsonObject rep = new JsonObject();
        rep.addProperty("radio_id", rid);
        rep.addProperty("user_id", q.getOrDefault("user_id", ""));
        rep.addProperty("reason", q.getOrDefault("reason", ""));
        int count;
        synchronized (this) {
            reports.add(rep);
            count = reportCounts.merge(rid, 1, Integer::sum);
        }
        JsonObject o = new JsonObject();
        o.addProperty("radio_id", rid);
        o.addProperty("count", count);
        return single(o);
    }

    void media(HttpExchange ex, String path, String base) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) throw new ApiError(405, "method not allowed");
        Matcher m;
        if ((m = FEED.matcher(path)).matches()) {
            JsonObject p = podcastById.get(Long.parseLong(m.group(1)));
            if (p == null) throw new ApiError(404, "unknown podcast");
            send(ex, 200, "application/rss+xml; charset=utf-8", feed(p, base).getBytes(UTF_8));
        } else if ((m = EPISODE.matcher(path)).matches()) {
            JsonObject e = episodeById.get(Long.parseLong(m.group(1)));
            if (e == null) throw new ApiError(404, "unknown episode");
            send(ex, 200, "audio/wav", wav(e.get("duration").getAsInt()));
        } else if (ART.matcher(path).matches()) {
            // Every artwork image is a 16x16 square of one colour taken from the path's hash, not
            // a real picture.
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xFFFFFF;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            send(ex, 200, "image/png", bos.toByteArray());
        } else if ((m = STREAM.matcher(path)).matches()) {
            stream(ex, Long.parseLong(m.group(1)), base);
        } else {
            throw new ApiError(404, "not found");
        }
    }

    String feed(JsonObject p, String base) {
        String name = xml(str(p, "name")), art = base + "/art/podcast-" + id(p) + ".png";
        String link = base + "/podcasts/" + id(p) + "/feed.xml";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n")
                .append("<title>").append(name).append("</title>\n<link>").append(link).append("</link>\n")
                .append("<description>").append(xml(str(p, "description"))).append("</description>\n")
                .append("<itunes:author>").append(xml(str(p, "author"))).append("</itunes:author>\n")
                .append("<image><url>").append(art).append("</url><title>").append(name)
                .append("</title><link>").append(link).append("</link></image>\n");
        for (JsonElement el : p.getAsJsonArray("episodes")) {
            JsonObject e = el.getAsJsonObject();
            int secs = e.get("duration").getAsInt();
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    LocalDate.parse(str(e, "date")).atTime(12, 0).atOffset(ZoneOffset.UTC));
            x.append("<item><title>").append(xml(str(e, "title"))).append("</title>")
                    .append("<guid isPermaLink=\"false\">episode-").append(id(e)).append("</guid>")
                    .append("<pubDate>").append(date).append("</pubDate>")
                    .append("<itunes:duration>").append(secs).append("</itunes:duration>")
                    .append("<enclosure url=\"").append(base).append("/episodes/").append(id(e))
                    .append(".wav\" type=\"audio/wav\" length=\"").append(44 + secs * 8000).append("\"/></item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    /**
     * Each episode is a generated 440 Hz tone, not recorded audio: 8 kHz, 8-bit mono, 44 header
     * bytes plus 8000 per second, so a 3-second episode is 24044 bytes, matching the length the
     * feed advertises.
     */
    static byte[] wav(int seconds) {
        int n = seconds * 8000;
        byte[] b = new byte[44 + n];
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + Math.round(12 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return b;
    }

    void stream(HttpExchange ex, long id, String base) {
        JsonObject r = radioById.get(id);
        if (r == null) throw new ApiError(404, "unknown radio");
        String want = ex.getRequestHeaders().getFirst("Icy-MetaData");
        boolean icy = want != null && want.trim().equals("1");
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/mpeg");
        if (icy) {
            h.set("icy-metaint", String.valueOf(META_INT));
            h.set("icy-name", str(r, "name"));
            h.set("icy-genre", str(r, "tags"));
            h.set("icy-url", base + "/stream/" + id);
            h.set("icy-br", "128");
            h.set("icy-pub", "0");
        }
        byte[] chunk = new byte[2048];
        int framePos = 0, untilMeta = META_INT;
        try {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            while (true) {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = FRAME[framePos];
                    framePos = (framePos + 1) % FRAME.length;
                }
                if (!icy) {
                    out.write(chunk);
                } else {
                    for (int off = 0; off < chunk.length; ) {
                        int n = Math.min(chunk.length - off, untilMeta);
                        out.write(chunk, off, n);
                        off += n;
                        untilMeta -= n;
                        if (untilMeta == 0) {
                            out.write(metaBlock(id));
                            untilMeta = META_INT;
                        }
                    }
                }
                out.flush();
                Thread.sleep(125);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /**
     * Now-playing titles come from the fixed list in the data file and change every 20 seconds of
     * server uptime, not from anything a station actually plays.
     */
    byte[] metaBlock(long radioId) {
        List<String> np = nowPlaying.get(radioId);
        long secs = (System.nanoTime() - startNanos) / 1_000_000_000L;
        String title = np.isEmpty() ? "" : np.get((int) ((secs / 20) % np.size()));
        byte[] s = ("StreamTitle='" + title + "';").getBytes(UTF_8);
        int n = Math.min(255, (s.length + 15) / 16);
        byte[] b = new byte[1 + n * 16];
        b[0] = (byte) n;
        System.arraycopy(s, 0, b, 1, Math.min(s.length, n * 16));
        return b;
    }

    // helpers

    static JsonObject radioJson(JsonObject r, String base) {
        JsonObject o = copy(r, "id", "name", "tags");
        o.addProperty("link", base + "/stream/" + id(r));
        o.addProperty("art", base + "/art/" + id(r) + ".png");
        o.add("genre_id", r.get("genre_id"));
        o.add("country_id", r.get("country_id"));
        return o;
    }

    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.get(k));
        return o;
    }

    static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (keep.test(o)) out.add(o);
        return out;
    }

    static JsonArray page(List<JsonObject> items, Map<String, String> q, Function<JsonObject, JsonElement> f) {
        int off = intParam(q, "offset", 0, Integer.MAX_VALUE), lim = intParam(q, "limit", 30, 200);
        JsonArray a = new JsonArray();
        for (long i = off; i < items.size() && i < (long) off + lim; i++) a.add(f.apply(items.get((int) i)));
        return a;
    }

    static int intParam(Map<String, String> q, String name, int def, int max) {
        String v = q.get(name);
        if (v == null || v.isBlank()) return def;
        int n = v.trim().matches("\\d{1,9}") ? Integer.parseInt(v.trim()) : -1;
        if (n < 0) throw new ApiError(400, "bad " + name);
        return Math.min(n, max);
    }

    static Long optLong(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null || v.isBlank() ? null : longParam(q, name);
    }

    static long longParam(Map<String, String> q, String name) {
        String v = required(q, name);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad " + name);
        }
    }

    static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isBlank()) throw new ApiError(400, "missing " + name);
        return v.trim();
    }

    static void need(String method, String wanted) {
        if (!wanted.equals(method)) throw new ApiError(405, "method not allowed");
    }

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                        URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "bad encoding");
            }
        }
        return m;
    }

    static void reply(HttpExchange ex, int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        try {
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
        } catch (IOException ignored) {
            // response already started or client gone
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
