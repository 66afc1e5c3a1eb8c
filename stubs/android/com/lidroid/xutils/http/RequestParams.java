// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body parameters of a request,
// sent form-urlencoded (UTF-8), or as multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps only body parameters and encodes the body into a byte array. The xUtils 2 class
 * also takes headers and query-string parameters, and it gives HttpUtils an HttpEntity.
 */
public class RequestParams {
    private static final String CHARSET = "UTF-8";

    private final List<Param> bodyParams = new ArrayList<Param>();
    private final String boundary = "----xUtilsFormBoundary" + Long.toHexString(System.nanoTime());

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        bodyParams.add(new Param(name, null, file, mimeType));
    }

    /** Content-Type header matching {@link #toBody()}; used by HttpUtils. */
    public String getContentType() {
        if (hasFile()) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    /** The encoded request body; used by HttpUtils. */
    public byte[] toBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!hasFile()) {
            StringBuilder sb = new StringBuilder();
            for (Param p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.name, CHARSET)).append('=');
                if (p.value != null) {
                    sb.append(URLEncoder.encode(p.value, CHARSET));
                }
            }
            out.write(sb.toString().getBytes(CHARSET));
            return out.toByteArray();
        }
        for (Param p : bodyParams) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
            if (p.file != null) {
                head.append("; filename=\"").append(p.file.getName()).append('"').append("\r\n");
                head.append("Content-Type: ")
                        .append(p.mimeType != null ? p.mimeType : "application/octet-stream").append("\r\n");
            } else {
                head.append("\r\n").append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(CHARSET));
            if (p.file != null) {
                InputStream in = new FileInputStream(p.file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else if (p.value != null) {
                out.write(p.value.getBytes(CHARSET));
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    private boolean hasFile() {
        for (Param p : bodyParams) {
            if (p.file != null) {
                return true;
            }
        }
        return false;
    }

    private static final class Param {
        final String name;
        final String value;
        final File file;
        final String mimeType;

        Param(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
