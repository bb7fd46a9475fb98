// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers the app's requests.
package standin;

/*
 * How to add an action
 * --------------------
 * 1. Put the actions of an area in a class of their own (e.g. NewsActions) with
 *        static void register(StandInServer s) {
 *            s.post("106", NewsActions::list);   // POST /action/NewMobileHandler.ashx, form field action=106
 *            s.get("190", NewsActions::topics);  // GET /Ajax/Soccer.ashx?action=190&...
 *        }
 *    and add "NewsActions.register(this);" to the constructor below (action numbers are examples).
 * 2. An action is an Action: JsonObject handle(Req r). It reads r.field(name) (form or query fields),
 *    r.params (the POST's `params` JSON, empty when absent; r.str / r.num read it), r.file(name)
 *    (multipart file parts), r.userId() / r.deviceKey() / r.owner() (who asks), r.state (the
 *    in-memory data: r.state.of(owner, key, init), tokens, uploads) and r.url(path) (this server's
 *    address). It returns Action.ok() with fields added (o.add("Data", ...)) or Action.fail(code, msg).
 *    Actions run one at a time (under the State's lock), so they need no locking of their own.
 *    Answers leave out keys whose value is JsonNull, unless the action is registered with getKeepingNulls.
 * 3. Seed data: StandInServer.load("name.json", type) reads stubs/server/data/name.json with Gson.
 * Run alone from the project root: java -cp <gson.jar>:<classes> standin.StandInServer
 * Tests call StandInServer.ensureStarted() (once per JVM, guarded on the port).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {

    static final Path DATA = Paths.get("stubs", "server", "data");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** For answers that must keep an explicit "Key": null (GSON leaves such keys out). */
    static final Gson GSON_NULLS = GSON.newBuilder().serializeNulls().create();
    /** JVM-wide, so a test reaches the server even when another class loader started it. */
    static final String VERSION_PROPERTY = "standin.version";
    /** JVM-wide too: the action (POST number or GET name) that is refused, as a busy server refuses it. */
    static final String BUSY_PROPERTY = "standin.busy";

    final State state = new State();
    final String base;
    private final Map<String, Action> posts = new HashMap<>();
    private final Map<String, Action> gets = new HashMap<>();
    private final Set<Action> keepingNulls = new HashSet<>();

    private StandInServer(int port) {
        base = "http://127.0.0.1:" + port;
        CoreActions.register(this);
        LiveScoreActions.register(this);
        AccountActions.register(this);
        NewsActions.register(this);
        CommunityActions.register(this);
        CustomActions.register(this);
        OldActions.register(this);
    }

    /** Registers a POST action of the main server. */
    public void post(String action, Action a) {
        posts.put(action, a);
    }

    /** Registers a GET action of the data server. */
    public void get(String action, Action a) {
        gets.put(action, a);
    }

    /** Registers a GET action whose answers keep the JSON nulls it puts in them (JsonNull.INSTANCE). */
    public void getKeepingNulls(String action, Action a) {
        get(action, a);
        keepingNulls.add(a);
    }

    public static void main(String[] args) throws IOException {
        start(port(), false);
        System.out.println("stand-in server at http://127.0.0.1:" + port());
    }

    /** Starts the server unless something already answers on its port (another class loader's copy). */
    public static synchronized void ensureStarted() {
        int port = port();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return;
        } catch (IOException notYet) {
            // nobody listens: start it
        }
        try {
            start(port, true);
        } catch (BindException raced) {
            // another class loader started it meanwhile
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: publishes version data (keys of version.json) over the data file; null goes back to the file. */
    public static void publishVersion(String json) {
        if (json == null) {
            System.clearProperty(VERSION_PROPERTY);
        } else {
            System.setProperty(VERSION_PROPERTY, json);
        }
    }

    /** Test hook: refuses this action with Code 1 from now on; null refuses none. */
    public static void busy(String action) {
        if (action == null) {
            System.clearProperty(BUSY_PROPERTY);
        } else {
            System.setProperty(BUSY_PROPERTY, action);
        }
    }

    static int port() {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("src", "main", "assets", "server.dat"), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("server.dat unreadable (run from the project root)", e);
        }
        return Integer.parseInt(p.getProperty("PORT").trim());
    }

    private static void start(int port, boolean daemon) throws IOException {
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Front.start(front, http.getAddress().getPort(), daemon);
        StandInServer s = new StandInServer(port);
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(daemon);
            return t;
        }));
        if (daemon) {
            // the dispatcher thread inherits daemon from its starter, so it won't keep a test JVM alive
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            http.start();
        }
    }

    /** Reads a seed file of stubs/server/data with Gson. */
    static <T> T load(String name, Type type) {
        try (Reader in = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/action/NewMobileHandler.ashx")) {
                // the app GETs some actions (503) from the main server too, with the fields in the query
                answer(ex, ex.getRequestMethod().equals("GET") ? Req.get(this, ex) : Req.post(this, ex), posts);
            } else if (path.equals("/Ajax/Soccer.ashx")) {
                answer(ex, Req.get(this, ex), gets);
            } else if (path.startsWith("/app/") && !path.contains("..") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(DATA.resolve(path.substring(1))));
            } else if (path.startsWith("/h5/") && name.endsWith(".zip")) {
                send(ex, 200, "application/zip", zip(DATA.resolve("h5")));
            } else if (path.startsWith("/upload/") && state.uploaded(name) != null) {
                Req.Part p = state.uploaded(name);
                send(ex, 200, p.type, p.bytes);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Req r, Map<String, Action> actions) throws IOException {
        Action a = actions.get(r.action);
        JsonObject out;
        if (a == null) {
            out = Action.fail(1, "未知的请求 action=" + r.action);
        } else if (r.action.equals(System.getProperty(BUSY_PROPERTY))) {
            out = Action.fail(1, "服务器繁忙，请稍后再试");
        } else {
            synchronized (state) {
                try {
                    out = a.handle(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = Action.fail(1, "服务器出错: " + e);
                }
            }
        }
        Gson g = keepingNulls.contains(a) ? GSON_NULLS : GSON;
        send(ex, 200, "application/json; charset=utf-8", g.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** A zip of the folder's content: every directory entry first, then the files. */
    static byte[] zip(Path root) throws IOException {
        List<Path> all;
        try (Stream<Path> s = Files.walk(root)) {
            all = s.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Path p : all) {
                if (Files.isDirectory(p)) {
                    z.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/') + "/"));
                    z.closeEntry();
                }
            }
            for (Path p : all) {
                if (Files.isRegularFile(p)) {
                    z.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
                    z.write(Files.readAllBytes(p));
                    z.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}
