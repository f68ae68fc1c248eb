// The in-memory store of the back-end stand-in (see StandInServer): users, sessions, codes,
// vehicles, track points, alarms, messages, shares and instruction logs. It is seeded from
// stubs/server/seed.json at start and changed by the api calls for the rest of the run.

package com.fennovel.server;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Store {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The DES keys the app encrypts accounts and passwords with (common.Des: first 8 bytes). */
    static final String[] DES_KEYS = {"FinancialRiskControl", "DES_KEY_PLACEHOLDER"};

    public static class Org {
        public String id, orgName, orgTel;
    }

    public static class User {
        public String id, loginUser, password, pwdMd5, userName, name, sex = "0", birthDay = "", userTel, email = "",
                userType = "app", orgId = "0", companyName = "", parentFlag = "0", headImage = "default";
        public Integer messageFlag = 1;
        /** imei of the vehicle in use (usageState 1). */
        public String current;
        /** alarm type → "1"/"0": push receive (GetAppSet), message filter (GetAlarmType); imei → "1"/"0". */
        public Map<String, String> alarmReceive = new HashMap<>(), alarmFilter = new HashMap<>(), vehicleFilter = new HashMap<>();
        /** SetConfigure's arguments: sound, shock, do-not-disturb ("0" = on), start, end. */
        public String[] configure = {"1", "1", "1", "22:00", "07:00"};
        public String pushToken;
    }

    public static class Vehicle {
        public String imei, orgId = "", owner, city = "", district = "", vehicleName = "", plateNum = "", mcType = "",
                mac = "", icon = "ddc", vehicleImageUrl = "", brandId = "", brandName = "", vehicleColor = "",
                vehicleKindValue = "ELECTRIC_BIKE", driverName = "", driverPhone = "", driverIdCard = "",
                insuranceNum = "", insuranceDate = "", buyDate = "", startupType = "1", bluetoothStatus = "0",
                lockState = "2", sensorValue = "2", batteryType = "LEAD_ACID_BATTERY", typeName = "48V",
                capacitance = "20", kilometre = "55", electricity = "100", totalKm = "0", lat = "", lng = "",
                speed = "0", direction = "0", status = "1", posType = "GPS", acc = "0", sim = "", iccid = "",
                remainderFlow = "0", powerValue = "48.0", locDesc = "", activationDate = "", expiryDate = "",
                gpsTime = "", hbTime = "";
        public int gpsAgoMin;
        public List<Map<String, Object>> failures = new ArrayList<>();
    }

    public static class Pt {
        public long t;
        public double lat, lng, speed;
        public int dir;
    }

    public static class Ride {
        public String imei, start;
        public int day, minutes;
        public double[][] path;
    }

    /** An alarm where it happened: lat, lng and addr default to the vehicle's seeded position. */
    public static class Alarm {
        public String id, imei, status, time, pushTime, lat, lng, addr;
        public int day;
    }

    /** A message the back end sends through the push service to the tag "<user id>_<login>" (the app's JPush tag). */
    public static class Push {
        public String tag, title, message, extras;
    }

    public static class Msg {
        public String userId, content, time, createdDate;
        public int type, day;
    }

    public static class Share {
        public String imei, owner, phone;
    }

    public static class Ins {
        public String id, codeName, receiveDevice, sendTime, isOffLine, isExecute, cmd;
    }

    /** An electronic fence: a circle of radius metres around lat, lng, applying to the listed vehicles. */
    public static class Fence {
        public String id, owner, name, lat, lng, radius;
        public List<String> imeis;
    }

    static class Seed {
        List<Org> orgs;
        List<User> users;
        List<Vehicle> vehicles;
        List<Ride> rides;
        List<Alarm> alarms;
        List<Msg> messages;
        List<Share> shares;
        List<String[]> alarmTypes, vehicleKinds, sensorLevels, batteries, faq;
        List<Map<String, String>> versions;
        Map<String, String> afterSale, latestVersion, brands, batteryTypeNames;
        String agreement, notice;
    }

    final String base;
    final Seed seed;
    final Map<String, Org> orgs = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<String, List<Pt>> points = new HashMap<>();
    final List<Alarm> alarms;
    final List<Msg> messages;
    final List<Share> shares;
    final List<Ins> instructions = new ArrayList<>();
    final List<Fence> fences = new ArrayList<>();
    final List<Push> pushes = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();      // token → user id
    final Map<String, String> codes = new HashMap<>();         // phone or e-mail → last SMS/e-mail code
    final Map<String, String> captchas = new HashMap<>();      // uuid → image code
    final Map<String, Integer> loginErrors = new HashMap<>();  // account → failed logins in a row
    final Map<String, String> pendingPhone = new HashMap<>();  // user id → new phone being confirmed
    final java.util.Set<String> uploadTokens = new java.util.HashSet<>(); // GetQinNiuToken tokens
    final Map<String, byte[]> uploads = new HashMap<>();       // upload key → file (Qiniu form upload)
    final SecureRandom random = new SecureRandom();
    int nextId = 5000;
    final List<Map<String, Object>> feedbacks = new ArrayList<>();   // SaveFeedback: userId, type, content, createTime
    final List<Map<String, Object>> lostReports = new ArrayList<>(); // SaveLostCarReport: id, userId, imei, lossStatus, vehicleName, createTime

    Store(String base, String seedText) {
        this.base = base;
        seed = new Gson().fromJson(seedText.replace("{base}", base), Seed.class);
        for (Org o : seed.orgs) orgs.put(o.id, o);
        for (User u : seed.users) {
            u.pwdMd5 = md5(u.password);
            users.put(u.id, u);
        }
        long now = System.currentTimeMillis();
        for (Vehicle v : seed.vehicles) {
            if (v.vehicleImageUrl.isEmpty()) v.vehicleImageUrl = base + "img/vehicle/" + v.imei + ".png";
            v.gpsTime = v.hbTime = fmt(now - v.gpsAgoMin * 60000L);
            vehicles.put(v.imei, v);
            if (v.owner != null && users.get(v.owner).current == null) users.get(v.owner).current = v.imei;
            points.put(v.imei, new ArrayList<Pt>());
        }
        for (Ride r : seed.rides) addRide(r);
        for (List<Pt> l : points.values()) Collections.sort(l, (a, b) -> Long.compare(a.t, b.t));
        alarms = seed.alarms;
        for (Alarm a : alarms) {
            a.id = id();
            a.pushTime = fmt(at(a.day, a.time));
            if (a.lat == null) {
                Vehicle v = vehicles.get(a.imei);
                a.lat = v.lat;
                a.lng = v.lng;
                a.addr = v.locDesc;
            }
        }
        Collections.sort(alarms, (a, b) -> b.pushTime.compareTo(a.pushTime));
        messages = seed.messages;
        for (Msg m : messages) m.createdDate = fmt(at(m.day, m.time));
        shares = seed.shares;
    }

    /** Points every 30 s along the ride's path, at an even speed. */
    private void addRide(Ride r) {
        double[][] p = r.path;
        double[] cum = new double[p.length];
        for (int i = 1; i < p.length; i++) cum[i] = cum[i - 1] + dist(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1]);
        double total = cum[p.length - 1];
        double kmh = total / (r.minutes * 60.0) * 3.6;
        long t0 = at(r.day, r.start);
        int n = r.minutes * 2, leg = 0;
        for (int k = 0; k <= n; k++) {
            double d = total * k / n;
            while (leg < p.length - 2 && cum[leg + 1] < d) leg++;
            double f = (d - cum[leg]) / (cum[leg + 1] - cum[leg]);
            Pt pt = new Pt();
            pt.t = t0 + k * 30000L;
            pt.lat = p[leg][0] + f * (p[leg + 1][0] - p[leg][0]);
            pt.lng = p[leg][1] + f * (p[leg + 1][1] - p[leg][1]);
            pt.speed = k == 0 || k == n ? 0 : Math.round(kmh * 10) / 10.0;
            pt.dir = (int) ((Math.toDegrees(Math.atan2(p[leg + 1][1] - p[leg][1], p[leg + 1][0] - p[leg][0])) + 360) % 360);
            points.get(r.imei).add(pt);
        }
    }

    /** The seed file: stubs/server/seed.json under the working directory, else beside the class. */
    static String readSeed() throws IOException {
        File f = new File("stubs/server/seed.json");
        InputStream in = f.isFile() ? new FileInputStream(f) : Store.class.getResourceAsStream("seed.json");
        if (in == null) in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("seed.json not found (run from the project root)");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // ---- read access for tests ----

    /** The last SMS (or e-mail) code sent to this phone, as the user would read it; null if none. */
    public synchronized String lastSms(String phone) {
        return codes.get(phone);
    }

    /** The image code for this captcha UUID ("login-" + account for the login captcha). */
    public synchronized String captcha(String uuid) {
        return captchas.get(uuid);
    }

    /** A user by id, login account or phone. */
    public synchronized User user(String idOrAccount) {
        User u = users.get(idOrAccount);
        return u != null ? u : byAccount(idOrAccount);
    }

    public synchronized Vehicle vehicle(String imei) {
        return vehicles.get(imei);
    }

    /** The file uploaded under this key (the Qiniu form upload); null if none. */
    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    /** The user signed in with this token; null once it has ended (logout, cancelled account). */
    public synchronized User sessionUser(String token) {
        return session(token);
    }

    /** The pushes the back end has sent so far, oldest first. */
    public synchronized List<Push> pushes() {
        return new ArrayList<>(pushes);
    }

    /**
     * A device reports an alarm now, where its vehicle is: it joins the alarm log (newest first), and
     * is pushed to every user who sees the vehicle and has neither that alarm type nor that vehicle
     * switched off (GetAppSet / GetVehicleType).
     */
    public synchronized Alarm raiseAlarm(String imei, String status) {
        Vehicle v = vehicles.get(imei);
        Alarm a = new Alarm();
        a.id = id();
        a.imei = imei;
        a.status = status;
        a.pushTime = fmt(System.currentTimeMillis());
        a.lat = v.lat;
        a.lng = v.lng;
        a.addr = v.locDesc;
        alarms.add(0, a);
        String label = status;
        for (String[] t : seed.alarmTypes) if (t[0].equals(status)) label = t[1];
        for (User u : users.values()) {
            if (canSee(u, v) && !"0".equals(u.alarmReceive.get(status)) && !"0".equals(u.vehicleFilter.get(imei))) {
                push(u, label, v.vehicleName + "（" + imei + "）" + label + "，" + a.pushTime, "alarm", imei);
            }
        }
        return a;
    }

    /** Ends every session of this user, as the platform does when a login has expired. */
    public synchronized void endSessions(String idOrAccount) {
        String id = user(idOrAccount).id;
        sessions.values().removeIf(s -> s.equals(id));
    }

    /**
     * Publishes a new app version, as the platform does: it joins the version history and is offered
     * to older apps by GetAppVersionInfo ("1" forces the update, "0" only reminds).
     */
    public synchronized void release(String versionName, String updateFlag, String desc) {
        Map<String, String> v = new LinkedHashMap<>();
        v.put("versionName", versionName);
        v.put("versionIntroduceId", "" + (seed.versions.size() + 1));
        v.put("updateTime", LocalDate.now().toString());
        v.put("desc", desc);
        seed.versions.add(v);
        seed.latestVersion.put("appVersion", versionName);
        seed.latestVersion.put("updateFlag", updateFlag);
        seed.latestVersion.put("downloadAppkey", "fennovel-" + versionName + ".apk");
    }

    /**
     * The vehicle's device reports a fix now, as a tracker does while riding: the point joins its
     * track and becomes its last position (moving while the speed is above 0).
     */
    public synchronized void report(String imei, double lat, double lng, double speed) {
        Vehicle v = vehicles.get(imei);
        Pt pt = new Pt();
        pt.t = System.currentTimeMillis();
        pt.lat = lat;
        pt.lng = lng;
        pt.speed = speed;
        points.get(imei).add(pt);
        v.lat = String.format(Locale.US, "%.6f", lat);
        v.lng = String.format(Locale.US, "%.6f", lng);
        v.speed = "" + Math.round(speed);
        v.status = speed > 0 ? "2" : "1";
        v.gpsTime = v.hbTime = fmt(pt.t);
    }

    /** The feedback sent so far (SaveFeedback), oldest first: userId, type, content, createTime. */
    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---- helpers for the handlers ----

    User byAccount(String account) {
        for (User u : users.values()) if (account.equals(u.loginUser) || account.equals(u.userTel)) return u;
        return null;
    }

    User session(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    String login(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.id);
        return token;
    }

    String newCode(Map<String, String> to, String key, int digits) {
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        to.put(key, code);
        return code;
    }

    String id() {
        return "" + nextId++;
    }

    /** "1" once the activation date has come. */
    String activationFlag(Vehicle v) {
        return !v.activationDate.isEmpty() && !LocalDate.parse(v.activationDate).isAfter(LocalDate.now()) ? "1" : "0";
    }

    /** "0" once the expiry date has passed, else "1". */
    String expireFlag(Vehicle v) {
        return !v.expiryDate.isEmpty() && LocalDate.now().isAfter(LocalDate.parse(v.expiryDate)) ? "0" : "1";
    }

    /** "-1" not activated, "0" offline, "1" static, "2" moving. */
    String status(Vehicle v) {
        return "0".equals(activationFlag(v)) ? "-1" : v.status;
    }

    boolean sharedTo(Vehicle v, User u) {
        for (Share s : shares) if (s.imei.equals(v.imei) && s.phone.equals(u.userTel)) return true;
        return false;
    }

    boolean canSee(User u, Vehicle v) {
        return u.id.equals(v.owner) || sharedTo(v, u) || ("platform".equals(u.userType) && u.orgId.equals(v.orgId));
    }

    /** An owner's own vehicles and those shared to him; a dealer's organisation vehicles. */
    List<Vehicle> mine(User u) {
        List<Vehicle> l = new ArrayList<>();
        for (Vehicle v : vehicles.values()) if (canSee(u, v)) l.add(v);
        return l;
    }

    void message(String userId, int type, String content) {
        Msg m = new Msg();
        m.userId = userId;
        m.type = type;
        m.content = content;
        m.createdDate = fmt(System.currentTimeMillis());
        messages.add(m);
    }

    /** extras is the JSON the app reads as its NotifiPushModel: type ("alarm", "cancleVehicleShare") and imei. */
    void push(User u, String title, String message, String type, String imei) {
        Push p = new Push();
        p.tag = u.id + "_" + u.loginUser;
        p.title = title;
        p.message = message;
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("type", type);
        extras.put("imei", imei);
        p.extras = new Gson().toJson(extras);
        pushes.add(p);
    }

    /** DES/ECB/PKCS5 with either key, Base64 in; the text itself when neither key opens it. */
    static String dec(String s) {
        for (String key : DES_KEYS) {
            try {
                byte[] out = cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s.trim()));
                String t = new String(out, StandardCharsets.UTF_8);
                if (t.matches("[\\x20-\\x7e]+")) return t;
            } catch (Exception ignored) {
                // not this key
            }
        }
        return s;
    }

    static String enc(String s) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    cipher(DES_KEYS[0], Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens enc(...) output; null when it is not one. */
    static String decUrl(String s) {
        try {
            return new String(cipher(DES_KEYS[0], Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(String key, int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return c;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String fmt(long ms) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(DT);
    }

    /** "yyyy-MM-dd HH:mm:ss" → ms; -1 when it is not such a time. */
    static long parse(String s) {
        try {
            return LocalDateTime.parse(s.trim(), DT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return -1;
        }
    }

    static long at(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
