// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.taltevo.android.volley.vendor.storage.UploadedUri;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content server: {@code POST /upload/<type>?token=...} (multipart, part "upload_file") stores
 * the file and answers {uri, url}; {@code GET /files/<n>/<name>} serves it back. The content URI is
 * {@code cs://<n>/<type>/<name>}; other parts turn it into the URL with {@link #urlOf(String)}.
 */
public class Uploads implements StandInServer.Endpoints {

    public static class StoredFile {
        public final String type;
        public final String name;
        public final byte[] data;
        public final long ownerId;

        StoredFile(String type, String name, byte[] data, long ownerId) {
            this.type = type;
            this.name = name;
            this.data = data;
            this.ownerId = ownerId;
        }
    }

    private StandInServer server;
    public final List<StoredFile> files = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.onRaw("/upload", this::upload);
        server.onRaw("/files", this::download);
    }

    /** Stores a file as an upload of the user ownerId does; returns its content URI. */
    public String store(String type, String name, byte[] data, long ownerId) {
        synchronized (files) {
            files.add(new StoredFile(type, name, data, ownerId));
            return "cs://" + files.size() + "/" + type + "/" + name;
        }
    }

    /** The download URL of a content URI (a URL is returned as it is). */
    public String urlOf(String uri) {
        if (uri == null || !uri.startsWith("cs://")) {
            return uri;
        }
        String[] parts = uri.substring(5).split("/", 3);
        try {
            // percent-encoded, as a content server gives it (clients refuse raw non-ASCII paths)
            return server.getBaseUrl() + "/files/" + parts[0] + "/" + java.net.URLEncoder.encode(parts[2], "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void upload(HttpExchange exchange, String path, Map<String, String> params, String contentType, byte[] body)
            throws IOException {
        JsonObject envelope = new JsonObject();
        Account account = server.accountOf(params.get("token"));
        String type = path.substring("/upload/".length());
        byte[][] part = account == null ? null : filePart(contentType, body);
        if (account == null) {
            envelope.addProperty("errorCode", 401);
            envelope.addProperty("errorDescription", "unauthorized");
        } else if (part == null) {
            envelope.addProperty("errorCode", CoreEndpoints.ERR_INPUT);
            envelope.addProperty("errorDescription", "no upload_file");
        } else {
            String uri = store(type, new String(part[0], StandardCharsets.UTF_8), part[1], account.id);
            UploadedUri uploaded = new UploadedUri();
            uploaded.setUri(uri);
            uploaded.setUrl(urlOf(uri));
            envelope.addProperty("errorCode", 200);
            envelope.addProperty("errorDescription", "OK");
            envelope.add("response", server.gson().toJsonTree(uploaded));
        }
        server.log("POST " + path + " -> " + envelope.get("errorCode"));
        server.sendJson(exchange, envelope);
    }

    private void download(HttpExchange exchange, String path, Map<String, String> params, String contentType, byte[] body)
            throws IOException {
        String[] parts = path.split("/", 4);
        StoredFile file = null;
        synchronized (files) {
            try {
                int n = Integer.parseInt(parts[2]);
                file = n >= 1 && n <= files.size() ? files.get(n - 1) : null;
            } catch (RuntimeException e) {
                // not found
            }
        }
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String mime = URLConnection.guessContentTypeFromName(file.name);
        StandInServer.send(exchange, 200, mime == null ? "application/octet-stream" : mime, file.data);
    }

    /** {file name, bytes} of the part named upload_file, or null. */
    private static byte[][] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"upload_file\"")) {
                int f = headers.indexOf("filename=\"");
                String name = f < 0 ? "file" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                return new byte[][]{name.getBytes(StandardCharsets.UTF_8), data};
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
