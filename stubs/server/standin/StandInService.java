package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ftpserver.FtpServer;

/**
 * Stands in for the app's vendor web service and FTPS upload server, which can't be had: one
 * process serving HTTP on 127.0.0.1:8765 (each strings.xml service URL is /&lt;string name without
 * _url&gt;) and FTPS (explicit TLS) on 127.0.0.1:2121, with the same users. JSON in, JSON out, in
 * the shapes the app's listeners read; the state lives in memory and in the data folder. Tests
 * call {@link #start(File)} and {@link #stop()}; {@link #main(String[])} runs it alone.
 */
public class StandInService {
    public static final int HTTP_PORT = 8765, FTP_PORT = 2121;
    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    static final String DEFAULT_ROLE = "silver", EXPIRED = "Session Expired";
    /** Endpoints whose listeners read an expired session from the JSON; the others get HTTP 401. */
    static final Set<String> JSON_EXPIRY = Set.of("filemanager", "search", "notifications", "dashboard_service"),
            HTTP_EXPIRY = Set.of("update_preferences", "update_settings", "unix_service", "gdrive_service", "onedrive_service",
                    "dropbox_service", "s3drive_service");
    static final List<String> PAGES = List.of("about_us", "terms_and_conditions", "privacy_policy", "help", "faq", "feedback", "blog");
    static final String[] PREFS = {"date_format", "compress_extension", "encrypt_extension", "overwrite_file", "dark_theme", "shared_drives"};
    static final String[] DEFAULT_PREFS = {DriveFiles.DEFAULT_DATE_FORMAT, ".zip", ".enc", "true", "false", "false"};
    static final Map<String, String> NAMES = Map.of("gdrive", "Google Drive", "onedrive", "OneDrive", "dropbox", "Dropbox", "s3drive", "S3 Drive");
    /** The app's client ids at the sign-in services (strings.xml holds them Base64-encoded). */
    static final String GDRIVE_CLIENT = "stand-in-gdrive-client", ONEDRIVE_CLIENT = "stand-in-onedrive-client",
            DROPBOX_CLIENT = "stand-in-dropbox-client";
    static StandInService running;

    /** A refused request: its message goes to the client in the envelope. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(String message) {
            this(200, message);
        }

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One answer, in the envelope every listener style reads (see json()). */
    static class Reply {
        int status = 200;
        boolean ok = true;
        String error, cookie;
        JsonElement data;
        final JsonObject fields = new JsonObject();

        Reply put(String key, String value) {
            fields.addProperty(key, value);
            return this;
        }

        /** Fields at the top level and under "result"; success a boolean on top, a string in result. */
        JsonObject json() {
            JsonObject o = new JsonObject(), result = fields.deepCopy();
            o.addProperty("success", ok);
            result.addProperty("success", String.valueOf(ok));
            if (error != null) {
                o.addProperty("error", error);
                o.addProperty("errorMessage", error);
                result.addProperty("message", error);
            }
            fields.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            if (data != null) {
                o.add("data", data);
            }
            o.add("result", result);
            return o;
        }
    }

    final Store store;
    final DriveFiles files;
    final HttpServer http;
    final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });
    final FtpServer ftp;
    /** Session cookie value -> username. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Object[]> resetCodes = new HashMap<>();
    final Set<String> oneDriveCodes = new HashSet<>();

    StandInService(File dataDir) throws Exception {
        dataDir.mkdirs();
        store = new Store(dataDir);
        files = new DriveFiles(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        try {
            ftp = FtpsServer.start(store, dataDir, FTP_PORT);
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts both servers on the data folder (the state is kept there), or returns the running service. */
    public static synchronized StandInService start(File dataDir) throws Exception {
        return running != null ? running : (running = new StandInService(dataDir));
    }

    public void stop() {
        synchronized (StandInService.class) {
            http.stop(0);
            pool.shutdownNow();
            ftp.stop();
            running = null;
        }
    }

    /** Test hook: gives a user a (paid) role; sign-up always gives the free one. */
    public static void setRole(String username, String role) throws IOException {
        synchronized (running.store) {
            running.store.user(username).role = role;
            running.store.save();
        }
    }

    /** Test hook: every session ends, as when the service's sessions time out. */
    public static void expireSessions() {
        running.sessions.clear();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/standin-data");
        start(dir);
        System.out.println("Stand-in service, data in " + dir.getAbsolutePath() + "\nHTTP  " + BASE + "/ (e.g. " + BASE
                + "/pages/help)\nFTPS  explicit TLS 127.0.0.1:" + FTP_PORT + ", passive ports " + FtpsServer.PASSIVE);
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new Fail(message);
        }
    }

    static String s(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean flag(JsonObject r, String key) {
        return "true".equalsIgnoreCase(s(r, key));
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.computeIfAbsent(decode(pair.substring(0, i)), k -> new ArrayList<>()).add(decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendPage(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    Store.User sessionUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("SID=\"?([A-Za-z0-9_-]+)").matcher(cookie == null ? "" : cookie);
        return store.user(m.find() ? sessions.get(m.group(1)) : null);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.startsWith("pages/") && PAGES.contains(path.substring(6))) {
                String title = Character.toUpperCase(path.charAt(6)) + path.substring(7).replace('_', ' ');
                sendPage(ex, 200, title, "<p>" + title + " of the cloud drive manager, served by the stand-in service.</p>");
            } else if (path.equals("onedrive_consent")) {
                // Microsoft's consent page: the signed-in user grants access at once and goes back with a code.
                String client = q.getOrDefault("client_id", List.of("")).get(0), code = Store.token(18);
                if (!client.equals(ONEDRIVE_CLIENT)) {
                    sendPage(ex, 400, "Sign in", "<p>Unknown client_id: " + client.replaceAll("[<&]", "") + "</p>");
                    return;
                }
                synchronized (store) {
                    oneDriveCodes.add(code);
                }
                String to = q.getOrDefault("redirect_uri", List.of(BASE + "/onedrive_redirect")).get(0);
                // Microsoft's authorize endpoint accepts only a redirect_uri registered for the
                // client, returns the request's state with the code, and issues short-lived codes.
                // This stub differs on each point: it takes any redirect_uri (or a default when
                // none is given), sends back only the code, and keeps that code in oneDriveCodes
                // until one link call uses it up.
                ex.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + code);
                ex.sendResponseHeaders(302, -1);
                ex.close();
            } else if (path.equals("onedrive_redirect")) {
                sendPage(ex, 200, "OneDrive", "<p>Access granted. You can close this window.</p>");
            } else if (get && (path.equals("filemanager") || path.startsWith("share/"))) {
                files.download(ex, path, q, sessionUser(ex));
            } else {
                Reply r;
                try {
                    JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    synchronized (store) {
                        r = dispatch(path, req, ex);
                        store.save();
                    }
                } catch (Fail f) {
                    r = failure(f.status, f.getMessage());
                }
                if (r.cookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.cookie + "; Path=/; HttpOnly");
                }
                send(ex, r.status, "application/json", r.json().toString());
            }
        } catch (Exception e) {
            if (ex.getResponseCode() < 0) {
                e.printStackTrace();
                send(ex, 500, "application/json", failure(500, "Service error: " + e).json().toString());
            }
            ex.close();
        }
    }

    static Reply failure(int status, String error) {
        Reply r = new Reply();
        r.ok = false;
        r.status = status;
        r.error = error;
        return r;
    }

    Reply dispatch(String ep, JsonObject r, HttpExchange ex) throws IOException {
        switch (ep) {
            case "login_service": {
                Store.User u = store.user(s(r, "username"));
                check(store.checkPassword(u, s(r, "password")), "Invalid username or password");
                return login(u);
            }
            case "signup_service":
                return signup(r);
            case "newpassword_service": {
                Store.User u = store.user(s(r, "username"));
                check(u != null && u.email.equalsIgnoreCase(s(r, "email").trim()), "No account has this username and email address");
                String code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
                resetCodes.put(code, new Object[]{u.username, System.currentTimeMillis() + 30 * 60_000L});
                System.out.println("[stand-in] password reset code for " + u.username + ": " + code);
                return new Reply();
            }
            case "resetpassword_service": {
                Object[] entry = resetCodes.get(s(r, "code").trim());
                check(entry != null && (Long) entry[1] > System.currentTimeMillis() && store.user((String) entry[0]) != null,
                        "This code is wrong or has expired");
                String password = s(r, "newPassword");
                check(password.equals(s(r, "confirmPassword")), "The passwords do not match");
                checkPassword(password);
                resetCodes.remove(s(r, "code").trim());
                store.user((String) entry[0]).password = password;
                sessions.values().removeIf(entry[0]::equals);
                return new Reply();
            }
            case "crash_report":
                Files.writeString(new File(store.dir, "crash-reports.log").toPath(), new Date() + "\t" + s(r, "deviceType") + "\t"
                        + s(r, "appVersion") + "\t" + s(r, "stackTrace").replace("\n", "\\n") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return new Reply();
            default:
                if (!JSON_EXPIRY.contains(ep) && !HTTP_EXPIRY.contains(ep)) {
                    throw new Fail(404, "Unknown service: " + ep);
                }
        }
        Store.User u = sessionUser(ex);
        if (u == null) {
            throw new Fail(JSON_EXPIRY.contains(ep) ? 200 : 401, EXPIRED);
        }
        String action = s(r, "action");
        switch (ep) {
            case "dashboard_service":
                return dashboard(u, action, r);
            case "update_preferences":
                return preferences(u, action, r);
            case "update_settings":
                return settings(u, action, r);
            case "unix_service":
                return new Reply().put("displayName", store.addDrive(u, "unix", "My Drive", null).name);
            case "gdrive_service":
            case "onedrive_service":
            case "dropbox_service":
            case "s3drive_service":
                return link(u, ep.substring(0, ep.indexOf('_')), r);
            default:
                return files.action(u, action, r);
        }
    }

    Reply login(Store.User u) {
        Reply r = new Reply().put("role", u.role).put("username", u.username);
        r.cookie = Store.token(24);
        sessions.put(r.cookie, u.username);
        return r;
    }

    static void checkPassword(String password) {
        check(!password.trim().isEmpty() && password.length() >= 7, "The password needs at least 7 characters");
    }

    Store.User byEmail(String email) {
        check(email.matches("^.+@.+\\.[^.]+$"), "Invalid email address");
        return store.state.users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    Reply signup(JsonObject r) {
        String name = s(r, "username"), email = s(r, "email").trim(), password = s(r, "password");
        check(name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]{0,63}"), "A username may hold letters, digits, '.', '_' and '-' only");
        check(byEmail(email) == null, "This email address is already registered");
        checkPassword(password);
        check(store.user(name) == null, "This username is taken");
        Store.User u = new Store.User();
        u.username = u.name = name;
        u.email = email;
        u.role = DEFAULT_ROLE;
        u.password = password;
        for (int i = 0; i < PREFS.length; i++) {
            u.prefs.put(PREFS[i], DEFAULT_PREFS[i]);
        }
        store.state.users.put(name, u);
        store.addDrive(u, "unix", "My Drive", null);
        store.note(u, "account", "Welcome, " + name + "!");
        return login(u);
    }

    Reply dashboard(Store.User u, String action, JsonObject r) throws IOException {
        switch (action) {
            case "getAllAccounts":
            case "getActiveAccountsByProvider": {
                String provider = action.equals("getAllAccounts") ? "all" : s(r, "provider");
                JsonArray list = new JsonArray();
                for (Store.Drive d : u.drives) {
                    if (provider.equals("all") || provider.equals(d.provider)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("type", "account");
                        o.addProperty("provider", d.provider);
                        o.addProperty("driveName", d.name);
                        o.addProperty("reauthenticate", !d.provider.equals("unix") && (d.credential == null || d.credential.isEmpty()));
                        list.add(o);
                    }
                }
                if (!action.equals("getAllAccounts") && provider.equals("all")) {
                    // the device's own storage, which the file manager lists itself (loadLocalFiles)
                    list.add(JsonParser.parseString("{\"type\":\"account\",\"provider\":\"internal\",\"driveName\":\"Internal storage\"}"));
                    list.add(JsonParser.parseString("{\"type\":\"account\",\"provider\":\"external\",\"driveName\":\"SD card\"}"));
                }
                return DriveFiles.data(list);
            }
            case "removeAccount": {
                Store.Drive d = drive(u, s(r, "accountName"));
                u.drives.remove(d);
                u.shares.keySet().removeIf(k -> k.startsWith(d.id + "."));
                Store.deleteTree(store.driveDir(d));
                store.note(u, "account", d.name + " was removed from your drives.");
                return new Reply();
            }
            case "editDisplayName": {
                Store.Drive d = drive(u, s(r, "accountName"));
                String name = s(r, "displayName").trim();
                check(!name.isEmpty() && name.length() <= 64, "Enter a name of 1 to 64 characters");
                check(name.equals(d.name) || store.drive(u, name) == null, "You already have a drive named " + name);
                store.note(u, "account", d.name + " is now called " + name + ".");
                d.name = name;
                return new Reply().put("displayName", name);
            }
            case "getDashboardMessage": {
                long[] c = files.usage(u);
                return new Reply().put("message", String.format("%d drive(s) linked, %d file(s) stored (%s), %d notification(s). Plan: %s.",
                        u.drives.size(), c[0], DriveFiles.human(c[1]), u.notes.size(), u.role));
            }
            default:
                throw new Fail("Unknown action: " + action);
        }
    }

    Store.Drive drive(Store.User u, String name) {
        Store.Drive d = store.drive(u, name);
        check(d != null, "No drive named " + name);
        return d;
    }

    Reply preferences(Store.User u, String action, JsonObject r) {
        if (action.equals("deleteAccount")) {
            u.drives.forEach(d -> Store.deleteTree(store.driveDir(d)));
            Store.deleteTree(store.staging(u.username));
            store.state.users.remove(u.username);
            sessions.values().removeIf(u.username::equals);
            return new Reply();
        }
        if (!action.equals("getDetails")) {
            for (String key : PREFS) {
                String v = s(r, key);
                check(key.endsWith("_extension") ? v.matches("\\.?[A-Za-z0-9]{1,10}") : key.equals("date_format")
                        ? validDateFormat(v) : v.matches("true|false"), "Invalid value for " + key + ": " + v);
            }
            for (String key : PREFS) {
                String v = s(r, key);
                u.prefs.put(key, key.endsWith("_extension") && !v.startsWith(".") ? "." + v : v);
            }
        }
        Reply reply = new Reply();
        for (String key : PREFS) {
            reply.put(key, u.prefs.get(key));
        }
        return reply;
    }

    static boolean validDateFormat(String pattern) {
        try {
            new SimpleDateFormat(pattern);
            return !pattern.isBlank();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    Reply settings(Store.User u, String action, JsonObject r) {
        if (!action.equals("getDetails")) {
            if (!store.checkPassword(u, s(r, "oldPassword"))) {
                throw new Fail(403, "Incorrect password");
            }
            String name = s(r, "name").trim(), email = s(r, "email").trim(), password = s(r, "newPassword");
            check(!name.isEmpty(), "Enter your name");
            Store.User other = byEmail(email);
            check(other == null || other == u, "This email address is already registered");
            if (!password.isEmpty()) {
                checkPassword(password);
                u.password = password;
            }
            u.name = name;
            u.email = email;
            store.note(u, "settings", "Your account settings were updated.");
        }
        return new Reply().put("name", u.name).put("email", u.email).put("username", u.username);
    }

    /** Links a cloud drive with what its sign-in produced: an auth code, an access token or S3 keys. */
    Reply link(Store.User u, String provider, JsonObject r) {
        String credential;
        if (provider.equals("s3drive")) {
            // Only the shapes are checked here, unlike AWS, which answers with this message when
            // it does not know the key id. Any AKIA-prefixed 20-character id and any 40-character
            // secret pass, and the region may be one like us-east-1 or empty. The secret is not
            // kept; the credential holds only the id and region.
            check(s(r, "accessKey").matches("AKIA[A-Z0-9]{16}") && s(r, "secretAccessKey").length() == 40
                    && s(r, "region").matches("|[a-z]{2}(-[a-z]+)+-\\d"), "The AWS Access Key Id you provided does not exist in our records.");
            credential = s(r, "accessKey") + ":" + s(r, "region");
        } else {
            // Google's codes and Dropbox's tokens from the stand-in sign-ins start with the client id.
            credential = s(r, provider.equals("dropbox") ? "accessToken" : "authCode").trim();
            check(provider.equals("onedrive") ? oneDriveCodes.remove(credential)
                    : credential.startsWith((provider.equals("gdrive") ? GDRIVE_CLIENT : DROPBOX_CLIENT) + ":"), "The authorization was refused");
        }
        if (flag(r, "reauthenticate")) {
            Store.Drive d = drive(u, s(r, "accountName"));
            d.credential = credential;
            store.note(u, "account", d.name + " was linked again.");
            return new Reply().put("displayName", d.name);
        }
        return new Reply().put("displayName", store.addDrive(u, provider, NAMES.get(provider), credential).name);
    }
}
