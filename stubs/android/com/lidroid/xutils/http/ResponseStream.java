// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the answer of a blocking request
// (HttpUtils.sendSync). The body is read once; readString keeps the text for later calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ResponseStream {
    private final HttpURLConnection connection;
    private final int statusCode;
    private boolean consumed;
    private String text;

    public ResponseStream(HttpURLConnection connection, int statusCode) {
        this.connection = connection;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The body as text, in the charset the Content-Type names (UTF-8 if none). */
    public String readString() throws IOException {
        if (text != null) {
            return text;
        }
        InputStream in = body();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            text = new String(out.toByteArray(), charset(connection.getContentType()));
        } finally {
            close(in);
        }
        return text;
    }

    /** Writes the body to savePath (its folder is created if missing). */
    public void readFile(String savePath) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = body();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            close(in);
        }
    }

    private InputStream body() throws IOException {
        if (consumed) {
            throw new IOException("response body already read");
        }
        consumed = true;
        return connection.getInputStream();
    }

    private void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
            // the body has been read
        }
        connection.disconnect();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** The charset parameter of a Content-Type value, or UTF-8. */
    static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    if (cs.length() > 0) {
                        return cs;
                    }
                }
            }
        }
        return "UTF-8";
    }
}
