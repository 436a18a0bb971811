/*
 * Each file-manager action is dispatched by name in action(), which resolves its files through
 * Loc; Loc normalises a drive-relative path, rejects '..' segments and turns it into a key of
 * drive id plus base64url path. Rename, move, delete, encrypt and decrypt call rekey so that the
 * user's share entries follow the files or are dropped. Most actions that change something also
 * record a notification through store.note. The target method picks the name for each new item: it
 * either replaces an existing item when the overwrite_file preference is "true", or adds " (n)"
 * before the extension. The download method collects the files while holding the store's lock,
 * then sends a lone file as is when no toFilename is given and everything else as a zip.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInService.Fail;
import standin.StandInService.Reply;

import static standin.StandInService.check;
import static standin.StandInService.flag;
import static standin.StandInService.s;

/**
 * Stands in for the vendor service's file manager, search and notification services: every action
 * works on the drive folders of the data folder (java.util.zip for archives, javax.crypto for
 * encryption, the FTP staging folder for uploads). A file key is "&lt;drive id&gt;.&lt;base64url of its
 * path in the drive&gt;", so it is safe in the query strings the app builds without encoding.
 */
public class DriveFiles {
    static final String DEFAULT_DATE_FORMAT = "MM-dd-yyyy hh:mm:ss";
    static final int SALT = 16, IV = 12;
    final Store store;

    DriveFiles(Store store) {
        this.store = store;
    }

    /** A file of a drive: rel is its path in the drive without leading '/', "" for the root. */
    class Loc {
        final Store.Drive d;
        final String rel;
        final File f;

        Loc(Store.Drive d, String rel) {
            List<String> parts = new ArrayList<>();
            for (String p : rel.replace('\\', '/').split("/")) {
                check(!p.equals(".."), "Invalid path: " + rel);
                if (!p.isEmpty() && !p.equals(".")) {
                    parts.add(p);
                }
            }
            this.d = d;
            this.rel = String.join("/", parts);
            this.f = new File(store.driveDir(d), this.rel);
        }

        Loc child(String name) {
            return new Loc(d, rel + "/" + name);
        }

        Loc parent() {
            return new Loc(d, rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "");
        }

        String key() {
            return d.id + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
        }

        String where() {
            return d.name + (rel.isEmpty() ? "" : "/" + rel);
        }

        String name() {
            return rel.isEmpty() ? d.name : f.getName();
        }

        Loc existing() {
            check(f.exists(), "No such file or folder: /" + rel);
            return this;
        }
    }

    Loc byKey(Store.User u, String key) {
        int dot = key.indexOf('.');
        Store.Drive d = dot > 0 ? store.driveById(u, key.substring(0, dot)) : null;
        try {
            check(d != null, "");
            return new Loc(d, new String(Base64.getUrlDecoder().decode(key.substring(dot + 1)), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | Fail e) {
            throw new Fail("No such file or folder");
        }
    }

    static boolean isKey(String key) {
        return key.matches("d\\d+\\.[A-Za-z0-9_-]*");
    }

    /** The file named by the key field, or else by the drive name field and the path field. */
    Loc loc(Store.User u, JsonObject r, String keyField, String driveField, String pathField) {
        if (isKey(s(r, keyField))) {
            return byKey(u, s(r, keyField)).existing();
        }
        Store.Drive d = store.drive(u, s(r, driveField));
        check(d != null, "No drive named " + s(r, driveField));
        return new Loc(d, s(r, pathField)).existing();
    }

    Loc loc(Store.User u, JsonObject r) {
        return loc(u, r, "fileId", "accountName", "path");
    }

    /** The files of "fileIds", else the one file of "fileId" | "accountName" + "path". */
    List<Loc> locs(Store.User u, JsonObject r) {
        List<Loc> list = new ArrayList<>();
        JsonElement ids = r.get("fileIds");
        if (ids != null && ids.isJsonArray()) {
            ids.getAsJsonArray().forEach(e -> list.add(byKey(u, e.getAsString()).existing()));
        }
        return list.isEmpty() ? List.of(loc(u, r)) : list;
    }

    static String human(long bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1 << 20 ? String.format("%.1f KB", bytes / 1024.0)
                : String.format("%.1f MB", bytes / 1048576.0);
    }

    /** Files and bytes in all drives of a user. */
    long[] usage(Store.User u) throws IOException {
        long[] c = new long[2];
        for (Store.Drive d : u.drives) {
            try (Stream<Path> s = Files.walk(store.driveDir(d).toPath())) {
                s.filter(Files::isRegularFile).forEach(p -> {
                    c[0]++;
                    c[1] += p.toFile().length();
                });
            }
        }
        return c;
    }

    JsonObject entry(Store.User u, Loc l) {
        boolean dir = l.f.isDirectory();
        SimpleDateFormat format;
        try {
            format = new SimpleDateFormat(u.prefs.getOrDefault("date_format", DEFAULT_DATE_FORMAT));
        } catch (IllegalArgumentException e) {
            format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        }
        String mime = URLConnection.guessContentTypeFromName(l.name());
        JsonObject o = new JsonObject();
        String[][] fields = {{"key", l.key()}, {"name", l.name()}, {"path", "/" + l.rel},
                {"parentId", l.rel.isEmpty() ? "" : l.parent().key()}, {"virtualParentId", ""}, {"type", dir ? "dir" : "file"},
                {"size", String.valueOf(dir ? 0 : l.f.length())}, {"date", format.format(new Date(l.f.lastModified()))},
                {"modified", String.valueOf(l.f.lastModified())}, {"owner", u.username}, {"accountName", l.d.name},
                {"provider", l.d.provider}, {"sharedDriveName", ""}, {"fullPath", l.where()}, {"description", ""},
                {"mimeType", dir ? "folder" : mime == null ? "application/octet-stream" : mime}};
        for (String[] f : fields) {
            o.addProperty(f[0], f[1]);
        }
        return o;
    }

    JsonArray children(Store.User u, Loc dir, String view) {
        String[] names = dir.f.list();
        check(names != null, "Not a folder: /" + dir.rel);
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject e = entry(u, dir.child(n));
            e.addProperty("virtualParentId", view);
            a.add(e);
        }
        return a;
    }

    static Reply data(JsonElement data) {
        Reply r = new Reply();
        r.data = data;
        return r;
    }

    static String checkName(String name) {
        name = name.trim();
        check(!name.isEmpty() && !name.matches(".*[/\\\\].*|\\.\\.?"), "Invalid name: " + name);
        return name;
    }

    /**
     * Where a new item of this name goes in a folder: an item there is replaced when overwrite_file
     * is "true" (unless source is null or lies in it), else the name becomes "name (n).ext".
     */
    File target(Store.User u, File dir, String name, File source) {
        File t = new File(dir, name);
        if (!t.exists()) {
            return t;
        }
        if ("true".equals(u.prefs.get("overwrite_file")) && source != null && !source.toPath().startsWith(t.toPath())) {
            Store.deleteTree(t);
            return t;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            t = new File(dir, base + " (" + n + ")" + ext);
            if (!t.exists()) {
                return t;
            }
        }
    }

    static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String n : from.list()) {
                copyTree(new File(from, n), new File(to, n));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Moves the sharing of a file and what lies under it to its new place (to null: drops it). */
    void rekey(Store.User u, Loc from, Loc to) {
        for (String k : new ArrayList<>(u.shares.keySet())) {
            Loc l = byKey(u, k);
            if (l.d == from.d && (l.rel + "/").startsWith(from.rel + "/")) {
                Store.Share s = u.shares.remove(k);
                if (to != null) {
                    u.shares.put(new Loc(to.d, to.rel + l.rel.substring(from.rel.length())).key(), s);
                }
            }
        }
    }

    Reply action(Store.User u, String action, JsonObject r) throws IOException {
        switch (action) {
            case "list": {
                String view = s(r, "view"), key = s(r, "fileId");
                if (key.isEmpty() && view.startsWith("all")) {
                    // Multi-account views (allDrives, allGdrive ...): the roots of their drives together.
                    JsonArray a = new JsonArray();
                    for (Store.Drive d : u.drives) {
                        if (view.equals("allDrives") || view.equalsIgnoreCase("all" + d.provider)) {
                            a.addAll(children(u, new Loc(d, ""), view));
                        }
                    }
                    return data(a);
                }
                // The search results crumb holds the query as its key.
                return !key.isEmpty() && !isKey(key) ? search(u, key) : data(children(u, loc(u, r), ""));
            }
            case "createFolder": {
                Loc parent = loc(u, r), l = parent.child(checkName(s(r, "name")));
                check(!l.f.exists() && l.f.mkdirs(), "A file or folder named " + l.name() + " already exists");
                store.note(u, action, "Folder " + l.name() + " was created in " + parent.where() + ".");
                return data(entry(u, l));
            }
            case "rename": {
                Loc l = locs(u, r).get(0), to = l.parent().child(checkName(s(r, "newName")));
                check(!l.rel.isEmpty(), "A drive is renamed on the dashboard");
                check(!to.f.exists() || to.name().equalsIgnoreCase(l.name()), "A file or folder named " + to.name() + " already exists");
                Files.move(l.f.toPath(), to.f.toPath());
                rekey(u, l, to);
                store.note(u, action, l.name() + " was renamed to " + to.name() + ".");
                return data(entry(u, to));
            }
            case "copy":
            case "move": {
                Loc dest = loc(u, r, "destinationId", "destinationAccount", "destinationPath");
                check(dest.f.isDirectory(), "The destination is not a folder");
                JsonArray a = new JsonArray();
                for (Loc l : locs(u, r)) {
                    check(!l.rel.isEmpty() && !dest.f.toPath().startsWith(l.f.toPath()), "A folder can't go into itself: " + l.name());
                    boolean stays = action.equals("move") && l.f.getParentFile().equals(dest.f);
                    File t = stays ? l.f : target(u, dest.f, l.name(), l.f);
                    if (action.equals("copy")) {
                        copyTree(l.f, t);
                    } else if (!t.equals(l.f)) {
                        Files.move(l.f.toPath(), t.toPath());
                        rekey(u, l, dest.child(t.getName()));
                    }
                    a.add(entry(u, dest.child(t.getName())));
                }
                store.note(u, action, a.size() + " item(s) " + action.replace("y", "ie") + "d to " + dest.where() + ".");
                return data(a);
            }
            case "delete": {
                List<Loc> list = locs(u, r);
                list.forEach(l -> check(!l.rel.isEmpty(), "A drive is removed on the dashboard"));
                for (Loc l : list) {
                    Store.deleteTree(l.f);
                    rekey(u, l, null);
                }
                store.note(u, action, list.size() + " item(s) deleted.");
                JsonObject o = new JsonObject();
                o.addProperty("deleted", list.size());
                return data(o);
            }
            case "readFile": {
                Loc l = locs(u, r).get(0);
                check(l.f.isFile() && l.f.length() <= 1 << 20, "Only files up to 1 MB can be edited");
                JsonObject o = entry(u, l);
                o.addProperty("content", new String(Files.readAllBytes(l.f.toPath()), StandardCharsets.UTF_8));
                return data(o);
            }
            case "saveFile": {
                Loc l = locs(u, r).get(0);
                check(l.f.isFile(), "Not a file: " + l.name());
                Files.writeString(l.f.toPath(), s(r, "content"));
                store.note(u, "edit", l.name() + " was saved.");
                return data(entry(u, l));
            }
            case "encrypt":
            case "decrypt":
                return crypt(u, action.equals("encrypt"), r);
            case "compress":
                return compress(u, r);
            case "extract":
                return extract(u, r);
            case "getPermissions":
            case "updatePermissions":
            case "getSharingLink":
                return share(u, action, r);
            case "ftpUpload":
                return ftpUpload(u, r);
            case "searchAll":
                check(!s(r, "query").trim().isEmpty(), "Enter a text to search for");
                return search(u, s(r, "query").trim());
            case "getNotifications":
            case "clearNotifications": {
                if (action.startsWith("clear")) {
                    u.notes.clear();
                }
                JsonArray a = new JsonArray();
                for (Store.Note n : u.notes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(n.id));
                    o.addProperty("message", n.message);
                    o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.time)));
                    o.addProperty("type", n.type);
                    a.add(o);
                }
                return data(a);
            }
            default:
                throw new Fail("Unknown action: " + action);
        }
    }

    /** Files and folders of all drives whose names hold the query, in any case. */
    Reply search(Store.User u, String query) throws IOException {
        JsonArray a = new JsonArray();
        for (Store.Drive d : u.drives) {
            Path root = store.driveDir(d).toPath();
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(p -> !p.equals(root) && p.getFileName().toString().toLowerCase().contains(query.toLowerCase()))
                        .sorted().limit(500).forEach(p -> a.add(entry(u, new Loc(d, root.relativize(p).toString()))));
            }
        }
        return data(a);
    }

    /** AES-GCM with a PBKDF2 key of the password; the file holds salt, IV and cipher text. */
    Reply crypt(Store.User u, boolean encrypt, JsonObject r) throws IOException {
        String password = s(r, "password"), ext = u.prefs.getOrDefault("encrypt_extension", ".enc");
        check(!password.isEmpty(), "Enter a password");
        JsonArray a = new JsonArray();
        for (Loc l : locs(u, r)) {
            check(l.f.isFile(), "Only files can be " + r.get("action").getAsString() + "ed: " + l.name());
            byte[] in = Files.readAllBytes(l.f.toPath()), out;
            String name = l.name();
            try {
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                if (encrypt) {
                    byte[] head = new byte[SALT + IV];
                    Store.RANDOM.nextBytes(head);
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Store.derive(password, Arrays.copyOf(head, SALT), 256), "AES"),
                            new GCMParameterSpec(128, head, SALT, IV));
                    byte[] body = c.doFinal(in);
                    out = Arrays.copyOf(head, SALT + IV + body.length);
                    System.arraycopy(body, 0, out, SALT + IV, body.length);
                    name = name + ext;
                } else {
                    check(in.length >= SALT + IV + 16, "");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Store.derive(password, Arrays.copyOf(in, SALT), 256), "AES"),
                            new GCMParameterSpec(128, in, SALT, IV));
                    out = c.doFinal(in, SALT + IV, in.length - SALT - IV);
                    name = name.endsWith(ext) && name.length() > ext.length() ? name.substring(0, name.length() - ext.length()) : name + ".decrypted";
                }
            } catch (GeneralSecurityException | Fail e) {
                throw new Fail("Wrong password or damaged file: " + l.name());
            }
            File t = target(u, l.f.getParentFile(), name, l.f);
            Files.write(t.toPath(), out);
            if (!t.equals(l.f)) {
                l.f.delete();
                rekey(u, l, null);
            }
            a.add(entry(u, l.parent().child(t.getName())));
        }
        store.note(u, r.get("action").getAsString(), a.size() + " file(s) " + r.get("action").getAsString() + "ed.");
        return data(a);
    }

    static void zip(ZipOutputStream zip, File f, String name) throws IOException {
        zip.putNextEntry(new ZipEntry(f.isDirectory() ? name + "/" : name));
        if (f.isDirectory()) {
            zip.closeEntry();
            for (String n : f.list()) {
                zip(zip, new File(f, n), name + "/" + n);
            }
        } else {
            Files.copy(f.toPath(), zip);
            zip.closeEntry();
        }
    }

    Reply compress(Store.User u, JsonObject r) throws IOException {
        List<Loc> list = locs(u, r);
        Loc first = list.get(0), parent = first.rel.isEmpty() ? first : first.parent();
        String ext = u.prefs.getOrDefault("compress_extension", ".zip"), name = s(r, "name").trim();
        name = checkName(name.isEmpty() ? list.size() > 1 ? "Archive" : first.name() : name);
        File t = target(u, parent.f, name.endsWith(ext) ? name : name + ext, first.f);
        for (Loc l : list) {
            t = t.equals(l.f) ? target(u, parent.f, t.getName(), null) : t;
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(t.toPath()))) {
            for (Loc l : list) {
                zip(zip, l.f, l.name());
            }
        }
        store.note(u, "compress", t.getName() + " was created in " + parent.where() + ".");
        return data(entry(u, parent.child(t.getName())));
    }

    /** Unzips into a new folder ("name", else the archive's name without extension) beside the archive. */
    Reply extract(Store.User u, JsonObject r) throws IOException {
        Loc l = locs(u, r).get(0);
        String n = l.name(), name = s(r, "name").trim();
        name = checkName(name.isEmpty() ? n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n + " files" : name);
        File dir = target(u, l.f.getParentFile(), name, null);
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(l.f.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; count++) {
                File f = new File(dir, e.getName());
                check(f.toPath().normalize().startsWith(dir.toPath()), "Unsafe path in archive: " + e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            check(count > 0, "");
        } catch (IOException | IllegalArgumentException | Fail e) {
            Store.deleteTree(dir);
            throw new Fail("Not a readable zip archive: " + n);
        }
        store.note(u, "extract", n + " was extracted to " + dir.getName() + ".");
        return data(entry(u, l.parent().child(dir.getName())));
    }

    /**
     * Sharing of one item. updatePermissions gives each of "users" ({user: name or e-mail, read,
     * write}) those rights (neither: no longer shared), keeps the others, invites new ones.
     */
    Reply share(Store.User u, String action, JsonObject r) {
        Loc l = locs(u, r).get(0);
        Store.Share s = u.shares.computeIfAbsent(l.key(), k -> new Store.Share());
        if (action.equals("updatePermissions")) {
            JsonElement list = r.get("users");
            String m = s(r, "message").trim();
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String who = s(o, "user").trim(), rights = (flag(o, "read") ? "r" : "") + (flag(o, "write") ? "w" : "");
                Store.User other = store.user(who);
                for (Store.User x : store.state.users.values()) {
                    other = other == null && x.email.equalsIgnoreCase(who) ? x : other;
                }
                check(other != null && other != u, "No other user is called " + who);
                if (rights.isEmpty()) {
                    s.users.remove(other.username);
                } else if (s.users.put(other.username, rights) == null && flag(r, "sendInvitation")) {
                    store.note(other, "invitation", u.username + " shared " + l.name() + " with you" + (m.isEmpty() ? "." : ": " + m));
                }
            }
            s.signInRequired = flag(r, "signInRequired");
            store.note(u, "permissions", "Sharing of " + l.name() + " was changed.");
        } else if (action.equals("getSharingLink")) {
            s.access = s(r, "access");
            s.link = s.link == null ? Store.token(15) : s.link;
            store.note(u, "share", "A sharing link for " + l.name() + " was made.");
        }
        JsonObject o = new JsonObject();
        JsonArray users = new JsonArray();
        s.users.forEach((name, rights) -> {
            JsonObject x = new JsonObject();
            x.addProperty("user", name);
            x.addProperty("read", rights.contains("r"));
            x.addProperty("write", rights.contains("w"));
            users.add(x);
        });
        o.add("users", users);
        o.addProperty("signInRequired", s.signInRequired);
        o.addProperty("link", s.link == null ? "" : StandInService.BASE + "/share/" + s.link);
        o.addProperty("access", s.access == null ? "" : s.access);
        return data(o);
    }

    /** Moves what the app stored over FTP under /&lt;user&gt;_&lt;ms&gt; in its staging folder into a drive folder. */
    Reply ftpUpload(Store.User u, JsonObject r) throws IOException {
        String folder = s(r, "downloadFolderPath").replaceFirst("^/*tmp/+", "").split("/+")[0];
        File stage = new File(store.staging(u.username), folder);
        check(!folder.isEmpty() && !folder.startsWith(".") && stage.isDirectory(), "Nothing was uploaded to " + folder);
        if (!isKey(s(r, "destinationFolderId"))) {
            r.addProperty("destinationFolderId", s(r, "parentId"));
        }
        Loc dest = loc(u, r, "destinationFolderId", "destinationAccount", r.has("path") ? "path" : "newPath");
        check(dest.f.isDirectory(), "The destination is not a folder");
        List<Path> staged;
        try (Stream<Path> s = Files.walk(stage.toPath())) {
            staged = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        JsonArray a = new JsonArray();
        for (Path p : staged) {
            File t = target(u, dest.f, p.getFileName().toString(), p.toFile());
            Files.move(p, t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            a.add(entry(u, dest.child(t.getName())));
            store.note(u, "upload", t.getName() + " was uploaded to " + dest.where() + ".");
        }
        Store.deleteTree(stage);
        return data(a);
    }

    /** GET /filemanager?action=download|downloadMultiple and GET /share/&lt;token&gt;: a file, or a zip. */
    void download(HttpExchange ex, String path, Map<String, List<String>> q, Store.User user) throws IOException {
        List<Loc> list = new ArrayList<>();
        String zipName = q.containsKey("toFilename") ? new File(q.get("toFilename").get(0)).getName() : null;
        synchronized (store) {
            try {
                for (Store.User owner : path.startsWith("share/") ? store.state.users.values() : List.<Store.User>of()) {
                    owner.shares.forEach((key, sh) -> {
                        if (path.substring(6).equals(sh.link) && (!sh.signInRequired || user == owner
                                || user != null && sh.users.containsKey(user.username))) {
                            list.add(byKey(owner, key).existing());
                        }
                    });
                }
                if (user != null && path.equals("filemanager")) {
                    for (String k : q.getOrDefault("fileIds", q.getOrDefault("fileId", List.of()))) {
                        list.add(byKey(user, k).existing());
                    }
                }
            } catch (Fail f) {
                StandInService.send(ex, 404, "text/plain", f.getMessage());
                return;
            }
        }
        if (list.isEmpty()) {
            boolean expired = user == null && path.equals("filemanager");
            StandInService.send(ex, expired ? 401 : 404, "text/plain", expired ? StandInService.EXPIRED : "Nothing to download");
            return;
        }
        Loc one = list.get(0);
        boolean single = list.size() == 1 && one.f.isFile() && zipName == null;
        String name = single ? one.name() : zipName != null ? zipName : one.name() + ".zip", mime = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
        ex.sendResponseHeaders(200, single ? one.f.length() : 0);
        try (OutputStream out = ex.getResponseBody()) {
            if (single) {
                Files.copy(one.f.toPath(), out);
            } else {
                ZipOutputStream zip = new ZipOutputStream(out);
                for (Loc l : list) {
                    zip(zip, l.f, l.name());
                }
                zip.finish();
            }
        }
    }
}
