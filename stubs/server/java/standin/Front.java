// Stand-in for the app's backend: takes the app's connections and hands them to the HttpServer.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The app puts JSON into GET queries unencoded (action=503&params={"newsid":4}), which its backend takes but the JDK's
 * HttpServer refuses (400, URISyntaxException). The front listens on the server's port, escapes such characters in
 * each request line and passes the connection on to the HttpServer, one request per connection.
 */
final class Front {

    private Front() {
    }

    /** Accepts connections on front for the HttpServer at port inner, on a thread of its own. */
    static void start(ServerSocket front, int inner, boolean daemon) {
        Thread t = new Thread(() -> {
            while (true) {
                Socket app;
                try {
                    app = front.accept();
                } catch (IOException closed) {
                    return;
                }
                Thread c = new Thread(() -> relay(app, inner), "stand-in front");
                c.setDaemon(true);
                c.start();
            }
        }, "stand-in front");
        t.setDaemon(daemon);
        t.start();
    }

    private static void relay(Socket app, int inner) {
        try (Socket a = app; Socket http = new Socket(InetAddress.getLoopbackAddress(), inner)) {
            InputStream in = a.getInputStream();
            String[] request = head(in);
            if (request == null) {
                return;
            }
            request[0] = requestLine(request[0]);
            OutputStream to = http.getOutputStream();
            to.write(closing(request));
            Thread body = new Thread(() -> {
                try {
                    in.transferTo(to);
                } catch (IOException done) {
                    // the exchange is over
                }
            }, "stand-in front");
            body.setDaemon(true);
            body.start();
            // the answer says so too, or the app would keep the connection for its next request
            InputStream back = http.getInputStream();
            String[] answer = head(back);
            if (answer != null) {
                a.getOutputStream().write(closing(answer));
                back.transferTo(a.getOutputStream());
            }
        } catch (IOException e) {
            // the app went away
        }
    }

    /** The lines of a head up to its blank line (read as Latin-1), or null when the stream ends first. */
    private static String[] head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        byte[] h;
        do {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            h = head.toByteArray();
        } while (h.length < 4 || h[h.length - 4] != '\r' || h[h.length - 3] != '\n' || h[h.length - 2] != '\r' || h[h.length - 1] != '\n');
        return head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
    }

    /** The head again, with Connection: close in place of any Connection header. */
    private static byte[] closing(String[] lines) {
        StringBuilder out = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                out.append("\r\n").append(lines[i]);
            }
        }
        return out.append("\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** "GET <target> HTTP/1.1" with what a URI may not hold in the target %-escaped (bytes read as Latin-1). */
    static String requestLine(String line) {
        int from = line.indexOf(' ');
        int to = line.lastIndexOf(' ');
        if (from < 0 || to <= from) {
            return line;
        }
        StringBuilder s = new StringBuilder(line.substring(0, from + 1));
        String target = line.substring(from + 1, to);
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c > 0x7e || c <= 0x20 || "\"{}|\\^`<>".indexOf(c) >= 0
                    || c == '%' && !(i + 2 < target.length() && hex(target.charAt(i + 1)) && hex(target.charAt(i + 2)));
            s.append(escape ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return s.append(line.substring(to)).toString();
    }

    private static boolean hex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
