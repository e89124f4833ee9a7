// Stand-in for the portal server (the real portal can't be had): an HTTP server on a free loopback
// port that checks the SDK version and the photo checks the way the library sends them.
package hc.mhis.paic.com.essclibrary;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class PortalServer {
    private static final List<String> SERVICES =
            Arrays.asList("ecard/v1/sign/check/photo", "ecard/v1/auth/face", "ecard/v1/photo/valid");

    private final String minVersion;
    private final HttpServer server;

    /** Answers the version check with "000000" for versions not below minVersion. */
    public PortalServer(String minVersion) throws IOException {
        this.minVersion = minVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/portal/token/check", this::checkVersion);
        server.createContext("/portal/forward", this::forward);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void checkVersion(HttpExchange exchange) throws IOException {
        String version = readJson(exchange).getString("_sdk_version");
        if (version != null && compareVersions(version, minVersion) >= 0) {
            answer(exchange, "000000", "ok");
        } else {
            answer(exchange, "100001", "SDK version " + version + " is below " + minVersion);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private void forward(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String service = query != null && query.startsWith("service=") ? query.substring(8) : "";
        JSONObject body = readJson(exchange);
        String token = exchange.getRequestHeaders().getFirst("X-TOKEN");
        String failure = null;
        if (!SERVICES.contains(service)) {
            failure = "unknown service " + service;
        } else if (!("/" + service).equals(exchange.getRequestHeaders().getFirst("SERVICE"))) {
            failure = "SERVICE header does not match " + service;
        } else if (token == null || token.isEmpty()) {
            failure = "X-TOKEN is empty";
        } else if (isEmpty(body.getString("aac002")) || isEmpty(body.getString("aac003"))) {
            failure = "aac002 and aac003 are required";
        } else if (!"JPEG".equals(body.getString("aae586"))) {
            failure = "aae586 must be JPEG";
        } else if (!isJpeg(body.getString("aac201"))) {
            failure = "aac201 is not a Base64 JPEG";
        }
        if (failure == null) {
            answer(exchange, "000000", service);
        } else {
            answer(exchange, "200001", failure);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean isJpeg(String base64) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(base64);
            return image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8
                    && ImageIO.read(new ByteArrayInputStream(image)) != null;
        } catch (IllegalArgumentException | NullPointerException | IOException e) {
            return false;
        }
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject json = JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            return json == null ? new JSONObject() : json;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String msgCode, String msg) throws IOException {
        JSONObject json = new JSONObject();
        json.put("msgCode", msgCode);
        json.put("msg", msg);
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
