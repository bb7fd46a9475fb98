// Stand-in for the app's backend: one request to the stand-in server, its fields and who sends it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

    /** A file part of a multipart request. */
    public static final class Part {
        public final String filename;
        public final String type;
        public final byte[] bytes;

        public Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final String action;
    /** The POST's `params` JSON; empty when absent or not an object. */
    public final JsonObject params;
    public final State state;
    private final boolean post;
    private final Map<String, String> fields;
    private final Map<String, Part> files;
    private final String base;

    private Req(StandInServer s, boolean post, Map<String, String> fields, Map<String, Part> files) {
        this.state = s.state;
        this.base = s.base;
        this.post = post;
        this.fields = fields;
        this.files = files;
        this.action = field("action");
        JsonObject p = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(field("params"));
            if (e.isJsonObject()) {
                p = e.getAsJsonObject();
            }
        } catch (RuntimeException bad) {
            // not JSON: no params
        }
        this.params = p;
    }

    /** POST: a form-urlencoded UTF-8 body, or multipart/form-data with text fields and file parts. */
    static Req post(StandInServer s, HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), fields, files);
        } else {
            pairs(new String(body, StandardCharsets.UTF_8), fields);
        }
        return new Req(s, true, fields, files);
    }

    /** GET: the query, which the app does not URL-encode. */
    static Req get(StandInServer s, HttpExchange ex) {
        Map<String, String> fields = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            pairs(q, fields);
        }
        return new Req(s, false, fields, new HashMap<>());
    }

    /** A form or query field; "" when absent. */
    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** A file part of a multipart POST, or null. */
    public Part file(String name) {
        return files.get(name);
    }

    /** A params value as text; "" when absent. */
    public String str(String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A params value as a number (numbers sent as text too); def when absent or not a number. */
    public int num(String key, int def) {
        try {
            return params.get(key).getAsInt();
        } catch (RuntimeException absent) {
            return def;
        }
    }

    /** The logged-in user's id, or "": POST UserID with a token valid for that user; GET userid. */
    public String userId() {
        if (!post) {
            return field("userid");
        }
        String id = field("UserID");
        return !id.isEmpty() && state.tokenValid(id, field("token")) ? id : "";
    }

    /** The device: POST uuid, GET identid. */
    public String deviceKey() {
        return field(post ? "uuid" : "identid");
    }

    /** Key of the asker's data in State: "u:" + userId when logged in, else "d:" + device. */
    public String owner() {
        String u = userId();
        return u.isEmpty() ? "d:" + deviceKey() : "u:" + u;
    }

    /** The full address of a path on this server; an address (or "") stays as it is. */
    public String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static void pairs(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Lenient: raw UTF-8 bytes read as Latin-1 are mended; a value that is not valid %-encoding stays raw. */
    private static String decode(String s) {
        if (s.chars().anyMatch(c -> c > 0x7f && c <= 0xff)) {
            s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException raw) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head);
            Matcher f = FILENAME.matcher(head);
            Matcher t = TYPE.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    files.put(n.group(1), new Part(f.group(1), t.find() ? t.group(1) : "application/octet-stream", content));
                } else {
                    fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
