// Backend stand-in for the app: a small HTTP server (JDK com.sun.net.httpserver) serving /api/, /bbs/ and the seed's pictures.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests call {@link #ensureStarted()} before the app's Constant class loads; {@link #lastSmsCode(String)} and
 * {@link #reset()} work from any class loader (Robolectric gives each sandbox its own copy of this class).
 */
public class StubServer {
    /** System property holding the root URL; the app's Constant reads it. Set once per JVM. */
    public static final String SERVER_PROPERTY = "elekta.server";

    private final Backend backend;

    private StubServer(Backend backend) {
        this.backend = backend;
    }

    /** Folder of seed.json and files/: property elekta.stub.dir, else stubs/server under the working directory. */
    static File dir() {
        String d = System.getProperty("elekta.stub.dir");
        return d != null ? new File(d) : new File(System.getProperty("user.dir"), "stubs/server");
    }

    /** Starts a new server on 127.0.0.1 (port 0 = any free one) and returns its root URL, ending "/". */
    public static String start(int port) {
        try {
            StubServer s = new StubServer(new Backend(dir()));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            String root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            System.out.println("[stub backend] serving " + root + "api/ and " + root + "bbs/ from " + dir().getAbsolutePath());
            return root;
        } catch (Exception e) {
            throw new IllegalStateException("stub backend could not start: " + e, e);
        }
    }

    /**
     * Once per JVM: if System property elekta.server is not set yet, starts a server on the port of property
     * elekta.stub.port (default: a free one) and sets elekta.server to its root. Returns the root.
     */
    public static String ensureStarted() {
        synchronized ("stub.backend.StubServer.lock") { // an interned literal: one lock for all class loaders
            String root = System.getProperty(SERVER_PROPERTY);
            if (root != null) return root;
            String[] out = new String[1];
            // started from a daemon thread, so the server's dispatcher thread is a daemon too
            Thread t = new Thread(() -> out[0] = start(Integer.getInteger("elekta.stub.port", 0)), "stub-backend-start");
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (out[0] == null) throw new IllegalStateException("stub backend did not start");
            System.setProperty(SERVER_PROPERTY, out[0]);
            return out[0];
        }
    }

    /** The last SMS code the in-process server "sent" to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return System.getProperty("elekta.stub.sms." + mobile);
    }

    /** Puts the server at System property elekta.server back to its seed state (codes, tokens, answers, likes, uploads). */
    public static void reset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY) + "stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("reset answered " + c.getResponseCode());
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("stub backend reset failed: " + e, e);
        }
    }

    /** Starts the server alone on port 8765 or args[0]. */
    public static void main(String[] args) {
        String root = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.setProperty(SERVER_PROPERTY, root);
        System.out.println(root);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Backend.Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (path.startsWith("/api/")) {
                List<Backend.Upload> files = new ArrayList<>();
                body(ex, p, files);
                r = backend.api(path.substring(5), p, ex.getRequestHeaders().getFirst("token"), files,
                        ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/bbs/") && "GET".equals(ex.getRequestMethod())) {
                r = backend.forum(p);
            } else if (path.equals("/stub/reset")) {
                backend.reset();
                r = Backend.Reply.of(200, "text/plain;charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                r = Backend.Reply.of(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Backend.Reply.of(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** JSON object of fields, multipart/form-data (fields and files) or a urlencoded form. */
    private static void body(HttpExchange ex, Map<String, String> p, List<Backend.Upload> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), p, files);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(text, p);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"((?:[^\"\\\\]|\\\\.)*)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"((?:[^\"\\\\]|\\\\.)*)\"", Pattern.CASE_INSENSITIVE);

    /** Parts without a file name are fields; the others (named by their local path in the app) are files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Backend.Upload> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // after CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, Math.max(start, headEnd));
            if (headEnd < 0 || next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String disposition = "";
            for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
            Matcher n = NAME.matcher(disposition.substring(disposition.indexOf(':') + 1)), f = FILE_NAME.matcher(disposition);
            String name = n.find() ? n.group(1).replace("\\\"", "\"") : "";
            String fileName = f.find() ? f.group(1).replace("\\\"", "\"") : "";
            if (fileName.isEmpty() && !name.contains("/")) p.put(name, new String(content, StandardCharsets.UTF_8));
            else files.add(new Backend.Upload(name, fileName, content));
            pos = next + delim.length;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
