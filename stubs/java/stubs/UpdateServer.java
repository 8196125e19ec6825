// Stand-in for the project's update and content server (the game's server, not rebuilt here): serves
// the sample files of stubs/server-data on 127.0.0.1 with GET, HEAD (Content-Length) and Range
// requests, and takes the POSTs of the referral and API endpoints. In .json files "{{BASE}}" becomes
// this server's address and "{{HTTPS}}" the address of its HTTPS side, which runs when the system
// property stub.keystore names a PKCS12 key store (made at build time, see pom.xml).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request on either listener goes through handle, which logs it in requests, maps the path
 * under root, fills the .json placeholders and answers through send with 404, 206 or 200; the
 * HTTPS listener exists only when the constructor found the key store.
 */
public class UpdateServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private HttpsServer secure;
    private final File root;
    /** "METHOD path [Range]" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** False for a server that ignores Range and always answers 200 with the whole file. */
    public volatile boolean ranges = true;

    public UpdateServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        String keystore = System.getProperty("stub.keystore");
        if (keystore != null && new File(keystore).isFile()) {
            try (FileInputStream in = new FileInputStream(keystore)) {
                char[] password = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
                secure.createContext("/", this::handle);
                secure.start();
            } catch (Exception e) {
                throw new IOException("the HTTPS side did not start", e);
            }
        }
    }

    public String httpsBase() {
        return secure == null ? base() : "https://127.0.0.1:" + secure.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(method + " " + path + (range == null ? "" : " " + range));
        if (method.equals("POST")) exchange.getRequestBody().readAllBytes();
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getCanonicalPath())) {
            send(exchange, 404, new byte[0], method);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{BASE}}", base()).replace("{{HTTPS}}", httpsBase()).getBytes(StandardCharsets.UTF_8);
        }
        Matcher m = range == null ? null : RANGE.matcher(range);
        // With ranges on, "bytes=10-" on a 50-byte file gives Content-Range bytes 10-49/50 and 40
        // bytes, while a start at or past the length falls through to a full 200.
        if (ranges && m != null && m.matches() && Integer.parseInt(m.group(1)) < body.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(exchange, 206, part, method);
            return;
        }
        send(exchange, 200, body, method);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String method) throws IOException {
        boolean head = method.equals("HEAD");
        exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
        if (secure != null) secure.stop(0);
    }
}
