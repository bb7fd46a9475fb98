/*
 * Builds a multipart/form-data body in memory: each add call appends one part, opened by the
 * boundary line, to a byte buffer, and getBody returns those parts followed by the closing
 * boundary. getContentType gives the matching header value, and it has to be sent with this body
 * because both carry the same boundary.
 */
package com.ralrarix.soccermaster.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * multipart/form-data 请求体
 */
public class MultipartEntity {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Made from the creation time in milliseconds and fixed for this entity's lifetime.
     */
    private final String boundary = "----SoccerBoundary" + System.currentTimeMillis();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addStringPart(String name, String value) {
        // A null value is written as an empty part rather than the text null.
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n");
    }

    public void addFilePart(String name, File file) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A read failure is only printed, and the part keeps whatever bytes were copied before
            // it, so the body still builds with a short or empty file.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Ends the file bytes with CRLF before the next boundary line.
        write("\r\n");
    }

    private void write(String s) {
        byte[] b = s.getBytes(UTF8);
        out.write(b, 0, b.length);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Copies the buffer instead of finishing it, so it can be called more than once, each time
     * adding the closing --boundary-- line; parts added later show up in later calls.
     */
    public byte[] getBody() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] parts = out.toByteArray();
        all.write(parts, 0, parts.length);
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF8);
        all.write(end, 0, end.length);
        return all.toByteArray();
    }
}
