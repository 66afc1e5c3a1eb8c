package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's back-end: an HTTP proxy on 127.0.0.1 that answers every request itself
 * and never connects anywhere. It takes absolute-form requests ("POST http://host/tm/... HTTP/1.1"),
 * origin-form requests with a Host header, and CONNECT tunnels, in which it ends TLS with a
 * self-signed certificate naming every host the app uses. Every host serves one application:
 * /tm/device/ACTION.do ({@link DeviceApi}) and files under /tm/course/, /tm/upload/ and /tm/app/
 * from stubs/server/data/files/. State comes from stubs/server/data/*.json ({@link Store}).
 * Paths are relative to the working directory (the project root).
 */
public final class StubServer {

    /** The hosts the app's URLs name; the certificate lists them all. */
    static final String[] HOSTS = {
        "learning.example", "portal.example", "edu.example", "courses.example", "classroom.example",
        "edu.training.example", "api.learning.example", "media.example", "cloudclassroom.example",
        "service.example", "media.classroom.example"
    };
    static final String DATA_DIR = "stubs/server/data";
    static final String KEYSTORE = "target/stub-server/stub.jks";
    static final String STORE_PASSWORD = "changeit";
    private static final String ALIAS = "stub";
    private static final String[] FILE_ROOTS = {"/tm/course/", "/tm/upload/", "/tm/app/"};

    private static volatile StubServer current;

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final File keyStore;
    private final File filesDir;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final DeviceApi api;
    private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final Thread acceptThread;

    private StubServer(int port) throws IOException {
        File data = new File(DATA_DIR);
        filesDir = new File(data, "files");
        api = new DeviceApi(new Store(data), uploads);
        keyStore = new File(KEYSTORE).getAbsoluteFile();
        sslContext = sslContext(keyStore);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stub-server-accept");
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.acceptThread.setDaemon(true);
        s.acceptThread.start();
        current = s;
        return s;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Absolute path of the keystore that holds the certificate (password "changeit"). */
    public String getKeyStorePath() {
        return keyStore.getPath();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : new ArrayList<Socket>(open)) {
            closeQuietly(s);
        }
    }

    /**
     * Points this JVM's HttpURLConnection at the last started server: http and https proxy, no
     * proxy bypass, and the server's keystore as trust store. Call before the first https request.
     */
    public static void pointJvmAtMe() {
        StubServer s = current;
        if (s == null) {
            throw new IllegalStateException("no stub server started");
        }
        String port = String.valueOf(s.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", s.getKeyStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    /** The same settings as JVM options. */
    public String jvmSettings() {
        int port = getPort();
        return "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Dhttp.nonProxyHosts= -Djavax.net.ssl.trustStore=" + getKeyStorePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=JKS";
    }

    /** Optional argument: the port (default 8089). Serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = new StubServer(port);
        current = s;
        System.out.println("stub server: proxy on 127.0.0.1:" + s.getPort());
        System.out.println("keystore: " + s.getKeyStorePath() + " (password " + STORE_PASSWORD + ")");
        System.out.println("JVM settings for the app: " + s.jvmSettings());
        s.acceptThread.start();
        s.acceptThread.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                break;
            }
            open.add(socket);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serve(socket);
                    } finally {
                        open.remove(socket);
                        closeQuietly(socket);
                    }
                }
            }, "stub-server-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** Answers requests on one connection until it closes; a CONNECT turns it into a TLS tunnel. */
    private void serve(Socket socket) {
        Socket conn = socket;
        String tunnelHost = null;
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                Request req = Request.read(in, out, tunnelHost);
                if (req == null) {
                    return;
                }
                // A CONNECT is answered here instead of being relayed: a standard HTTP proxy would
                // open a connection to the named host and pass bytes both ways. This one takes the
                // TLS handshake itself with its own certificate, then reads the tunnelled requests
                // as if it were that host.
                if ("CONNECT".equals(req.method)) {
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory()
                            .createSocket(socket, req.host, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    open.add(ssl);
                    conn = ssl;
                    tunnelHost = req.host;
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = new BufferedOutputStream(ssl.getOutputStream());
                    continue;
                }
                Response resp;
                try {
                    resp = answer(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    resp = Response.text(500, "Internal Server Error", "500 " + e);
                }
                boolean keepAlive = req.keepAlive();
                resp.write(out, keepAlive);
                if (!keepAlive) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            // idle connection
        } catch (SocketException e) {
            // peer went away or the server stopped
        } catch (IOException e) {
            if (!serverSocket.isClosed()) {
                System.err.println("stub server: " + e);
            }
        } finally {
            open.remove(conn);
            closeQuietly(conn);
        }
    }

    private Response answer(Request req) throws IOException {
        String path = req.path;
        if (path.startsWith("/tm/device/") && path.endsWith(".do")) {
            String action = path.substring("/tm/device/".length(), path.length() - ".do".length());
            Response r = api.handle(action, req);
            return r != null ? r : Response.notFound("unknown action " + action);
        }
        for (String root : FILE_ROOTS) {
            if (path.startsWith(root)) {
                return file(path.substring("/tm/".length()), req.header("range"));
            }
        }
        return Response.notFound(path);
    }

    /** A file under files/ (uploads first), whole or from a "bytes=N-" or "bytes=N-M" range. */
    private Response file(String rel, String range) throws IOException {
        if (rel.contains("..") || rel.contains("\\")) {
            return Response.notFound(rel);
        }
        byte[] data = uploads.get(rel);
        if (data == null) {
            File f = new File(filesDir, rel);
            if (!f.isFile()) {
                return Response.notFound("/tm/" + rel);
            }
            data = Files.readAllBytes(f.toPath());
        }
        String type = contentType(rel);
        if (range == null || !range.trim().startsWith("bytes=")) {
            return new Response(200, "OK", type, data);
        }
        String spec = range.trim().substring("bytes=".length()).split(",")[0].trim();
        int dash = spec.indexOf('-');
        long from;
        long to = data.length - 1;
        try {
            if (dash == 0) {
                from = Math.max(0, data.length - Long.parseLong(spec.substring(1)));
            } else {
                from = Long.parseLong(spec.substring(0, dash));
                if (dash < spec.length() - 1) {
                    to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
                }
            }
        } catch (NumberFormatException e) {
            return new Response(200, "OK", type, data);
        }
        if (from >= data.length || from > to) {
            Response r = Response.text(416, "Range Not Satisfiable", "416 range not satisfiable");
            r.headers.put("Content-Range", "bytes */" + data.length);
            return r;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        Response r = new Response(206, "Partial Content", type, part);
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        return r;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String[][] types = {
            {".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"},
            {".mp4", "video/mp4"}, {".mp3", "audio/mpeg"}, {".pdf", "application/pdf"},
            {".xml", "text/xml;charset=UTF-8"}, {".html", "text/html;charset=UTF-8"},
            {".zip", "application/zip"}, {".apk", "application/vnd.android.package-archive"}
        };
        for (String[] t : types) {
            if (n.endsWith(t[0])) {
                return t[1];
            }
        }
        return "application/octet-stream";
    }

    /**
     * Loads the keystore, first making it with the JDK's keytool when it is missing or its
     * certificate does not name every host in {@link #HOSTS}.
     */
    private static SSLContext sslContext(File file) throws IOException {
        try {
            KeyStore ks = file.isFile() ? load(file) : null;
            if (ks == null || !namesAllHosts(ks)) {
                makeKeyStore(file);
                ks = load(file);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("keystore " + file + ": " + e, e);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = Files.newInputStream(file.toPath());
        try {
            ks.load(in, STORE_PASSWORD.toCharArray());
        } catch (IOException e) {
            return null;
        } finally {
            in.close();
        }
        return ks;
    }

    private static boolean namesAllHosts(KeyStore ks) throws Exception {
        if (!ks.isKeyEntry(ALIAS)) {
            return false;
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate(ALIAS);
        Set<String> names = new HashSet<String>();
        Collection<List<?>> san = cert.getSubjectAlternativeNames();
        if (san != null) {
            for (List<?> entry : san) {
                names.add(String.valueOf(entry.get(1)));
            }
        }
        for (String h : HOSTS) {
            if (!names.contains(h)) {
                return false;
            }
        }
        return true;
    }

    /** keytool -genkeypair into a temporary file, then moved in place. */
    private static void makeKeyStore(File file) throws IOException, InterruptedException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
        }
        File tmp = new File(dir, file.getName() + "." + System.nanoTime() + ".tmp");
        List<String> cmd = new ArrayList<String>();
        cmd.add(keytool());
        String[] rest = {"-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "3650", "-dname", "CN=" + HOSTS[0] + ", O=Stub Server", "-ext", san.toString(),
            "-storetype", "JKS", "-keystore", tmp.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD};
        Collections.addAll(cmd, rest);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream pin = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n = pin.read(buf); n >= 0; n = pin.read(buf)) {
            output.write(buf, 0, n);
        }
        if (p.waitFor() != 0 || !tmp.isFile()) {
            tmp.delete();
            throw new IOException("keytool failed: " + output.toString("UTF-8"));
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String keytool() {
        String[] homes = {System.getProperty("java.home"), System.getenv("JAVA_HOME")};
        for (String home : homes) {
            if (home != null) {
                File k = new File(home, "bin/keytool");
                if (k.canExecute()) {
                    return k.getPath();
                }
            }
        }
        return "keytool";
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
