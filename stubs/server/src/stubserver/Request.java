package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP/1.1 request as a proxy sees it: absolute-form ("POST http://host/tm/... HTTP/1.1"),
 * origin-form with a Host header, or CONNECT. The body (Content-Length or chunked) is read whole;
 * urlencoded and multipart form fields end up in {@link #params}, uploaded files in {@link #files}.
 */
final class Request {

    /** One uploaded file of a multipart body. */
    static final class Part {
        String filename;
        String contentType;
        byte[] data;
    }

    String method;
    String target;
    String host;
    String path;
    boolean http10;
    final Map<String, String> headers = new HashMap<String, String>();
    byte[] body = new byte[0];
    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, Part> files = new HashMap<String, Part>();

    /**
     * Reads the next request, or returns null when the peer closed the connection before one
     * began. tunnelHost is the CONNECT target the stream belongs to, or null.
     */
    static Request read(InputStream in, OutputStream out, String tunnelHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] first = line.split(" ");
        if (first.length < 3) {
            throw new IOException("bad request line: " + line);
        }
        Request req = new Request();
        req.method = first[0].toUpperCase(Locale.ROOT);
        req.target = first[1];
        req.http10 = "HTTP/1.0".equals(first[2]);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if ("CONNECT".equals(req.method)) {
            int colon = req.target.lastIndexOf(':');
            req.host = colon > 0 ? req.target.substring(0, colon) : req.target;
            return req;
        }
        String query = null;
        if (req.target.startsWith("/")) {
            String hostHeader = req.header("host");
            req.host = hostHeader != null ? hostHeader.replaceFirst(":\\d+$", "") : tunnelHost;
            int q = req.target.indexOf('?');
            req.path = q < 0 ? req.target : req.target.substring(0, q);
            query = q < 0 ? null : req.target.substring(q + 1);
        } else {
            try {
                URI uri = new URI(req.target);
                req.host = uri.getHost();
                req.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                query = uri.getRawQuery();
            } catch (URISyntaxException e) {
                throw new IOException("bad request target: " + req.target, e);
            }
        }
        req.path = URLDecoder.decode(req.path.replace("+", "%2B"), "UTF-8");
        if (query != null) {
            parseForm(query, req.params);
        }
        if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        req.readBody(in);
        req.parseBody();
        return req;
    }

    String header(String name) {
        return headers.get(name);
    }

    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** Whether the connection should stay open after the answer. */
    boolean keepAlive() {
        String c = header("connection");
        if (c == null) {
            c = header("proxy-connection");
        }
        if (http10) {
            return "keep-alive".equalsIgnoreCase(c);
        }
        return !"close".equalsIgnoreCase(c);
    }

    private void readBody(InputStream in) throws IOException {
        String te = header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new EOFException();
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    // Trailer lines up to the empty line.
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // ignored
                    }
                    break;
                }
                buf.write(readFully(in, size));
                readLine(in);
            }
            body = buf.toByteArray();
        } else if (header("content-length") != null) {
            body = readFully(in, Integer.parseInt(header("content-length")));
        }
    }

    private void parseBody() throws IOException {
        String type = header("content-type");
        if (type == null || body.length == 0) {
            return;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (lower.startsWith("multipart/form-data")) {
            int b = lower.indexOf("boundary=");
            if (b < 0) {
                throw new IOException("multipart without boundary");
            }
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            parseMultipart(boundary);
        }
    }

    /** Splits the body at "--boundary" lines; each part has headers, an empty line and its data. */
    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String filename = null;
            String contentType = null;
            for (String h : head.split("\r\n")) {
                String lh = h.toLowerCase(Locale.ROOT);
                if (lh.startsWith("content-disposition:")) {
                    name = attribute(h, "name");
                    filename = attribute(h, "filename");
                } else if (lh.startsWith("content-type:")) {
                    contentType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.contentType = contentType;
                    part.data = data;
                    files.put(name, part);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One line without its CR LF, as ISO-8859-1; null at end of stream before any byte. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c = in.read();
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n') {
            buf.write(c);
            c = in.read();
        }
        String s = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new EOFException();
            }
            off += r;
        }
        return b;
    }
}
