package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (dealmobile.do, the listening-test *.do pages, media), bound
 * to 127.0.0.1. It keeps its state in {@link Store}, seeded from stubs/seed/, and every action
 * reads and changes that state. Each area of the app registers its actions from its own class.
 * Run: java stubserver.StubServer [port]
 */
public class StubServer {
    /** The setting that ServerUrl reads: the one host that stands for all of the app's hosts. */
    public static final String PROPERTY = "yzt.server";

    /** A dealmobile.do action or a path, answering a request. */
    public interface Action {
        Object handle(Request r) throws Exception;
    }

    static final Map<String, Action> ACTIONS = new HashMap<>();
    static final Map<String, Action> PATHS = new HashMap<>();
    private static HttpServer server;

    static {
        Accounts.register();
        Home.register();
        Homework.register();
        Scores.register();
        Practice.register();
        Wrong.register();
        WordKing.register();
        Tour.register();
        ListenTest.register();
        Teacher.register();
        Textbooks.register();
    }

    /** A dealmobile.do?action=name */
    public static void action(String name, Action a) {
        ACTIONS.put(name, a);
    }

    /** Any other path, e.g. /speekTest/getPaperList.do */
    public static void path(String path, Action a) {
        PATHS.put(path, a);
    }

    /** Starts the server once on a free port (or the given one) and points the app at it. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            Store.reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, host);
        return host;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "text/xml; charset=utf-8";
        int status = HttpURLConnection.HTTP_OK;
        try {
            Request r = new Request(ex);
            boolean dealmobile = r.path.endsWith("/dealmobile.do");
            Action a = dealmobile ? ACTIONS.get(r.param("action")) : PATHS.get(r.path);
            if (a == null && !dealmobile) {
                a = Media::file;
            }
            Object reply;
            synchronized (Store.class) {
                reply = a == null ? null : a.handle(r);
            }
            status = r.status;
            if (reply == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = new byte[0];
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = Media.type(r.path);
            } else {
                String text = reply.toString();
                body = text.getBytes(StandardCharsets.UTF_8);
                if (text.startsWith("<!DOCTYPE") || text.startsWith("<html")) {
                    type = "text/html; charset=utf-8";
                } else if (text.startsWith("{") || text.startsWith("[")) {
                    type = "application/json; charset=utf-8";
                }
            }
            if (r.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            body = new byte[0]; // a HEAD reply is headers only
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0)
                + ", seeded from " + new File(Store.SEED).getAbsolutePath());
    }
}
