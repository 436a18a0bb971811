package standin;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stands in for the vendor's FTPS upload server: Apache FtpServer with explicit TLS (AUTH TLS) on
 * 127.0.0.1, its key pair (for 127.0.0.1) made with keytool in the data folder at the first start
 * and trusted by the JVM that starts it. The users are
 * the service's users (same passwords); each one's home is its upload staging folder, from which
 * the ftpUpload action moves the files into a drive.
 */
public class FtpsServer {
    static final String PASSIVE = "2122-2140";
    static final String KEY_PASSWORD = "stand-in";

    static FtpServer start(Store store, File dataDir, int port) throws Exception {
        File keystore = new File(dataDir, "ftps-key.p12");
        if (!keystore.exists()) {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make " + keystore);
            }
        }
        // The app's host (this JVM) trusts this key, as a device trusts the real server's certificate.
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(KEY_PASSWORD);
        ssl.setKeyPassword(KEY_PASSWORD);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts(PASSIVE);
        data.setPassiveAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new Users(store));
        // No cap on logins: each of the app's upload tasks and services holds its own session
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxLogins(0);
        factory.setConnectionConfig(connections.createConnectionConfig());
        // It takes files only over a protected data channel (PROT P), as FTPS servers set to force it do.
        factory.setFtplets(Map.of("protected-data", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException {
                if (session.getDataConnection().isSecure()) {
                    return FtpletResult.DEFAULT;
                }
                session.write(new DefaultFtpReply(521, "Data connections must be protected (PROT P)."));
                return FtpletResult.SKIP;
            }
        }));
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** The service's user table seen as FTP users (no admin). */
    static class Users extends AbstractUserManager {
        final Store store;

        Users(Store store) {
            super("", null);
            this.store = store;
        }

        @Override
        public User getUserByName(String name) {
            synchronized (store) {
                if (store.user(name) == null) {
                    return null;
                }
                BaseUser u = new BaseUser();
                u.setName(name);
                u.setEnabled(true);
                u.setHomeDirectory(store.staging(name).getAbsolutePath());
                u.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
                return u;
            }
        }

        @Override
        public String[] getAllUserNames() {
            synchronized (store) {
                return store.state.users.keySet().toArray(new String[0]);
            }
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("Accounts are deleted through the web service");
        }

        @Override
        public void save(User user) throws FtpException {
            throw new FtpException("Accounts are made through the web service");
        }

        @Override
        public boolean doesExist(String name) {
            synchronized (store) {
                return store.user(name) != null;
            }
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication a = (UsernamePasswordAuthentication) auth;
                boolean ok;
                synchronized (store) {
                    ok = store.checkPassword(store.user(a.getUsername()), a.getPassword());
                }
                if (ok) {
                    return getUserByName(a.getUsername());
                }
            }
            throw new AuthenticationFailedException("Wrong username or password");
        }
    }
}
