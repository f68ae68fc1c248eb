// Stand-in for the platform's back end: the server the app talks to, which keeps the users and
// their vehicles and commands the vehicles' tracker devices. That back end is not rebuilt; this
// small program answers every api name the app calls, from a store in memory (Store) seeded from
// stubs/server/seed.json, and serves the images, pages and files it names at its own base URL.
//
// Request form (the wire protocol shared with the app's ConnectServiceImpl):
// - Every api call of ServiceProcessProxy.getInstance().Method(name, args...) is one HTTP POST to
//   Constant.API_HOST + "api", body application/x-www-form-urlencoded; charset=UTF-8 with fields
//   method = the api name exactly as passed (case kept), accessToken = the token saved at login
//   ("" before login), and the positional arguments as p0, p1, ... (strings; their meaning per
//   api name is in Api, after api.md section 3).
// - Reply (HTTP 200): the JSON envelope {"code":0,"msg":"...","data":...} compressed: UTF-8 bytes,
//   gzip, then Base64 (java.util.Base64 basic encoder). common.ZipUtils.uncompress undoes it.
// - A request whose accessToken is unknown or ended gets the plain uncompressed body relogin_erro
//   (only for api names that need a session; login, registration, code and version calls don't).
// - code 0 = success; other codes and msg are the errors the screens expect (Api.E_*).
// - Other URLs it hands out (head images, image codes, web pages, update apk, upload host) point
//   at itself. GET /api?method=getFailureList&imei&pageNo&pageSize (the app's DynamicUrl) answers
//   plain, uncompressed JSON.
// - GET paths it serves: /api/reg?method=validCodeImg&UUID= (image code PNG); any *.png / *.jpg
//   (head images, vehicle photos, map icons, uploads); /download/<name>.apk; /download/notice;
//   /api/question; /api/custTree; /static/public/introduceVersion/index.html;
//   /static/public/cloudCar/index.html; /static/public/sim/index.html?imei=; /track/share?ciphertext=;
//   /upload/<key> (a file uploaded before). POST / is Qiniu's form upload (token, key, file), for the
//   app's UploadManager pointed at this host; it keeps the file under its key.
//
// Use: StandInServer s = StandInServer.start(); s.baseUrl(); s.store(); s.stop(); or run main.

package com.fennovel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class StandInServer {
    /** The update package it serves: an empty zip archive. */
    static final byte[] APK = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private final HttpServer http;
    private final String base;
    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            store = new Store(base, Store.readSeed());
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        api = new Api(store);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts it on a free loopback port. */
    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api")) {
                q.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
                List<String> args = new ArrayList<>();
                for (int i = 0; q.containsKey("p" + i); i++) args.add(q.get("p" + i));
                String reply = apiCall(q.get("method"), args.toArray(new String[0]), q.get("accessToken"), true);
                send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api") && "getFailureList".equals(q.get("method"))) {
                String reply = apiCall("GetFailureList", new String[]{q.get("imei"), q.get("pageNo"), q.get("pageSize")},
                        q.get("accessToken"), false);
                send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/reg") && "validCodeImg".equals(q.get("method"))) {
                String code;
                synchronized (store) {
                    String uuid = String.valueOf(q.get("UUID"));
                    code = store.captchas.containsKey(uuid) ? store.captchas.get(uuid) : store.newCode(store.captchas, uuid, 4);
                }
                send(ex, 200, "image/png", png(112, 44, 0xe8eef8, code));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/")) { // Qiniu form upload
                Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody()));
                String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
                boolean ok;
                synchronized (store) {
                    ok = store.uploadTokens.contains(token) && !key.isEmpty() && parts.containsKey("file");
                    if (ok) store.uploads.put(key, parts.get("file"));
                }
                String reply = ok ? gson.toJson(Api.map("key", key, "hash", Store.md5(key))) : "{\"error\":\"bad token\"}";
                send(ex, ok ? 200 : 401, "application/json", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") && store.upload(path.substring(8)) != null) {
                send(ex, 200, "image/jpeg", store.upload(path.substring(8)));
            } else if (path.matches(".*\\.(png|jpe?g)")) {
                send(ex, 200, "image/png", png(96, 96, 0x808080 | (path.hashCode() & 0x7f7f7f), null));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else if (path.equals("/download/notice")) {
                send(ex, 200, "text/plain; charset=UTF-8", store.seed.notice.getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (store) {
                    html = page(path, q);
                }
                if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One api call: relogin_erro, or the envelope (compressed for POST). */
    private String apiCall(String method, String[] args, String token, boolean post) {
        String json;
        synchronized (store) {
            Store.User user = store.session(token);
            boolean needSession = post || (token != null && !token.isEmpty());
            if (user == null && needSession && !Api.OPEN.contains(method) && api.handlers.containsKey(method)) return "relogin_erro";
            Api.Reply r;
            try {
                r = api.call(method, args, user, token);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Api.Reply(500, "服务器内部错误", null);
            }
            Map<String, Object> env = Api.map("code", r.code, "msg", r.msg, "data", r.data);
            json = gson.toJson(env);
        }
        return post ? compress(json) : json;
    }

    static String compress(String json) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The web pages the app opens in its WebViews. */
    private String page(String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/static/public/introduceVersion/index.html": // user agreement and version notes
                b.append("<h2>用户协议</h2><p>").append(esc(store.seed.agreement)).append("</p><h2>版本介绍</h2>");
                for (Map<String, String> v : store.seed.versions) {
                    b.append("<h3 id='v").append(v.get("versionIntroduceId")).append("'>").append(esc(v.get("versionName")))
                            .append(" (").append(v.get("updateTime")).append(")</h3><p>").append(esc(v.get("desc"))).append("</p>");
                }
                return html("云车", b);
            case "/api/question": // FAQ
                for (String[] f : store.seed.faq) b.append("<h3>").append(esc(f[0])).append("</h3><p>").append(esc(f[1])).append("</p>");
                return html("常见问题", b);
            case "/api/custTree": { // the dealer's organisation
                Store.User u = store.session(q.get("accessToken"));
                if (u == null) return html("客户", b.append("<p>登录已失效，请重新登录</p>"));
                Store.Org o = store.orgs.get(u.orgId);
                b.append("<h3>").append(esc(o == null ? u.userName : o.orgName)).append("</h3><ul>");
                for (Store.Vehicle v : store.mine(u)) b.append("<li>").append(esc(v.vehicleName)).append(" ").append(v.imei).append("</li>");
                return html("客户", b.append("</ul>"));
            }
            case "/static/public/cloudCar/index.html": // flow query (its parameters travel after '#')
                return html("流量查询", b.append("<p>请在车辆详情中查看各车辆的流量。</p>"));
            case "/static/public/sim/index.html": {
                Store.Vehicle v = store.vehicles.get(String.valueOf(q.get("imei")));
                if (v == null) return html("流量查询", b.append("<p>设备不存在</p>"));
                b.append("<p>IMEI：").append(v.imei).append("</p><p>SIM：").append(esc(v.sim)).append("</p><p>ICCID：")
                        .append(esc(v.iccid)).append("</p><p>剩余流量：").append(esc(v.remainderFlow)).append(" MB</p><p>到期日期：")
                        .append(esc(v.expiryDate)).append("</p>");
                return html("流量查询", b);
            }
            case "/track/share": { // a shared position link (GetDeviceinfoDes)
                String plain = Store.decUrl(String.valueOf(q.get("ciphertext")));
                String[] f = plain == null ? new String[0] : plain.split("\\|");
                Store.Vehicle v = f.length == 2 ? store.vehicles.get(f[0]) : null;
                if (v == null || Long.parseLong(f[1]) < System.currentTimeMillis()) return html("位置分享", b.append("<p>分享链接已失效</p>"));
                b.append("<h3>").append(esc(v.vehicleName)).append("</h3><p>位置：").append(v.lat).append(", ").append(v.lng)
                        .append("</p><p>").append(esc(v.locDesc)).append("</p><p>定位时间：").append(v.gpsTime).append("</p>");
                return html("位置分享", b);
            }
            default:
                return null;
        }
    }

    private static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 3×5 pixel digits, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A plain PNG in one colour, with the digits of text drawn in dark blue when given. */
    static byte[] png(int w, int h, int rgb, String text) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int scale = 6, left = text == null ? 0 : (w - text.length() * 4 * scale + scale) / 2, top = (h - 5 * scale) / 2;
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = rgb, gx = (x - left) / scale, gy = (y - top) / scale;
                if (text != null && x >= left && y >= top && gy < 5 && gx / 4 < text.length() && gx % 4 < 3) {
                    char d = text.charAt(gx / 4);
                    if (Character.isDigit(d) && DIGITS[d - '0'].charAt(gy * 3 + gx % 4) == '1') c = 0x1a3c7a;
                }
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String s = "--" + type.substring(b + 9).replace("\"", ""), text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(s); at >= 0; ) {
            int next = text.indexOf(s, at + s.length());
            if (next < 0) break;
            String part = text.substring(at + s.length(), next);
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String value = part.substring(head + 4, part.length() - 2); // without the CRLF before the boundary
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next;
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
