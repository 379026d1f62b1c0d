/*
 * Part of the local server stand-in: one request as the routes read it (host, path, query and form
 * values, uploaded files, cookies), with the store they answer from.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Exchange {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    public final Store store;
    /** Lower case, without the port: from the absolute URI of a proxied request, else the Host header. */
    public final String host;
    public final String path;
    /** The raw query string ("" when there is none). */
    public final String query;
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    /** Uploaded files by part name (a name may repeat). */
    public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    private final HttpExchange mExchange;

    Exchange(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        mExchange = exchange;
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = header("Host");
        }
        host = host == null ? "" : host.toLowerCase();
        this.host = host.contains(":") && !host.startsWith("[") ? host.substring(0, host.indexOf(':')) : host;
        path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        parseForm(query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, "UTF-8"));
        }
        String cookie = header("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    /** The first value of a query or form parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public int intParam(String name, int fallback) {
        return toInt(param(name), fallback);
    }

    /** The number in s (spaces around it allowed), else the fallback. */
    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Which app is asking, for answers that differ per user: the app's own id at the end of its
     * User-Agent ({@code dwcoc/<ver>/<release>/<model>/<app id>}), else the caller's address.
     */
    public String client() {
        String agent = header("User-Agent");
        return agent != null && agent.startsWith("dwcoc/") ? agent.substring(agent.lastIndexOf('/') + 1) : address();
    }

    /** The caller's address (the device). */
    public String address() {
        return "@" + mExchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private void parseForm(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void add(String key, String value) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
    }

    /** Form fields become params; file parts (with a filename) become files. */
    private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes("ISO-8859-1");
            if (head.contains("filename=")) {
                if (!files.containsKey(name.group(1))) {
                    files.put(name.group(1), new ArrayList<byte[]>());
                }
                files.get(name.group(1)).add(bytes);
            } else {
                add(name.group(1), new String(bytes, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
