// Stand-in for the TorroNo ad server: a loopback HTTP server for the SDK's config, ads, logs,
// trackers, reward notify, images, videos, landing pages, recommended ads and an APK download.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    /** An app the server knows: its secret and the log upload ratio its config hands out. */
    public static class App {
        public final String secret;
        public final float logRatio;
        public final long updated = System.currentTimeMillis() / 1000;

        App(String secret, float logRatio) {
            this.secret = secret;
            this.logRatio = logRatio;
        }
    }

    /** One request as received: path, query (and form) parameters, body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    public interface Route {
        void handle(HttpExchange exchange, Map<String, String> params, String body) throws Exception;
    }

    /** Builds an ad of one kind from the request; the kind is the unit id's first part ("vast-1"). */
    public interface AdKind {
        void fill(Map<String, Object> ad, Map<String, String> params);
    }

    public static final Map<String, App> apps = new ConcurrentHashMap<>();
    public static final Map<String, AdKind> kinds = new ConcurrentHashMap<>();
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The log lines the server decrypted: head and event fields. */
    public static final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** Only tests set this: path prefix -> how many next requests there answer HTTP 500. */
    public static final Map<String, Integer> failNext = new ConcurrentHashMap<>();

    private static HttpServer server;
    public static String base;

    public static synchronized String start() throws Exception {
        if (server != null) {
            return base;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Routes: config, ads, log uploads, trackers, redirects, reward notify.
        route("/api/tracker/config/sdk_conf", AdServer::config);
        route("/api/adx/adx/ads_info", AdServer::ads);
        route("/api/tracker/tracking/sdk_log", AdServer::log);
        route("/track/", (x, p, b) -> reply(x, 200, "text/plain", "ok".getBytes()));
        route("/redirect/", (x, p, b) -> {
            x.getResponseHeaders().set("Location", p.get("to"));
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        route("/reward/notify", (x, p, b) -> json(x, result(1, "rewarded", null)));
        // Ad kinds by unit id ("<kind>-<anything>").
        kinds.put("static", (ad, p) -> {
            screen(ad, "static");
            ad.put("ad_type", "interstitial");
            ad.put("image", Collections.singletonList(image("/img/" + ad.get("unitid") + ".png", 720, 1280)));
        });
        kinds.put("vast", (ad, p) -> {
            screen(ad, "vast");
            ad.put("ad_type", "interstitial");
            ad.put("xml", vast(ad));
        });
        // Interactive ads (images or html), their landing pages, exit-ad recommendations, an APK.
        route("/interactive/img/", (x, p, b) -> reply(x, 200, "image/png", png(x.getRequestURI().getPath().hashCode())));
        route("/interactive/landing/", (x, p, b) -> reply(x, 200, "text/html", ("<html><body><a href=\"" + base
                + "/interactive/apk/game.apk\">Download</a></body></html>").getBytes()));
        route("/interactive/apk/", AdServer::apk);
        route("/api/tracker/tracking/user_behavior", AdServer::recommend);
        // Interstitial and rewarded screens: their images and videos, html and rewarded ads.
        route("/img/", (x, p, b) -> reply(x, 200, "image/png", png(x.getRequestURI().getPath().hashCode())));
        route("/video/", (x, p, b) -> reply(x, 200, "video/mp4", new byte[4096]));
        kinds.put("html", (ad, p) -> {
            screen(ad, "html");
            ad.put("ad_type", "interstitial");
            ad.put("html", "<html><body><a href=\"" + ad.get("link") + "\">Open</a></body></html>");
        });
        kinds.put("rewardvast", (ad, p) -> {
            kinds.get("vast").fill(ad, p);
            reward(ad);
        });
        kinds.put("rewardhtml", (ad, p) -> {
            kinds.get("html").fill(ad, p);
            reward(ad);
        });
        kinds.put("YOUR_TORRONO_AD_UNIT_ID", (ad, p) -> interactive(ad));
        kinds.put("nofill", (ad, p) -> ad.clear());
        kinds.put("interactivehtml", (ad, p) -> {
            interactive(ad);
            ad.remove("image");
            ad.put("html", "<html><body><a href=\"" + ad.get("link") + "\">Play</a></body></html>");
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return base;
    }

    /** Registers an app (its id and secret) with the log upload ratio the config hands out. */
    public static void register(String appId, String secret, float logRatio) {
        apps.put(appId, new App(secret, logRatio));
    }

    public static List<Request> requests(String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) list.add(r);
        }
        return list;
    }

    public static void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String requestPath = exchange.getRequestURI().getPath();
                requests.add(new Request(requestPath, params, body));
                for (Map.Entry<String, Integer> f : failNext.entrySet()) {
                    if (requestPath.startsWith(f.getKey()) && f.getValue() > 0) {
                        failNext.put(f.getKey(), f.getValue() - 1);
                        reply(exchange, 500, "text/plain", "failure".getBytes());
                        return;
                    }
                }
                route.handle(exchange, params, body);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes());
            }
        });
    }

    static void config(HttpExchange x, Map<String, String> p, String body) throws Exception {
        App app = apps.get(String.valueOf(p.get("appid")));
        if (app == null || !sha1(app.secret + p.get("nonce") + p.get("currtime")).equals(p.get("sign"))) {
            json(x, result(2002, "unknown app or bad sign", null));
            return;
        }
        Map<String, Object> base = new HashMap<>();
        base.put("upload_log_ratio", app.logRatio);
        base.put("compression", "gzip");
        Map<String, Object> data = new HashMap<>();
        data.put("lastupdatetime", String.valueOf(app.updated));
        data.put("base", base);
        json(x, result(1, "ok", data));
    }

    static void ads(HttpExchange x, Map<String, String> p, String body) throws Exception {
        String unit = String.valueOf(p.get("unitid"));
        AdKind kind = kinds.get(unit.split("-")[0]);
        if (kind == null) {
            json(x, result(3001, "no ad for unit " + unit, null));
            return;
        }
        String req = p.get("req_id");
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("req_id", req);
        ad.put("imp_id", UUID.randomUUID().toString());
        ad.put("unitid", unit);
        ad.put("creative_id", "cr-" + unit);
        ad.put("campaign_id", "cp-" + unit);
        ad.put("title", "Ad for " + unit);
        ad.put("desc", "An ad for unit " + unit);
        ad.put("link", base + "/landing/" + unit);
        ad.put("bid_price", 1.5);
        ad.put("platform", "adx");
        ad.put("imp_trackers", Collections.singletonList(base + "/track/imp?req_id=" + req));
        ad.put("click_trackers", Collections.singletonList(base + "/track/click?req_id=" + req));
        kind.fill(ad, p);
        Map<String, Object> data = new HashMap<>();
        data.put("ads", ad.isEmpty() ? Collections.emptyList() : Collections.singletonList(ad));
        json(x, result(1, "ok", data));
    }

    /** The body is the Base64 of the AES/CBC (key = iv = app secret, zero padded) log line. */
    static void log(HttpExchange x, Map<String, String> p, String body) throws Exception {
        App app = apps.get(String.valueOf(p.get("appid")));
        byte[] key = app.secret.getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String line = new String(cipher.doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
        line = line.replaceAll("\u0000+$", "");
        Map<String, String> event = new HashMap<>();
        for (String field : line.replace("|||", "`").split("`")) {
            int eq = field.indexOf('=');
            event.put(field.substring(0, eq), field.substring(eq + 1));
        }
        logs.add(event);
        json(x, result(1, "ok", null));
    }

    static void interactive(Map<String, Object> ad) {
        ad.put("ad_type", "interactive");
        ad.put("website_id", "site-" + ad.get("unitid"));
        ad.put("link", base + "/interactive/landing/" + ad.get("unitid"));
        ad.put("refresh_time", 1);
        String q = "?req_id=" + ad.get("req_id");
        ad.put("icon", image("/interactive/img/icon.png" + q, 64, 64));
        ad.put("image", java.util.Arrays.asList(image("/interactive/img/1.png" + q, 200, 200), image("/interactive/img/2.png" + q, 200, 200)));
    }

    /** What the interstitial and rewarded screens show besides the creative. */
    static void screen(Map<String, Object> ad, String showType) {
        ad.put("show_type", showType);
        ad.put("skip_after", 5);
        ad.put("rating", 4.5);
        ad.put("ad_btn", "Play");
        ad.put("icon", image("/img/icon-" + ad.get("unitid") + ".png", 64, 64));
        ad.put("more_app_tagid", "more-" + ad.get("unitid"));
    }

    /** A rewarded ad: 8 s to watch, then the notify URL is called once. */
    static void reward(Map<String, Object> ad) {
        ad.put("ad_type", "reward video");
        Map<String, Object> info = new HashMap<>();
        info.put("reward_notify_url", base + "/reward/notify?req_id=" + ad.get("req_id"));
        info.put("remain_sec", 8);
        ad.put("reward_info", info);
    }

    /** Recommended ads for an ad (exit ads, more apps): "count" of them, none of the creatives in intr_crid. */
    static void recommend(HttpExchange x, Map<String, String> p, String body) throws Exception {
        List<Object> ads = new ArrayList<>();
        String seen = "," + p.getOrDefault("intr_crid", "") + ",";
        for (int i = 1; ads.size() < Integer.parseInt(p.getOrDefault("count", "1")); i++) {
            if (seen.contains(",rec-" + i + ",")) continue;
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("req_id", UUID.randomUUID().toString());
            ad.put("unitid", p.get("unitid"));
            ad.put("creative_id", "rec-" + i);
            ad.put("website_id", "site-rec-" + i);
            ad.put("platform", "adx");
            ad.put("title", "Recommended " + i);
            ad.put("link", base + "/interactive/landing/rec-" + i);
            ad.put("icon", image("/interactive/img/rec-" + i + ".png?req_id=" + ad.get("req_id"), 336, 116));
            ad.put("imp_trackers", Collections.singletonList(base + "/track/imp?creative=rec-" + i));
            ads.add(ad);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ads", ads);
        json(x, result(1, "ok", data));
    }

    /** A 128 KB file, sent in 4 KB parts 200 ms apart; "Range: bytes=N-" gets the rest from N. */
    static void apk(HttpExchange x, Map<String, String> p, String body) throws Exception {
        int size = 128 * 1024;
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.sendResponseHeaders(range == null ? 200 : 206, size - from);
        try (java.io.OutputStream out = x.getResponseBody()) {
            for (int at = from; at < size; at += 4096) {
                byte[] part = new byte[Math.min(4096, size - at)];
                for (int i = 0; i < part.length; i++) part[i] = (byte) (at + i);
                out.write(part);
                out.flush();
                Thread.sleep(200);
            }
        }
    }

    static byte[] png(int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static Map<String, Object> image(String path, int w, int h) {
        Map<String, Object> image = new HashMap<>();
        image.put("url", base + path);
        image.put("w", w);
        image.put("h", h);
        return image;
    }

    static String vast(Map<String, Object> ad) {
        String t = base + "/track/vast?req_id=" + ad.get("req_id") + "&amp;event=";
        StringBuilder tracking = new StringBuilder();
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            tracking.append("<Tracking event=\"").append(e).append("\">").append(t).append(e).append("</Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad><InLine><AdTitle>" + ad.get("title") + "</AdTitle>"
                + "<Description>" + ad.get("desc") + "</Description>"
                + "<Impression>" + t + "imp</Impression>"
                + "<ImageUrl>" + base + "/img/" + ad.get("unitid") + ".png</ImageUrl><ImageWidth>1280</ImageWidth><ImageHeight>720</ImageHeight>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + ad.get("link") + "</ClickThrough><ClickTracking>" + t + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile width=\"1280\" height=\"720\">" + base + "/video/" + ad.get("unitid") + ".mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    public static Map<String, Object> result(int status, String msg, Object data) {
        Map<String, Object> r = new HashMap<>();
        r.put("status", status);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    /** Compressed when the client asks for gzip, as a real server may do. */
    public static void json(HttpExchange x, Object value) throws java.io.IOException {
        byte[] bytes = new Gson().toJson(value).getBytes(StandardCharsets.UTF_8);
        if (String.valueOf(x.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            x.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        reply(x, 200, "application/json", bytes);
    }

    public static void reply(HttpExchange x, int code, String type, byte[] bytes) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
