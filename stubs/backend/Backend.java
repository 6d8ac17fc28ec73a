/*
 * Stand-in for the app's own server (which can't be had): the state and the work behind each REST
 * call. It keeps users, verification codes, passwords, lines, messages, missed calls, feedback and
 * backups in memory, and takes countries, free numbers, wallpapers and apps from backend-data.json.
 * BackendServer carries the calls over HTTP and socket.io.
 */
package backend;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Backend {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A reply: JSON (json set) or raw bytes. */
    public static class Reply {
        public final int status;
        public final Object json;
        public final byte[] bytes;
        public final String contentType;

        Reply(int status, Object json) {
            this(status, json, null, "application/json; charset=utf-8");
        }

        Reply(int status, Object json, byte[] bytes, String contentType) {
            this.status = status;
            this.json = json;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A call, SMS or mail the server sent out; a device (or a test acting as one) takes it from here. */
    public static class Sent {
        public final String kind, to, from, text;

        Sent(String kind, String to, String from, String text) {
            this.kind = kind;
            this.to = to;
            this.from = from;
            this.text = text;
        }
    }

    /** Ends a call with an error status and the message the app shows. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Data {
        int trialDays;
        int graceDays;
        String sipPort;
        String internationalPrefix;
        /** The number verification calls come from is this one followed by the code. */
        String verificationCaller;
        /** The app's SMS Retriever hash, which ends each code SMS. */
        String smsAppHash;
        List<List<String>> ipCountries;
        Map<String, Map<String, String>> contexts;
        List<Country> countries;
        Map<String, Wallpaper> wallpapers;
        List<Map<String, Object>> homeScreenApps;
        List<Map<String, Object>> storeApps;
    }

    static class Country {
        String countryName, countryCode, prefix, zone, color;
        int freeDays;
        double subscriptionPrice;
        List<String> numbers = new ArrayList<>();
        List<Region> regions = new ArrayList<>();
    }

    static class Region {
        int regionId;
        String countryName;
        List<String> numbers = new ArrayList<>();
    }

    static class Wallpaper {
        String color;
        boolean allowedWallpaperChange;
    }

    static class Line {
        long id;
        String number, countryCode, prefix, sipUser, sipPassword;
        int freeDays;
    }

    static class User {
        long id;
        String phone, password, email, deviceId, pushToken, group, country, pin;
        String mode = "low";
        boolean verified, cancelled, sipRegistered = true;
        long registeredAt, lastActive;
        double balance;
        Line line;
    }

    static class Message {
        long toUserId;
        String type, from, to, text;
        long at;
        boolean seen;
    }

    static class Backup {
        String fileName, key;
        byte[] bytes;
    }

    private final Data data;
    private final Random random = new Random();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> loginSessions = new HashMap<>();
    private final Map<String, String> contextIds = new HashMap<>();
    private final Set<String> takenNumbers = new HashSet<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Message> missedCalls = new ArrayList<>();
    private final Map<Long, List<Backup>> backups = new HashMap<>();
    /** Device reports and feedback as received, kept for whoever runs the server to read. */
    final List<Map<String, String>> deviceReports = new ArrayList<>();

    /** The device reports received so far. */
    public synchronized List<Map<String, String>> getDeviceReports() {
        return new ArrayList<>(deviceReports);
    }
    final List<String> feedback = new ArrayList<>();
    private final List<Sent> outbox = new ArrayList<>();

    /**
     * Sets the credit of the user with this phone. Nothing the app sends adds credit (top-ups go
     * through the store, which sells nothing here): only a test's own call gives some.
     */
    public synchronized void setBalance(String phone, double balance) {
        usersByPhone.get(phone(phone)).balance = balance;
    }

    /** The feedback received so far, each as "phone: message". */
    public synchronized List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private long nextId = 1;
    private String filesBase;

    public Backend(Reader dataFile) {
        data = new Gson().fromJson(dataFile, Data.class);
    }

    /** Backup files are handed out for download from this address (https), when it is set. */
    public synchronized void setFilesBase(String filesBase) {
        this.filesBase = filesBase;
    }

    /** Loads the data file named by -Dmagis.backend.data, stubs/backend/backend-data.json by default. */
    public static Backend fromDataFile() throws IOException {
        String path = System.getProperty("magis.backend.data", "stubs/backend/backend-data.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Backend(reader);
        }
    }

    /**
     * Serves one request. base is this server's address as the client reached it
     * ("http://host:port"), ip the client's address.
     */
    public synchronized Reply handle(String method, String path, Map<String, String> p, byte[] body,
                                     String base, String ip) {
        try {
            return route(method + " " + path, p, body, base, ip);
        } catch (Refusal r) {
            return new Reply(r.status, m("success", false, "message", r.getMessage()));
        }
    }

    private Reply route(String call, Map<String, String> p, byte[] body, String base, String ip) {
        switch (call) {
            case "GET /api/context": return context(p.get("name"), base);
            case "GET /api/country": return ok(m("country", ipCountry(ip)));
            case "POST /api/verify/call": return verify(p, true);
            case "POST /api/verify/sms": return verify(p, false);
            case "POST /api/verify/confirm": return confirm(p, base);
            case "POST /api/register": return register(p, base);
            case "POST /api/login": return login(p, base);
            case "POST /api/login/code": return resendCode(p.get("token"));
            case "POST /api/password/forgot": return forgotPassword(p.get("phone"));
            case "POST /api/device": deviceReports.add(p); return success();
            case "GET /api/user": return ok(m("voip", voip(user(p), base)));
            case "GET /api/subscription": return subscription(user(p));
            case "POST /api/subscription/cancel": user(p).cancelled = true; return success();
            case "GET /api/countries": return countries(p.get("ipCountry"), base);
            case "GET /api/countries/regions": return regions(p, base);
            case "GET /api/numbers": return numbers(p.get("countryCode"), 0);
            case "GET /api/numbers/region": return numbers(p.get("countryCode"), parseInt(p.get("regionId")));
            case "POST /api/numbers/purchase": return purchase(p, base);
            case "GET /api/balance": return ok(m("data", m("balance", String.format(Locale.US, "%.2f", user(p).balance))));
            case "GET /api/destination": return destination(p.get("phone"));
            case "GET /api/messages/missed": return ok(m("missedMessages", missed(messages, user(p), true)));
            case "POST /api/messages/missed/seen": return markSeen(messages, user(p));
            case "GET /api/calls/missed": return ok(m("missedCals", missed(missedCalls, user(p), false)));
            case "POST /api/calls/missed/seen": return markSeen(missedCalls, user(p));
            case "POST /api/feedback": return feedback(user(p), p.get("message"));
            case "POST /api/logout": usersByToken.remove(p.get("token"), user(p)); return success();
            case "POST /api/privacy": return privacy(user(p), p.get("pin"), p.get("mode"));
            case "POST /api/ping": user(p).lastActive = System.currentTimeMillis(); return success();
            case "POST /api/sip/unregister": user(p).sipRegistered = false; return success();
            case "GET /api/wallpapers": return ok(m("wallpaperResult", wallpaper(user(p), base)));
            case "GET /api/homescreen": user(p); return homeScreen(base);
            case "GET /api/backup": return backupList(user(p), base);
            case "PUT /api/backup": return backupUpload(user(p), p.get("fileName"), body);
            case "GET /store/details": return storeDetails(p.get("pkg"), base);
            default: return files(call, p);
        }
    }

    // ---- registration and login

    private Reply context(String name, String base) {
        Map<String, String> theme = data.contexts.get(name);
        if (theme == null) throw new Refusal(404, "Context not found");
        Map<String, String> themed = new LinkedHashMap<>();
        theme.forEach((k, v) -> themed.put(k, v.replace("{base}", base)));
        String id = contextIds.computeIfAbsent(name, n -> UUID.randomUUID().toString());
        return ok(m("contextData", m("domain", base, "contextId", id, "themeJsonMob", new Gson().toJson(themed))));
    }

    private String ipCountry(String ip) {
        for (List<String> prefixAndCountry : data.ipCountries) {
            if (ip.startsWith(prefixAndCountry.get(0))) return prefixAndCountry.get(1);
        }
        return null;
    }

    /**
     * 202: the number is verified and has no password (log in without one); 203: it has one.
     * Otherwise a new code goes out: by call its reply carries the code, which the caller's number
     * ends with; by SMS only the text message does.
     */
    private Reply verify(Map<String, String> p, boolean byCall) {
        String phone = phone(p.get("phone"));
        User user = usersByPhone.get(phone);
        if (user != null && user.verified) {
            return new Reply(user.password == null ? 202 : 203,
                    m("message", user.password == null ? "User already verified" : "User already exists"));
        }
        String code = newCode(phone);
        if (byCall) {
            send("call", phone, data.verificationCaller + code, null);
            return ok(m("code", code));
        }
        sendCode(phone, code);
        return ok(m("message", "SMS sent"));
    }

    private String newCode(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        return code;
    }

    /** The code SMS in the SMS Retriever's form: "<#> text: code app-hash". */
    private void sendCode(String phone, String code) {
        send("sms", phone, null, "<#> Your Magis code is: " + code + " " + data.smsAppHash);
    }

    private void send(String kind, String to, String from, String text) {
        outbox.add(new Sent(kind, to, from, text));
        System.out.println("[backend] " + kind + " to " + to + (from != null ? " from " + from : "") + (text != null ? ": " + text : ""));
    }

    private Reply confirm(Map<String, String> p, String base) {
        String phone = phone(p.get("phone"));
        String code = codes.get(phone);
        if (code == null) throw new Refusal(400, "No verification requested for this number");
        if (!code.equals(p.get("code"))) throw new Refusal(400, "Invalid verification code");
        codes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phone = phone;
            user.registeredAt = System.currentTimeMillis();
            String group = p.get("groupId");
            user.group = group != null && data.wallpapers.containsKey(group) ? group : "default";
            usersByPhone.put(phone, user);
        }
        user.verified = true;
        user.deviceId = p.get("deviceId");
        user.country = p.get("country");
        return ok(registration(user, newToken(user), base));
    }

    /** Sets the password (and e-mail) of the user that the token names. */
    private Reply register(Map<String, String> p, String base) {
        User user = user(p);
        String email = p.get("email");
        String password = p.get("password");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(400, "Invalid email");
        }
        if (password == null || password.isEmpty()) throw new Refusal(400, "Password is required");
        if (email != null && !email.isEmpty()) user.email = email;
        user.password = password;
        user.deviceId = p.get("deviceId");
        user.pushToken = p.get("pushToken");
        return ok(registration(user, p.get("token"), base));
    }

    private Map<String, Object> registration(User user, String token, String base) {
        return m("token", token, "registered", user.password != null, "lineOnEnrol", user.line == null ? 1 : 0,
                "registerUser", m("id", user.id, "verified", user.verified, "phonenumber", user.phone),
                "wallpapersModel", wallpaper(user, base));
    }

    /**
     * A user with a password logs in with it on any device. One without logs in from the device
     * it was verified on; from another device it gets 202 with a session token and a new code.
     */
    private Reply login(Map<String, String> p, String base) {
        User user = usersByPhone.get(phone(p.get("phone")));
        if (user == null) throw new Refusal(404, "User not found");
        String password = p.get("password") == null ? "" : p.get("password");
        if (user.password != null ? !user.password.equals(password) : !password.isEmpty()) {
            throw new Refusal(401, "Invalid password!");
        }
        if (user.password == null && !String.valueOf(p.get("deviceId")).equals(user.deviceId)) {
            String session = UUID.randomUUID().toString();
            loginSessions.put(session, user.phone);
            sendCode(user.phone, newCode(user.phone));
            return new Reply(202, m("token", session));
        }
        user.pushToken = p.get("pushToken");
        user.lastActive = System.currentTimeMillis();
        Country country = user.line == null ? null : country(user.line.countryCode);
        return ok(m("token", newToken(user), "registered", user.password != null,
                "lineOnEnrol", user.line == null ? 1 : 0,
                "phoneLinePrice", country == null ? 0 : country.subscriptionPrice,
                "localUserCountryCode", user.country,
                "loginUser", m("id", user.id, "verified", user.verified, "suspended", false, "userPhoneNumber", user.phone),
                "paymentModel", m("credit", (int) user.balance, "freeDays", freeDays(user)),
                "wallpapersModel", wallpaper(user, base),
                "voip", voip(user, base)));
    }

    private Reply resendCode(String session) {
        String phone = loginSessions.get(session);
        if (phone == null) throw new Refusal(401, "Session expired");
        sendCode(phone, newCode(phone));
        return success();
    }

    private Reply forgotPassword(String phone) {
        User user = usersByPhone.get(phone(phone));
        if (user == null) throw new Refusal(404, "User not found");
        if (user.email == null) throw new Refusal(400, "No email for this user");
        send("mail", user.email, null, "Password reset for " + user.phone);
        return success();
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return token;
    }

    // ---- subscription, countries and lines

    private int freeDays(User user) {
        return user.line != null ? user.line.freeDays : data.trialDays;
    }

    /** Trial days are counted from registration; only a trial is ever sold here. */
    private Reply subscription(User user) {
        long daysSince = (System.currentTimeMillis() - user.registeredAt) / DAY;
        int left = (int) Math.max(0, freeDays(user) - daysSince);
        int leftWithGrace = (int) Math.max(0, freeDays(user) + data.graceDays - daysSince);
        return ok(m("success", !user.cancelled && left > 0, "subscriptionType", "trial",
                "expirationDaysLeft", left, "gracePeriodDays", data.graceDays,
                "expirationDaysLeftWithGracePeriod", leftWithGrace));
    }

    private Country country(String code) {
        for (Country c : data.countries) {
            if (c.countryCode.equalsIgnoreCase(String.valueOf(code))) return c;
        }
        return null;
    }

    /** A country is related to the caller (offers it a free trial) when it is in the zone of its IP country. */
    private boolean related(Country c, String ipCountry) {
        Country home = country(ipCountry);
        return home != null && home.zone.equals(c.zone);
    }

    private Map<String, Object> countryItem(Country c, Region r, boolean related, String base) {
        return m("countryName", r == null ? c.countryName : r.countryName, "countryCode", c.countryCode,
                "prefix", c.prefix, "flag", base + "/img/" + c.color + ".png", "regionId", r == null ? 0 : r.regionId,
                "haveRegions", r == null && !c.regions.isEmpty(), "related", related,
                "freeDays", c.freeDays, "subscriptionPrice", c.subscriptionPrice);
    }

    private Reply countries(String ipCountry, String base) {
        List<Object> related = new ArrayList<>();
        List<Object> notRelated = new ArrayList<>();
        for (Country c : data.countries) {
            boolean r = related(c, ipCountry);
            (r ? related : notRelated).add(countryItem(c, null, r, base));
        }
        return ok(m("relatedCountries", related, "notRelatedCountries", notRelated));
    }

    private Reply regions(Map<String, String> p, String base) {
        Country c = country(p.get("countryCode"));
        if (c == null) throw new Refusal(404, "Country not found");
        boolean related = related(c, p.get("ipCountry"));
        List<Object> list = new ArrayList<>();
        for (Region r : c.regions) list.add(countryItem(c, r, related, base));
        return ok(m("relatedCountries", related ? list : new ArrayList<>(),
                "notRelatedCountries", related ? new ArrayList<>() : list));
    }

    /** The free numbers of a country (regionId 0: its own and those of all its regions) or of a region. */
    private List<String> freeNumbers(Country c, int regionId) {
        List<String> all = new ArrayList<>();
        if (regionId == 0) all.addAll(c.numbers);
        for (Region r : c.regions) {
            if (regionId == 0 || r.regionId == regionId) all.addAll(r.numbers);
        }
        all.removeAll(takenNumbers);
        return all;
    }

    private Reply numbers(String countryCode, int regionId) {
        Country c = country(countryCode);
        if (c == null) throw new Refusal(404, "Country not found");
        return ok(m("countriesNumbers", list(m("countryCode", c.countryCode, "numbers", freeNumbers(c, regionId)))));
    }

    /** A free trial line: price 0, a country related to the buyer's IP country, a free number, one line a user. */
    private Reply purchase(Map<String, String> p, String base) {
        User user = user(p);
        if (parseInt(p.get("price")) != 0) throw new Refusal(402, "Payment required");
        if (user.line != null) throw new Refusal(409, "User already has a line");
        Country c = country(p.get("countryCode"));
        if (c == null) throw new Refusal(404, "Country not found");
        if (!related(c, p.get("ipCountry"))) throw new Refusal(403, "No free trial for this country");
        String number = p.get("number");
        if (!freeNumbers(c, 0).contains(number)) throw new Refusal(409, "Number is not available");
        takenNumbers.add(number);
        Line line = new Line();
        line.id = nextId++;
        line.number = number;
        line.countryCode = c.countryCode;
        line.prefix = c.prefix;
        line.freeDays = c.freeDays;
        line.sipUser = number.replaceAll("\\D", "");
        line.sipPassword = UUID.randomUUID().toString().substring(0, 12);
        user.line = line;
        return ok(m("listOfVoip", voip(user, base)));
    }

    private List<Object> voip(User user, String base) {
        Line l = user.line;
        if (l == null) return new ArrayList<>();
        String host = base.replaceFirst("^\\w+://", "").replaceFirst(":\\d+$", "");
        return list(m("phoneNumberId", l.id, "phoneNumber", m("phonenumber", l.number, "available", false,
                "countryCode", l.countryCode, "prefix", l.prefix, "providerId", 1, "voipConfigurationId", l.id,
                "voipConfiguration", m("username", l.sipUser, "password", l.sipPassword, "server", host,
                        "port", data.sipPort, "proxy", null),
                "sipProvider", m("internationalPrefix", data.internationalPrefix))));
    }

    // ---- between users

    User userByToken(String token) {
        return usersByToken.get(token);
    }

    User userByNumber(String number) {
        String digits = String.valueOf(number).replaceAll("\\D", "");
        for (User u : usersByPhone.values()) {
            if (u.line != null && u.line.number.replaceAll("\\D", "").equals(digits)) return u;
        }
        return null;
    }

    /** The number a user is reached at: its line, else its own phone. */
    static String numberOf(User user) {
        return user.line != null ? user.line.number : user.phone;
    }

    private Reply destination(String phone) {
        User user = usersByPhone.get(phone(phone));
        if (user == null) user = userByNumber(phone);
        if (user == null || user.line == null) throw new Refusal(404, "User not found");
        return ok(m("userDataInfo", m("userPhoneNumber", m("dstUserPhoneNumber", user.line.number,
                "dstUserVoipConfiguration", m("dstUserTelephoneLine", user.line.sipUser)))));
    }

    synchronized void addMessage(User from, User to, String text) {
        messages.add(message(to, "SMS", numberOf(from), text));
    }

    synchronized void addMissedCall(User from, User to) {
        missedCalls.add(message(to, "CALL", numberOf(from), null));
    }

    private Message message(User to, String type, String from, String text) {
        Message msg = new Message();
        msg.toUserId = to.id;
        msg.type = type;
        msg.from = from;
        msg.to = numberOf(to);
        msg.text = text;
        msg.at = System.currentTimeMillis();
        return msg;
    }

    private List<Object> missed(List<Message> list, User user, boolean withText) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Object> out = new ArrayList<>();
        for (Message msg : list) {
            if (msg.toUserId != user.id || msg.seen) continue;
            Map<String, Object> item = m("createdAt", format.format(new Date(msg.at)), "fromPhonenumber", msg.from);
            if (withText) item.putAll(m("type", msg.type, "toPhonenumber", msg.to, "message", msg.text, "toUserId", msg.toUserId));
            out.add(item);
        }
        return out;
    }

    private Reply markSeen(List<Message> list, User user) {
        int count = 0;
        for (Message msg : list) {
            if (msg.toUserId == user.id && !msg.seen) {
                msg.seen = true;
                count++;
            }
        }
        return ok(m("success", true, "count", count));
    }

    // ---- account settings, content and files

    private Reply feedback(User user, String message) {
        if (message == null || message.trim().isEmpty()) throw new Refusal(400, "Message is empty");
        feedback.add(user.phone + ": " + message);
        return success();
    }

    private Reply privacy(User user, String pin, String mode) {
        if (!"low".equals(mode) && !"mid".equals(mode) && !"high".equals(mode)) throw new Refusal(400, "Invalid mode");
        user.mode = mode;
        user.pin = pin;
        return success();
    }

    /** The calls, SMS and mails sent out so far, oldest first. */
    public synchronized List<Sent> getOutbox() {
        return new ArrayList<>(outbox);
    }

    /** The privacy level ("low", "mid", "high") last reported for the user of this phone. */
    public synchronized String getPrivacyMode(String phone) {
        return usersByPhone.get(phone(phone)).mode;
    }

    /** The PIN reported with that privacy level ("" for low), null if never. */
    public synchronized String getPrivacyPin(String phone) {
        return usersByPhone.get(phone(phone)).pin;
    }

    /** When the user of this phone last logged in or sent an activity ping, 0 if never. */
    public synchronized long getLastActive(String phone) {
        return usersByPhone.get(phone(phone)).lastActive;
    }

    private Map<String, Object> wallpaper(User user, String base) {
        Wallpaper w = data.wallpapers.get(user.group);
        return m("defaultWallpaper", base + "/img/" + w.color + ".png?w=720&h=1280",
                "allowedWallpaperChange", w.allowedWallpaperChange);
    }

    private Reply homeScreen(String base) {
        List<Object> apps = new ArrayList<>();
        for (Map<String, Object> app : data.homeScreenApps) {
            Map<String, Object> item = new LinkedHashMap<>(app);
            item.put("link", ((String) app.get("link")).replace("{base}", base));
            item.put("iconUrl", base + "/img/" + item.remove("iconColor") + ".png");
            apps.add(item);
        }
        return ok(m("success", true, "homeScreens", apps));
    }

    private Reply backupList(User user, String base) {
        List<Object> list = new ArrayList<>();
        for (Backup b : backups.getOrDefault(user.id, new ArrayList<>())) {
            list.add(m("originalFile", m("fileName", b.fileName), "endpointUrl",
                    (filesBase != null ? filesBase : base) + "/files/backup/" + b.key));
        }
        return ok(m("backupFiles", list));
    }

    /** Stores a backup file; a new one replaces the user's file of the same name. */
    private Reply backupUpload(User user, String fileName, byte[] body) {
        if (fileName == null || fileName.isEmpty() || body.length == 0) throw new Refusal(400, "File is empty");
        List<Backup> list = backups.computeIfAbsent(user.id, id -> new ArrayList<>());
        list.removeIf(b -> b.fileName.equals(fileName));
        Backup b = new Backup();
        b.fileName = fileName;
        b.key = UUID.randomUUID().toString();
        b.bytes = body;
        list.add(b);
        return success();
    }

    private Map<String, Object> storeApp(String pkg) {
        for (Map<String, Object> app : data.storeApps) {
            if (app.get("packageName").equals(pkg)) return app;
        }
        throw new Refusal(404, "App not found");
    }

    private Reply storeDetails(String pkg, String base) {
        Map<String, Object> app = storeApp(pkg);
        return ok(m("packageName", pkg, "title", app.get("title"),
                "versionCode", ((Number) app.get("versionCode")).intValue(),
                "downloadUrl", base + "/store/apk/" + pkg + ".apk"));
    }

    /** Downloads: images in a colour, store APKs, backup files. */
    private Reply files(String call, Map<String, String> p) {
        try {
            if (call.startsWith("GET /img/") && call.endsWith(".png")) {
                int w = p.containsKey("w") ? parseInt(p.get("w")) : 96;
                int h = p.containsKey("h") ? parseInt(p.get("h")) : 96;
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Color color = new Color(Integer.parseInt(call.substring(9, call.length() - 4), 16));
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) image.setRGB(x, y, color.getRGB());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return new Reply(200, null, out.toByteArray(), "image/png");
            }
            if (call.startsWith("GET /store/apk/") && call.endsWith(".apk")) {
                String pkg = call.substring(15, call.length() - 4);
                storeApp(pkg);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(apkManifest(pkg));
                }
                return new Reply(200, null, out.toByteArray(), "application/vnd.android.package-archive");
            }
            if (call.startsWith("GET /files/backup/")) {
                String key = call.substring(18);
                for (List<Backup> list : backups.values()) {
                    for (Backup b : list) {
                        if (b.key.equals(key)) return new Reply(200, null, b.bytes, "application/octet-stream");
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new Refusal(400, "Bad request");
        }
        throw new Refusal(404, "Not found");
    }

    /**
     * The binary AndroidManifest.xml of an APK that holds only its package name: a string pool
     * ("manifest", "package", the name) and the element manifest with that one attribute.
     */
    private static byte[] apkManifest(String pkg) {
        String[] strings = {"manifest", "package", pkg};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            byte[] utf8 = strings[i].getBytes(StandardCharsets.UTF_8);
            pool.write(strings[i].length());
            pool.write(utf8.length);
            pool.write(utf8, 0, utf8.length);
            pool.write(0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        int poolSize = 28 + 4 * strings.length + pool.size();
        ByteBuffer xml = ByteBuffer.allocate(8 + poolSize + 56 + 24).order(ByteOrder.LITTLE_ENDIAN);
        xml.putShort((short) 0x0003).putShort((short) 8).putInt(xml.capacity());
        // string pool, UTF-8, no styles
        xml.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0)
                .putInt(0x100).putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) xml.putInt(offset);
        xml.put(pool.toByteArray());
        // <manifest package="pkg">: node header, element, one attribute holding a string
        xml.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1)
                .putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(2);
        // </manifest>
        xml.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
        return xml.array();
    }

    // ---- helpers

    private User user(Map<String, String> p) {
        User user = usersByToken.get(p.get("token"));
        if (user == null) throw new Refusal(401, "Invalid token");
        return user;
    }

    private static String phone(String phone) {
        String p = phone == null ? "" : phone.replaceAll("[\\s()-]", "");
        if (!p.matches("\\+?\\d{6,15}")) throw new Refusal(400, "Invalid phone number");
        return p.startsWith("+") ? p : "+" + p;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Bad number: " + s);
        }
    }

    private static Reply ok(Object json) {
        return new Reply(200, json);
    }

    private static Reply success() {
        return ok(m("success", true));
    }

    private static List<Object> list(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
