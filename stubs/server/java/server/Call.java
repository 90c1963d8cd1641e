// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Call {
    static final int MISSING = 251, TOKEN = 252, FAILED = 254;

    static class Fail extends RuntimeException {
        final int status;
        Object body;

        Fail(int status, String info) {
            super(info);
            this.status = status;
        }
    }

    /** A reply with its own status, info and body (thrown like a failure). */
    static Fail reply(int status, String info, Object body) {
        Fail f = new Fail(status, info);
        f.body = body;
        return f;
    }

    private final CabsServer server;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    Call(CabsServer server, HttpExchange ex, byte[] body) throws Exception {
        this.server = server;
        form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && b.find()) {
            multipart(body, b.group(1));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    String opt(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return !opt(name).isEmpty();
    }

    /** Sent at all, even empty (has() counts an empty parameter as not sent). */
    boolean sent(String name) {
        return params.containsKey(name);
    }

    String need(String name) {
        if (!has(name)) throw new Fail(MISSING, "missing parameter " + name);
        return opt(name);
    }

    long num(String name, long def) {
        try {
            return has(name) ? Long.parseLong(opt(name)) : def;
        } catch (NumberFormatException e) {
            throw new Fail(MISSING, "bad parameter " + name);
        }
    }

    double dbl(String name) {
        try {
            return Double.parseDouble(need(name));
        } catch (NumberFormatException e) {
            throw new Fail(MISSING, "bad parameter " + name);
        }
    }

    byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null || data.length == 0) throw new Fail(MISSING, "missing file " + name);
        return data;
    }

    String fileExt(String name) {
        Matcher m = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(String.valueOf(fileNames.get(name)));
        return m.find() ? m.group(1).toLowerCase() : ".bin";
    }

    JSONObject user() {
        JSONObject u = server.users.get(need("userid"));
        if (u == null || !u.optString("token").equals(need("token"))) {
            throw new Fail(TOKEN, "please log in again");
        }
        return u;
    }

    JSONArray page(List<JSONObject> list) {
        long offset = Math.max(0, num("offset", 0)), size = Math.max(0, num("pagesize", 20));
        JSONArray out = new JSONArray();
        for (long i = offset; i < list.size() && i < offset + size; i++) out.put(list.get((int) i));
        return out;
    }

    static Fail fail(String info) {
        return new Fail(FAILED, info);
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject copy(JSONObject o, String... without) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        for (String k : without) c.remove(k);
        return c;
    }

    static Object parse(String json) throws Exception {
        return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
    }

    static JSONObject envelope(int sn, int status, String info, Object body) throws Exception {
        return obj("header", obj("code", (sn << 8) | status, "info", info), "body", body);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void form(String s) throws Exception {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0 && at + delim.length + 2 <= b.length && b[at + delim.length] != '-') {
            int start = at + delim.length + 2;
            int next = indexOf(b, delim, start);
            int head = indexOf(b, gap, start);
            if (next < 0 || head < 0 || head > next) return;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), data);
                    fileNames.put(name.group(1), file.group(1));
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
