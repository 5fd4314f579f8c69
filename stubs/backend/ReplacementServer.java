// Stand-in for the app's company backend (user service, company services, STS credentials and the OSS object
// store): a small HTTP server on loopback that speaks the app's own protocol over an in-memory store.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One dispatcher for every path. API paths end in "stateless/..." or "stateful/..." after the host's own prefix
 * ("user/" for the user service, the company path for a company host); "sts/auth" gives OSS credentials and
 * "chattb/..." is the object store's bucket. Paths are read relative to the working directory, the repository root:
 * the AES key and IV from src/main/assets/a, the seed data from stubs/backend/data.json.
 */
public class ReplacementServer {

    /** An endpoint: reads the call's parameters and the store, returns the reply's data. */
    interface Api {
        JsonElement handle(Call call);
    }

    /** A refused call: the reply carries type 0, this code and message (code 100 is shown as a toast). */
    static final class ApiError extends RuntimeException {
        final int code;
        /** The HTTP status: 200 for the calls the app checks by type and code, an error for those it does not. */
        int status = 200;

        ApiError(String message) {
            this(100, message);
        }

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The logged-in user and the company a token works for. */
    static final class Session {
        final long uid;
        long companyId;

        Session(long uid, long companyId) {
            this.uid = uid;
            this.companyId = companyId;
        }
    }

    /** One API call: the decrypted parameters, the session, and what the reply should carry besides data. */
    static final class Call {
        final ReplacementServer server;
        final Store store;
        final JsonObject params;
        final Session session;
        String message = "操作成功";
        String token;

        Call(ReplacementServer server, JsonObject params, Session session) {
            this.server = server;
            this.store = server.store;
            this.params = params;
            this.session = session;
        }

        String p(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) throw new ApiError("缺少参数" + key);
            return e.getAsString();
        }

        String opt(String key, String def) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? def : e.getAsString();
        }

        long num(String key) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误" + key);
            }
        }

        long uid() {
            return session.uid;
        }

        JsonObject company() {
            return store.company(session.companyId);
        }
    }

    static final class Request {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        /** Header names in lower case. */
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    static final class Response {
        int status = 200;
        /** Header names exactly as sent: the OSS SDK reads "ETag" and "Content-Type" case-sensitively. */
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }
    }

    final Store store;
    final ObjectStore objects;
    /** The server's clock: attendance judges punches by it (a run keeps the system's; a test may fix one). */
    public volatile java.time.Clock clock = java.time.Clock.systemDefaultZone();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Verification codes by phone, as an SMS gateway would have sent them. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final byte[] key, iv;
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });

    private ReplacementServer(int port) throws IOException {
        String a = new String(Files.readAllBytes(Paths.get("src/main/assets/a")), StandardCharsets.UTF_8);
        key = a.substring(0, 32).getBytes(StandardCharsets.UTF_8);
        iv = a.substring(32, 48).getBytes(StandardCharsets.UTF_8);
        store = new Store(Paths.get("stubs/backend/data.json"));
        objects = new ObjectStore(this);
        UserApi.register(this);
        FileCloudApi.register(this);
        NoticeApi.register(this);
        AttendanceApi.register(this);
        ApproveApi.register(this);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers.execute(this::acceptLoop);
    }

    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("replacement server: " + e, e);
        }
    }

    /**
     * Starts on a free port and points the app at it: "cochat.user.url" is the user service's base URL,
     * "cochat.oss.endpoint" the OSS endpoint (this server's root; a loopback IP makes the SDK use path-style
     * URLs, http://127.0.0.1:PORT/chattb/KEY).
     */
    public static ReplacementServer startForApp() {
        ReplacementServer server = start(0);
        System.setProperty("cochat.user.url", server.url() + "user/");
        System.setProperty("cochat.oss.endpoint", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + server.url() + " (user service " + server.url() + "user/)");
        Thread.currentThread().join();
    }

    void route(String path, Api api) {
        routes.put(path, api);
    }

    String issueToken(long uid, long companyId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(uid, companyId));
        return token;
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- the app's protocol ----

    String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private Response handle(Request rq) {
        String path = rq.path.substring(1);
        if (path.equals("sts/auth")) return objects.credentials();
        if (path.startsWith(ObjectStore.BUCKET + "/")) return objects.handle(rq, path.substring(ObjectStore.BUCKET.length() + 1));
        int at = path.indexOf("stateless/");
        if (at < 0) at = path.indexOf("stateful/");
        Api api = at < 0 ? null : routes.get(path.substring(at));
        if (api == null) return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return call(rq, path.substring(at), api);
    }

    private Response call(Request rq, String route, Api api) {
        JsonObject params = new JsonObject();
        Session session = null;
        JsonObject reply;
        Call call = null;
        try {
            String sign = form(rq.body).get("sign");
            if (sign != null) params = new JsonParser().parse(decrypt(sign)).getAsJsonObject();
            if (route.startsWith("stateful/")) {
                session = sessions.get(rq.headers.getOrDefault("token", ""));
                if (session == null) {
                    log(rq.method + " " + rq.path + " -> token not valid");
                    return envelope(401, 0, -9999, "登录已失效，请重新登录", null, null);
                }
            }
            call = new Call(this, params, session);
            JsonElement data;
            synchronized (store) {
                data = api.handle(call);
            }
            log(rq.method + " " + rq.path + " -> ok");
            return envelope(200, 1, 0, call.message, data, call.token);
        } catch (ApiError e) {
            log(rq.method + " " + rq.path + " -> " + e.code + " " + e.getMessage());
            return envelope(e.status, 0, e.code, e.getMessage(), null, null);
        } catch (Exception e) {
            log(rq.method + " " + rq.path + " -> bad request: " + e);
            return envelope(400, 0, 400, "请求无效", null, null);
        }
    }

    /** The encrypted {type, code, message, data} reply, and the token header when one is issued. */
    private Response envelope(int status, int type, int code, String message, JsonElement data, String token) {
        JsonObject body = Store.o("type", type, "code", code, "message", message, "data", data);
        Response r = new Response(status, "text/plain; charset=utf-8", encrypt(body.toString()).getBytes(StandardCharsets.UTF_8));
        if (token != null) r.headers.put("token", token);
        return r;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    // ---- HTTP/1.1, one request per connection ----

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                workers.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket client = s; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            Request rq = new Request();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            rq.method = line[0];
            String target = line[1];
            int q = target.indexOf('?');
            rq.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    rq.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) rq.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            int length = Integer.parseInt(rq.headers.getOrDefault("content-length", "0"));
            rq.body = in.readNBytes(length);
            Response r = handle(rq);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.status).append(r.status < 300 ? " OK" : " Error").append("\r\n");
            for (Map.Entry<String, String> h : r.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!rq.method.equals("HEAD")) out.write(r.body);
            out.flush();
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) if (b != '\r') line.write(b);
        return line.toString(StandardCharsets.UTF_8);
    }
}
