package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stands in for the vendor service's user database: users with their drive accounts, preferences,
 * settings, notifications and sharing, kept in memory and saved as state.json in the data folder.
 * Each drive's files live in the folder drives/&lt;drive id&gt;, each user's FTP uploads in ftp/&lt;user&gt;.
 */
public class Store {
    public static class User {
        public String username, email, name, password, role;
        public Map<String, String> prefs = new LinkedHashMap<>();
        public List<Drive> drives = new ArrayList<>();
        public List<Note> notes = new ArrayList<>();
        /** Sharing by file key. */
        public Map<String, Share> shares = new HashMap<>();
    }

    public static class Drive {
        public String id, name, provider, credential;
    }

    public static class Note {
        public long id, time;
        public String type, message;
    }

    public static class Share {
        /** username -> "r", "w" or "rw". */
        public Map<String, String> users = new TreeMap<>();
        public boolean signInRequired;
        public String link, access;
    }

    static class State {
        Map<String, User> users = new TreeMap<>();
        long seq;
    }

    static final SecureRandom RANDOM = new SecureRandom();
    final File dir;
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    State state;

    Store(File dir) throws IOException {
        this.dir = dir;
        File f = new File(dir, "state.json");
        state = f.exists() ? gson.fromJson(Files.readString(f.toPath()), State.class) : new State();
    }

    synchronized void save() throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        Files.writeString(tmp.toPath(), gson.toJson(state));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    User user(String username) {
        return username == null ? null : state.users.get(username);
    }

    File driveDir(Drive d) {
        File f = new File(dir, "drives/" + d.id);
        f.mkdirs();
        return f;
    }

    File staging(String username) {
        File f = new File(dir, "ftp/" + username);
        f.mkdirs();
        return f;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** PBKDF2 key of a password, for file encryption. */
    static byte[] derive(String password, byte[] salt, int bits) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 20000, bits)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    boolean checkPassword(User u, String password) {
        return u != null && password != null && password.equals(u.password);
    }

    Drive drive(User u, String name) {
        for (Drive d : u.drives) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    Drive driveById(User u, String id) {
        for (Drive d : u.drives) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Adds a drive named "prefix N" with the lowest free N. */
    Drive addDrive(User u, String provider, String prefix, String credential) {
        Drive d = new Drive();
        d.id = "d" + (++state.seq);
        d.provider = provider;
        d.credential = credential;
        int n = 1;
        while (drive(u, prefix + " " + n) != null) {
            n++;
        }
        d.name = prefix + " " + n;
        u.drives.add(d);
        driveDir(d);
        note(u, "account", d.name + " was added to your drives.");
        return d;
    }

    void note(User u, String type, String message) {
        Note n = new Note();
        n.id = ++state.seq;
        n.time = System.currentTimeMillis();
        n.type = type;
        n.message = message;
        u.notes.add(0, n);
        if (u.notes.size() > 100) {
            u.notes.remove(100);
        }
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null && !Files.isSymbolicLink(f.toPath())) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
