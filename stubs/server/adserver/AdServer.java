package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the maker's ad-report server, on loopback.
 * /api/ad/report checks sign = md5(secret + time) and needs a type; each report is printed on
 * one line. /api/ad/ks_pay_rule answers the money of the app key's rule.
 * Run: java stubs/server/adserver/AdServer.java PORT APP_KEY=MONEY ...
 * The signing secret is the setting -Dadserver.secret, by default the client's.
 */
public class AdServer {
    private final String secret = System.getProperty("adserver.secret", "SIGN_SECRET_PLACEHOLDER");
    private final Map<String, String> rules;
    private final HttpServer server;
    /** the reports accepted, in order */
    public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

    public AdServer(int port, Map<String, String> rules) throws IOException {
        this.rules = rules;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/ad/report", exchange -> answer(exchange, report(form(exchange))));
        server.createContext("/api/ad/ks_pay_rule", exchange -> answer(exchange, payRule(form(exchange))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String report(Map<String, String> form) {
        if (!md5(secret + form.get("time")).equals(form.get("sign"))) {
            return "{\"code\":401,\"msg\":\"bad sign\"}";
        }
        if (form.get("type") == null) {
            return "{\"code\":400,\"msg\":\"type missing\"}";
        }
        System.out.println("report " + form);
        reports.add(form);
        return "{\"code\":200,\"msg\":\"ok\"}";
    }

    private String payRule(Map<String, String> form) {
        String money = rules.get(form.get("app_key"));
        if (money == null) {
            return "{\"code\":404,\"msg\":\"no rule for this app key\"}";
        }
        return "{\"code\":0,\"money\":\"" + money + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> rules = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] rule = args[i].split("=", 2);
            rules.put(rule[0], rule[1]);
        }
        AdServer server = new AdServer(Integer.parseInt(args[0]), rules);
        System.out.println("ad server on http://localhost:" + server.port() + " with pay rules " + rules);
    }
}
