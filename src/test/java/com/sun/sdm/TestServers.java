package com.sun.sdm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Servers on 127.0.0.1 for the tests: files of a folder over http, https and ftp. Each stops by
 * itself after five minutes.
 */
class TestServers {

    /** Bytes a second for served files, 0 for no limit. */
    static volatile int bytesPerSecond = 0;
    /** Request headers seen by the http servers, one line a request. */
    static final List<String> requests = new ArrayList<>();

    static HttpServer http(File dir) throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default; url
        // reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, and serve maps the request path onto dir.
        server.createContext("/", ex -> serve(ex, dir));
        server.start();
        stopLater(() -> server.stop(0));
        return server;
    }

    static String url(HttpServer server, String scheme, String name) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Makes a key pair with keytool. */
    static void keytool(File keystore, String type, String storePass, String keyPass, String... more) throws Exception {
        // Uses keytool from the running JDK, with alias "key", an RSA 2048-bit key and a validity
        // of 2 days.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-keystore", keystore.getPath(), "-storepass", storePass, "-keypass", keyPass, "-storetype", type));
        // Extra options such as -dname and -ext go after the fixed ones.
        cmd.addAll(List.of(more));
        // inheritIO puts keytool's output into the test log, and a nonzero exit becomes an
        // exception.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool failed");
    }

    /** Client certificates the https server was shown. */
    static final List<String> clientNames = new ArrayList<>();

    /**
     * An https server whose certificate this JVM trusts through javax.net.ssl.trustStore; with
     * needClientKey it takes only clients that show a key, whatever it is.
     */
    static HttpsServer https(File dir, boolean needClientKey) throws Exception {
        // The keystore is made once per propDir and reused by later https servers in the same JVM.
        File keystore = new File(TestEnv.propDir, "server.jks");
        if (!keystore.exists()) {
            keytool(keystore, "PKCS12", "changeit", "changeit", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost");
        }
        // Pointing the JVM's trust store at the server's own keystore lets default SSL clients
        // here accept its self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server-side trust manager accepts any client chain, so with needClientKey any
        // certificate a client shows gets through; the empty issuer list names no accepted CAs.
        javax.net.ssl.TrustManager anyClient = new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type) { }
            public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type) { }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
        };
        ssl.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[] {anyClient}, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(com.sun.net.httpserver.HttpsParameters params) {
                // Starts from the context's defaults and changes only whether a client certificate
                // is required.
                javax.net.ssl.SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(needClientKey);
                params.setSSLParameters(ssl);
            }
        });
        server.createContext("/", ex -> {
            try {
                synchronized (clientNames) {
                    // Records the subject name of the first (leaf) client certificate; without
                    // one, getPeerCertificates throws and the request is still served.
                    clientNames.add(((java.security.cert.X509Certificate) ((com.sun.net.httpserver.HttpsExchange) ex)
                        .getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
                }
            } catch (javax.net.ssl.SSLPeerUnverifiedException noClientKey) {
                // a client without a key
            }
            // After the certificate is noted, files are served exactly as over plain http.
            serve(ex, dir);
        });
        server.start();
        stopLater(() -> server.stop(0));
        return server;
    }

    /** The listener of the last ftp server started. */
    static org.apache.ftpserver.listener.Listener ftpListener;

    /** An ftp server that takes only this login (anonymous with a null password); returns its port. */
    static int ftp(File dir, String name, String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 again; the real port is known only after start, through the listener named
        // "default".
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(dir.getPath());
        // WritePermission is the only authority the user gets.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        stopLater(server::stop);
        // Each call overwrites ftpListener, so it always refers to the latest ftp server.
        ftpListener = factory.getListener("default");
        return ftpListener.getPort();
    }

    /** A Content-Disposition header the http servers send, or null. */
    static volatile String contentDisposition = null;

    /** Basic credentials "user:password" the http servers ask for (401), or null. */
    static volatile String requiredLogin = null;

    /** Whether the http servers answer a Range request with the whole file. */
    static volatile boolean ignoreRange = false;

    /** Serves a file; "Range: bytes=N-" gets a 206 answer from byte N. */
    static void serve(HttpExchange ex, File dir) throws java.io.IOException {
        // Logged before the login check, so requests answered with 401 also appear; a line is the
        // method, the URI and the header entries.
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet());
        }
        // With requiredLogin null every request passes.
        if (!authorized(ex, "Authorization", requiredLogin)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"files\"");
            // A length of -1 sends no body, and close ends the exchange.
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        // A request path such as "/pf/a.bin" is resolved under dir.
        File f = new File(dir, ex.getRequestURI().getPath());
        // Directories and missing names get a 404 with no body.
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !ignoreRange) {
            // "bytes=524288-" gives start 524288; only the open "N-" form is read and any end
            // value is ignored, and with ignoreRange start stays 0 and the whole file goes out
            // with a 200.
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        ex.getResponseHeaders().set("Content-Type",
                f.getName().endsWith(".zip") ? "application/zip" : "application/octet-stream");
        if (contentDisposition != null) ex.getResponseHeaders().set("Content-Disposition", contentDisposition);
        // A 1000000-byte file from 524288 gets "bytes 524288-999999/1000000" and a length of
        // 475712; "bytes=0-" yields start 0 and so a plain 200.
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (f.length() - 1) + "/" + f.length());
            ex.sendResponseHeaders(206, f.length() - start);
        } else {
            ex.sendResponseHeaders(200, f.length());
        }
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(start);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                // Read once per chunk, so a change takes effect mid-transfer; 8192 bytes at 16384
                // bytes a second sleep 500 ms.
                int bps = bytesPerSecond;
                if (bps > 0) TestEnv.sleep(1000L * n / bps);
            }
        } catch (java.io.IOException e) {
            // the client went away
        }
    }

    static boolean authorized(HttpExchange ex, String header, String login) {
        // A null login lets everything through; otherwise the header must equal "Basic " plus the
        // Base64 of login exactly.
        return login == null || ("Basic " + java.util.Base64.getEncoder().encodeToString(login.getBytes()))
                .equals(ex.getRequestHeaders().getFirst(header));
    }

    /** Requests that went through the proxy. */
    static final List<String> proxied = new ArrayList<>();

    /** An http proxy; with a login it answers 407 until the client sends it. */
    static HttpServer proxy(String login) throws Exception {
        // A client talking to a proxy sends the absolute URL in its request line, so getRequestURI
        // holds the full target URL that is opened below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The 407 with Proxy-Authenticate makes the client retry with a Proxy-Authorization
            // header.
            if (!authorized(ex, "Proxy-Authorization", login)) {
                ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                ex.sendResponseHeaders(407, -1);
                ex.close();
                return;
            }
            synchronized (proxied) {
                // Only requests that passed the login are recorded.
                proxied.add(ex.getRequestURI().toString());
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) ex.getRequestURI().toURL()
                    .openConnection(java.net.Proxy.NO_PROXY);
            String range = ex.getRequestHeaders().getFirst("Range");
            // Range is the only header passed on, which lets a resumed download continue through
            // the proxy.
            if (range != null) c.setRequestProperty("Range", range);
            int code = c.getResponseCode();
            ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
            // An unknown length (-1) becomes 0, which HttpServer sends as a chunked body of any
            // length.
            ex.sendResponseHeaders(code, Math.max(c.getContentLengthLong(), 0));
            // Codes of 400 and up have their body in the error stream, which may be null.
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream(); OutputStream out = ex.getResponseBody()) {
                if (in != null) in.transferTo(out);
            }
        });
        server.start();
        stopLater(() -> server.stop(0));
        return server;
    }

    /** A CONNECT proxy for https that answers 407 until the client sends the login; returns its port. */
    static int connectProxy(String login) throws Exception {
        // Bound to the loopback address only, with a backlog of 50 and an OS-chosen port.
        java.net.ServerSocket listener = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // Closing the listener makes accept throw, which ends the accept loop.
        stopLater(() -> {
            try {
                listener.close();
            } catch (java.io.IOException e) {
                // closed already
            }
        });
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    java.net.Socket client = listener.accept();
                    new Thread(() -> {
                        try (client) {
                            InputStream in = client.getInputStream();
                            StringBuilder head = new StringBuilder();
                            // Reads one byte at a time up to the blank line that ends the headers,
                            // so no tunnelled bytes are consumed before the tunnel starts.
                            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
                            // login must not be null; "u:p" gives "proxy-authorization: basic
                            // dTpw", matched without case and only when the header line ends right
                            // after the value.
                            String expected = "proxy-authorization: basic " + java.util.Base64.getEncoder().encodeToString(login.getBytes());
                            if (!head.toString().toLowerCase().contains(expected.toLowerCase() + "\r\n")) {
                                // After the 407 the socket is closed on leaving the try, so the
                                // client has to reconnect to send the login.
                                client.getOutputStream().write("HTTP/1.1 407 Login\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n\r\n".getBytes());
                                return;
                            }
                            synchronized (proxied) {
                                proxied.add(head.toString().split("\r\n")[0]);
                            }
                            // The second token of the request line, "host:port", is split into
                            // host and port.
                            String[] target = head.toString().split(" ")[1].split(":");
                            try (java.net.Socket server = new java.net.Socket(target[0], Integer.parseInt(target[1]))) {
                                // The 200 is sent only once the connection to the target is open.
                                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                                // One thread copies client to server and this thread copies server
                                // to client; join waits for both before the sockets close.
                                Thread up = new Thread(() -> tunnel(client, server));
                                up.start();
                                tunnel(server, client);
                                up.join();
                            }
                        } catch (Exception e) {
                            // the client went away
                        }
                    }).start();
                }
            } catch (java.io.IOException stopped) {
                // the listener was closed
            }
        });
        t.setDaemon(true);
        t.start();
        return listener.getLocalPort();
    }

    /** Copies from one socket to the other until the end, then ends the other's output. */
    static void tunnel(java.net.Socket from, java.net.Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            // The half-close tells the other side that this direction has ended while the reverse
            // direction stays open.
            to.shutdownOutput();
        } catch (java.io.IOException e) {
            // closed on the other side
        }
    }

    static void stopLater(Runnable stop) {
        Thread t = new Thread(() -> {
            // 300000 ms is five minutes; the daemon thread does not keep the JVM alive.
            TestEnv.sleep(300000);
            stop.run();
        });
        t.setDaemon(true);
        t.start();
    }
}
