// Stand-in for the app's backend server, which cannot be had: a JDK HttpServer on 127.0.0.1
// that the tests and the start command run, reached through the JVM's proxy setting.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every ".example" URL of the app reaches this server when http.proxyHost/http.proxyPort point
 * at it: the request line then holds the absolute URI. POSTs (form or multipart) and GETs with
 * rKey/rData are API calls on any host and path; other GETs get stored files (/files/...) and
 * the few web pages of {@link Pages}.
 */
public final class Backend {

    /** One API call as the server saw it. */
    public static final class Call {
        public final String host;
        public final String path;
        public final String interfaceName;
        /** The plain request JSON, or null when it could not be opened. */
        public final String request;
        public final String reply;

        Call(String host, String path, String interfaceName, String request, String reply) {
            this.host = host;
            this.path = path;
            this.interfaceName = interfaceName;
            this.request = request;
            this.reply = reply;
        }
    }

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final List<Call> calls = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private Backend(HttpServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server with a fresh seed on 127.0.0.1 and a free port. */
    public static Backend start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        Backend backend = new Backend(server);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The data the server holds; lock it (synchronized) while reading lists that requests change. */
    public Store store() {
        return store;
    }

    /** The API calls received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Wraps a JSON text into the encrypted {"rKey","rData"} envelope the app's Utils.getDataFromServer opens. */
    public static String wrapEncrypted(String json) {
        return Crypto.wrap(json);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = uri.getHost();
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Forms form = Forms.parse(ex.getRequestHeaders().getFirst("Content-Type"), body, uri.getRawQuery());
            String method = ex.getRequestMethod();
            if ("POST".equalsIgnoreCase(method) || form.field("rData") != null || form.field("rKey") != null) {
                Api.Outcome outcome = api.call(form);
                synchronized (calls) {
                    calls.add(new Call(host, path, outcome.name, outcome.request, outcome.reply));
                }
                send(ex, 200, "application/json; charset=utf-8", outcome.reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                Media.StoredFile file = store.media.get(path.substring("/files/".length()));
                if (file != null) {
                    send(ex, 200, file.contentType, file.bytes);
                    return;
                }
            } else {
                String page = Pages.find(store, path, Forms.query(uri.getRawQuery()));
                if (page != null) {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
