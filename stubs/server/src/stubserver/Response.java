package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One answer: status, headers and a body that is always sent with Content-Length. */
final class Response {

    final int status;
    final String reason;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final byte[] body;

    Response(int status, String reason, String contentType, byte[] body) {
        this.status = status;
        this.reason = reason;
        this.body = body;
        headers.put("Content-Type", contentType);
    }

    static Response json(String json) {
        return new Response(200, "OK", "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Response text(String text) {
        return text(200, "OK", text);
    }

    static Response text(int status, String reason, String text) {
        return new Response(status, reason, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Response notFound(String what) {
        return text(404, "Not Found", "404 not found: " + what);
    }

    void write(OutputStream out, boolean keepAlive) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
