package site;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to /mobile/: its parameters (query, form or multipart text fields), multipart
 * file parts, the fushite cookie it sent, and the fushite cookie to set in the reply.
 */
public final class Call {
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    /** Multipart parts that carry a filename (e.g. Thumbnail1_1), as bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The fushite cookie the app sent, or null. */
    public final String cookie;
    /** Session found by Site.sessionMember, or null. */
    SiteState.Session session;
    /** fushite value to set in the reply, or null. */
    String setCookie;

    private Call(String method, String path, String cookie) {
        this.method = method;
        this.path = path;
        this.cookie = cookie;
    }

    /** The parameter's value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** Sets the fushite cookie in the reply (dropped if the call is refused). */
    public void setCookie(String value) {
        setCookie = value;
    }

    static Call read(HttpExchange ex) throws IOException {
        Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                fushite(ex.getRequestHeaders().get("Cookie")));
        // The app's GET query is built by java.net.URI, which percent-quotes but leaves '+' as is,
        // so a '+' in a query is a plus sign, not a space.
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query.replace("+", "%2B"), call.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = headerAttr(type, "boundary");
            if (boundary != null) parseMultipart(body, boundary, call);
        } else if (body.length > 0) {
            // application/x-www-form-urlencoded, UTF-8 ('+' is a space here)
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static String fushite(java.util.List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String pair : header.split("[;,]")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals("fushite")) {
                    return pair.substring(eq + 1).trim().replace("\"", "");
                }
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** attr="value" or attr=value inside a header value, or null. */
    private static String headerAttr(String header, String attr) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headersEnd = indexOf(body, blankLine, start);
            if (headersEnd >= 0 && headersEnd < end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String disposition = "";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
                }
                String name = headerAttr(disposition, "name");
                String filename = headerAttr(disposition, "filename");
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
                if (name != null) {
                    if (filename != null) call.files.put(name, content);
                    else call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
